/*
 * Stand-in for the native base of the recording players; it carries the listener the engine
 * reports to.
 */
package com.gensee.media;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;

import java.util.List;

public class GSOLPlayer {

    public interface OnOLPlayListener {
        /** 5 is a read error the player can recover from by seeking again. */
        void onError(int errCode);

        /** result 0 is success; duration in ms. */
        void onInit(int result, boolean haveVideo, int duration, List<DocInfo> docInfos);

        void onPlayStop();

        void onPlayPause();

        void onPlayResume();

        void onSeek(int position);

        void onPosition(int position);

        void onVideoSize(int position, int videoWidth, int videoHeight);

        void onPageSize(int position, int pageWidth, int pageHeight);

        void onAudioLevel(int level);

        void onCaching(boolean caching);

        void onVideoStart();

        void onChatCensor(String account, String content);

        void onChat(List<ChatMsg> list);

        void onBroadCastMsg(List<BroadCastMsg> list);

        void onDocInfo(List<DocInfo> list);
    }
}
