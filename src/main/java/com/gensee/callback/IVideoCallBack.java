/*
 * Video events for the host: join and camera state, users joining, leaving, being activated or
 * displayed, display sync over a set of user ids, and each frame to render with its size and
 * rotation.
 */
package com.gensee.callback;

import com.gensee.routine.UserInfo;

/**
 * 视频回调，与 IRTEvent.IVideoEvent 相同但不含采集控制（由 VideoEventImpl 自己处理）
 */
public interface IVideoCallBack {

    void onVideoJoinConfirm(boolean value);

    void onVideoCameraAvailiable(boolean enable);

    void onVideoCameraOpened();

    void onVideoCameraClosed();

    void onVideoJoin(UserInfo userInfo);

    void onVideoLeave(long userId);

    void onVideoActived(UserInfo userInfo, boolean isActive);

    void onVideoDisplay(UserInfo remote);

    void onVideoUndisplay(long userId);

    void onVideoSyncDisplay(boolean enable, long[] userIds);

    void onVideoData4Render(long userId, int format, int width, int height, float rotation, byte[] data, int type);
}
