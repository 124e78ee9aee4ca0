/*
 * Every event of a viewing session reaches the app through this one interface, from joining and
 * reconnecting through media, documents and interaction to payment. The int codes it carries are
 * defined in its own comments, and for onErr by AbsRtAction.ErrCode.
 */
package com.gensee.player;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.routine.UserInfo;

import java.util.List;

/**
 * 观看端回调，在非UI线程回调
 */
public interface OnPlayListener {

    /**
     * 加入结果：6 成功，8 网络或其他错误，11 直播尚未开始，12 license不足，17 IP被禁止
     */
    void onJoin(int result);

    /**
     * Roster changes arrive one user per call; onRosterTotal reports the count separately.
     */
    void onUserJoin(UserInfo userInfo);

    void onUserLeave(UserInfo userInfo);

    void onUserUpdate(UserInfo userInfo);

    void onRosterTotal(int total);

    void onReconnecting();

    /**
     * 离开原因：1 正常退出，2 被踢出，4 直播间被关闭，14 在其他地方登录，5 其他
     */
    void onLeave(int reason);

    /**
     * Called with true when caching starts and false when it ends.
     */
    void onCaching(boolean isCaching);

    /**
     * 登录站点失败，见 AbsRtAction.ErrCode
     */
    void onErr(int errCode);

    /**
     * Carries PingEntity items, the same type AbsRoomSite parses from the login answer's
     * pingArray.
     */
    void onIdcList(List<PingEntity> list);

    void onVideoBegin();

    void onVideoEnd();

    void onVideoSize(int width, int height, boolean isAs);

    void onAudioLevel(int level);

    void onVideoDataNotify();

    void onPublish(boolean isPublish);

    void onSubject(String subject);

    /**
     * The page size is given per document id, so several documents can report sizes independently.
     */
    void onPageSize(int docId, int width, int height);

    void onDocSwitch(int docId, String docName);

    void onLiveInfo(LiveInfo liveInfo);

    void onHongbaoEnable(boolean enable);

    void onPublicMsg(BroadCastMsg broadCastMsg);

    void onLiveText(String language, String text);

    void onRollcall(int timeout);

    void onLottery(int cmd, String info);

    void onFileShare(int cmd, String fileName, String fileUrl);

    void onFileShareDl(int ret, String fileUrl, String fileSavePath);

    /**
     * 邀请：type 1 音频，2 视频，3 音视频；isOpen false 为取消邀请
     */
    void onInvite(int type, boolean isOpen);

    /**
     * 1 麦克风已打开，2 已关闭，3 打开失败
     */
    void onMicNotify(int notify);

    /**
     * 1 摄像头已打开，2 已关闭
     */
    void onCameraNotify(int notify);

    void onScreenStatus(boolean isAs);

    void onModuleFocus(int module);

    void onRedBagTip(RewardResult rewardResult);

    /**
     * 打赏下单结果，失败时 payInfo 为 null
     */
    void onGotoPay(PayInfo payInfo);

    void onRewordEnable(boolean isAliPay, boolean isWxPay);

    /**
     * Takes an array, so several users can arrive in one call.
     */
    void onGetUserInfo(UserInfo[] userInfos);

    /**
     * The vote is identified only by its string id.
     */
    void onThirdVote(String voteId);
}
