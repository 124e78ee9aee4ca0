/*
 * Wraps a VODPlayer and a VodSite so that one object handles VOD lookup, playback and the
 * lifecycle of a screen. initVod asks the site for a VOD object, and onVodObject stores its id,
 * which playVod and replyPlayer then pass to the player. Player callbacks update a shared status
 * field (play, pause or stop). pause, seekTo, selectVodChapter and onStop read that field to
 * choose what to do. State restored from a Bundle is held until the next onInit applies it once,
 * and a stop without looping releases the player.
 */
package com.gensee.fastsdk.core;

import android.content.Context;
import android.os.Bundle;

import com.gensee.common.GenseeConfig;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.media.GSOLPlayer;
import com.gensee.media.PlaySpeed;
import com.gensee.media.VODPlayer;
import com.gensee.offline.OnHistoryErrCodeListener;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.gensee.vod.VodMr;
import com.gensee.vod.VodSite;

import java.util.List;

/**
 * Serves as the listener for both the site and the player, and passes each event on to optional
 * listeners installed through the setters, each null-checked before use.
 */
public class VodPlayerImp implements VodSite.OnVodListener, GSOLPlayer.OnOLPlayListener {

    private static final String TAG = "VodPlayerImp";

    /**
     * Values of vodPlayerStatus. They are written only when the player reports an event in a
     * callback or in onInit, not when a request is made, so pause() changes the status only after
     * the player answers.
     */
    private static final int VOD_PLAY = 0;
    private static final int VOD_PAUSE = 1;
    private static final int VOD_STOP = 2;

    /**
     * True from a play request until a stop without looping. pause, seekTo and selectVodChapter
     * restart a stopped player only while this is false.
     */
    private boolean bOnPlaying = false;

    /**
     * Stays empty until onVodObject supplies an id. While it is empty, replyPlayer and
     * getQatHistory do nothing.
     */
    private String sCurrentVodId = "";
    private int vodPlayerStatus = VOD_PLAY;//记录播放器播放状态

    /**
     * Start position applied in onInit when no saved state is pending. It is reset to 0 in
     * onPlayStop, so a looped restart begins at the start.
     */
    private int nSeekToTime = 0;//跳转的时间

    private VODPlayer mVodPlayer;
    private VodSite vodSite;

    /**
     * Last position reported by onSeek or set through setPrePosition. It is the position written
     * to the Bundle, and onError seeks back to it.
     */
    private int prePosition = 0;

    /**
     * Set only when onStop pauses a player that is playing, so onResume resumes only playback that
     * this class paused. onPlayResume clears it.
     */
    private boolean isAutoPlaying = false;

    private GSVideoView mGsVideoView;
    private GSDocViewGx mGsDocView;

    /**
     * Reapplied on every onInit. replyPlayer first sets normal speed, then onInit brings back this
     * speed, so a restart keeps the chosen rate.
     */
    private PlaySpeed mCurPlaySpeed = PlaySpeed.SPEED_NORMAL;

    /**
     * Restored values, filled by onRestoreInstanceState and used once by the next onInit, which
     * clears this flag.
     */
    private boolean bSaveVodStatus = false;
    private int nSaveVodPlayerStatus = VOD_PLAY;//记录播放器播放状态
    private int nSavePrePosition = 0;
    /**
     * Cleared on each play request and set by onVideoStart. While it is false, onInit also sends
     * onVodInitPlayer to the video listener.
     */
    private boolean isVideoStart = false;


    public interface OnVodInfoListener {
        void onInitVodSuccess();

        void onVodSubject(String subject);

        void onVodErr(int err);

        void onVodInitPlayer();
    }

    public interface OnVodPlayerBarListener {
        void onVodPlayInit(int duration);

        void onVodPlayStop();

        void onVodPlayPause();

        void onVodPlayResume();

        void onVodPlayPosition(int position);

        void onVodPlayerSeek(int position);

        void onVodPlayerError(int errCode);

        void onVodPlayerSpeedRate(PlaySpeed mPlaySpeed);
    }

    public interface OnVodChatListener {
        void onVodChatMsg(List<ChatMsg> list);
    }

    public interface OnVodQaHistoryListener {
        void onVodQaHistory(List<QAMsg> list, int pageIndex, boolean complete);
    }

    public interface OnVodDocListener {
        void onVodDocPageSize(int position, int width, int height);
    }

    public interface OnVodVideoListener {
        void onVideoStart();

        void onVodInitPlayer();
    }

    public interface OnVodChapterListener {
        void onVodChapterData(List<DocInfo> list);

        void onVodChapterPosition(int position);
    }

    private OnVodInfoListener mOnVodInfoListener;

    public void setOnVodInfoListener(OnVodInfoListener mOnVodInfoListener) {
        this.mOnVodInfoListener = mOnVodInfoListener;
    }

    private OnVodPlayerBarListener mOnVodPlayerBarListener;

    public void setOnVodPlayerBarListener(OnVodPlayerBarListener mOnVodPlayerBarListener) {
        this.mOnVodPlayerBarListener = mOnVodPlayerBarListener;
    }

    private OnVodChatListener mOnVodChatListener;

    public void setOnVodChatListener(OnVodChatListener mOnVodChatListener) {
        this.mOnVodChatListener = mOnVodChatListener;
    }

    private OnVodQaHistoryListener mOnVodQaHistoryListener;

    public void setOnVodQaHistoryListener(OnVodQaHistoryListener mOnVodQaHistoryListener) {
        this.mOnVodQaHistoryListener = mOnVodQaHistoryListener;
    }

    private OnVodDocListener mOnVodDocListener;

    public void setOnVodDocListener(OnVodDocListener mOnVodDocListener) {
        this.mOnVodDocListener = mOnVodDocListener;
    }

    private OnVodVideoListener mOnVodVideoListener;

    public void setOnVodVideoListener(OnVodVideoListener mOnVodVideoListener) {
        this.mOnVodVideoListener = mOnVodVideoListener;
    }

    private OnVodChapterListener onVodChapterListener;

    public void setOnVodChapterListener(OnVodChapterListener onVodChapterListener) {
        this.onVodChapterListener = onVodChapterListener;
    }

    /**
     * Sets the shared GenseeConfig flag and creates the player at once, so the view setters and
     * playback calls use mVodPlayer without a null check.
     */
    public VodPlayerImp() {
        GenseeConfig.isNeedChatMsg = true;
        mVodPlayer = new VODPlayer();
    }

    /**
     * Works asynchronously: the result arrives in onVodObject or onVodErr. The listener is set
     * before getVodObject so that this object receives the callback.
     */
    public void initVod(Context mContext, InitParam mInitParam) {
        VodSite.init(mContext, null);
        vodSite = new VodSite(mContext);
        vodSite.setVodListener(this);
        vodSite.getVodObject(mInitParam);
    }

    /**
     * The view is also kept in a field so that playVod and replyPlayer can attach it again before
     * each play.
     */
    public void setGSVideoView(GSVideoView mGsVideoView) {
        this.mGsVideoView = mGsVideoView;
        mVodPlayer.setGSVideoView(mGsVideoView);
    }

    public void setGSDocView(GSDocViewGx mGsDocView) {
        this.mGsDocView = mGsDocView;
        mVodPlayer.setGSDocViewGx(mGsDocView);
    }

    /**
     * Expects sCurrentVodId from onVodObject and passes the id without checking it. Progress comes
     * back through onInit and the later player callbacks.
     */
    public void playVod() {
        isVideoStart = false;
        bOnPlaying = true;
        mVodPlayer.setGSVideoView(mGsVideoView);
        mVodPlayer.setGSDocViewGx(mGsDocView);
        mVodPlayer.play(sCurrentVodId, this, "", false);
    }

    /**
     * Restarts the current VOD at normal speed and does nothing until an id is known. onInit then
     * restores mCurPlaySpeed and seeks to nSeekToTime if it is positive.
     */
    private void replyPlayer() {
        isVideoStart = false;
        if (!"".equals(sCurrentVodId)) {
            mVodPlayer.setGSVideoView(mGsVideoView);
            mVodPlayer.setGSDocViewGx(mGsDocView);
            mVodPlayer.setSpeed(PlaySpeed.SPEED_NORMAL, null);
            mVodPlayer.play(sCurrentVodId, this, "", false);
            bOnPlaying = true;
        }
    }

    /**
     * stopPlay asks the player to stop only when the status is not already VOD_STOP. onPlayStop
     * also calls this method after a playback that does not loop.
     */
    public void release() {
        stopPlay();
        if (null != mVodPlayer) {
            mVodPlayer.release();
        }
    }

    public boolean isOnPlaying() {
        return bOnPlaying;
    }

    public boolean isVideoStart() {
        return isVideoStart;
    }

    private void stopPlay() {
        if (null != mVodPlayer && vodPlayerStatus != VOD_STOP) {
            mVodPlayer.stop();
        }
    }

    public void setSpeedRate(PlaySpeed mPlaySpeed) {
        mCurPlaySpeed = mPlaySpeed;
        mVodPlayer.setSpeed(mPlaySpeed, null);
        if (null != mOnVodPlayerBarListener) {
            mOnVodPlayerBarListener.onVodPlayerSpeedRate(mCurPlaySpeed);
        }
    }

    public void setPrePosition(int prePosition) {
        this.prePosition = prePosition;
    }

    /**
     * Acts as a toggle based on the last reported status. Example: with VOD_PAUSE it calls resume,
     * and onPlayResume then sets VOD_PLAY. With VOD_STOP it restarts only if no play request is
     * pending.
     */
    public void pause() {
        if (vodPlayerStatus == VOD_PLAY) {
            mVodPlayer.pause();
        } else if (vodPlayerStatus == VOD_PAUSE) {
            mVodPlayer.resume();
        } else if (vodPlayerStatus == VOD_STOP) {
            GenseeLog.d(TAG, "pause bOnPlaying = " + bOnPlaying);
            if (!bOnPlaying) {
                replyPlayer();
            }
        }
    }

    /**
     * Records the target in every case, so when the player is stopped the restart through
     * replyPlayer reaches this position in onInit. A seek made while paused also resumes playback.
     */
    public void seekTo(int position) {
        if (null != mVodPlayer) {
            int pos = position;
            nSeekToTime = pos;
            if (vodPlayerStatus != VOD_STOP) {
                GenseeLog.d(TAG, "seekTo timeStamp = " + pos);
                mVodPlayer.seekTo(pos);
                if (vodPlayerStatus == VOD_PAUSE) {
                    mVodPlayer.resume();
                }
            } else {
                if (!bOnPlaying) {
                    replyPlayer();
                }
            }
        }
    }

    /**
     * Does nothing until an id is known. Pages arrive in onQaHistory, which forwards the page
     * index and the completion flag.
     */
    public void getQatHistory(int nPageIndex, OnHistoryErrCodeListener errCodeListener) {
        if (null != sCurrentVodId && !"".equals(sCurrentVodId)) {
            vodSite.getQaHistory(sCurrentVodId, nPageIndex, errCodeListener);
        }
    }

    /**
     * The id is stored before the listener is notified, so the listener can call playVod right
     * away. The subject is sent only when VodMr finds the object.
     */
    @Override
    public void onVodObject(String vodId) {
        sCurrentVodId = vodId;
        if (null != mOnVodInfoListener) {
            mOnVodInfoListener.onInitVodSuccess();
            VodObject vodObject = VodMr.getIns().getVodObjById(vodId);
            if (null != vodObject) {
                mOnVodInfoListener.onVodSubject(vodObject.getVodSubject());
            }
        }
    }

    @Override
    public void onVodErr(int err) {
        if (null != mOnVodInfoListener) {
            mOnVodInfoListener.onVodErr(err);
        }
    }

    @Override
    public void onVodDetail(VodObject vodObject) {

    }

    @Override
    public void onChatHistory(String vodId, List<ChatMsg> list, int pageIndex, boolean over) {

    }

    @Override
    public void onQaHistory(String vodId, List<QAMsg> list, int pageIndex, boolean over) {
        if (null != mOnVodQaHistoryListener) {
            mOnVodQaHistoryListener.onVodQaHistory(list, pageIndex, over);
        }
    }

    /**
     * Every error goes to the bar listener. For code 5 only, and only when prePosition is
     * positive, the player also seeks back to prePosition.
     */
    @Override
    public void onError(int errCode) {
        GenseeLog.d(TAG, "onError() called with: errCode = [" + errCode + "]");
        if (null != mOnVodPlayerBarListener) {
            mOnVodPlayerBarListener.onVodPlayerError(errCode);
        }

        if (5 == errCode && null != mVodPlayer) {
            if (prePosition > 0) {
                GenseeLog.d(TAG, "onError prePosition = " + prePosition);
                mVodPlayer.seekTo(prePosition);
            }
        }
    }

    /**
     * Notifies listeners, reapplies the speed, then applies either the pending seek or the
     * restored state. Example: restored VOD_PAUSE at 42000 gives seekTo(42000) and then pause().
     * The status is not set in that branch; onPlayPause sets it. A restored stop calls stop and
     * then onPlayStop directly. The chapter list is sent only when docInfos is not null.
     */
    @Override
    public void onInit(int result, boolean haveVideo, int duration, List<DocInfo> docInfos) {
        GenseeLog.d(TAG, "onInit() called with: result = [" + result + "], haveVideo = [" + haveVideo + "], duration = [" + duration + "], docInfos = [" + docInfos + "]");
        if (null != mOnVodPlayerBarListener) {
            mOnVodPlayerBarListener.onVodPlayInit(duration);
        }

        if (null != mOnVodInfoListener) {
            mOnVodInfoListener.onVodInitPlayer();
        }

        if (!isVideoStart() && null != mOnVodVideoListener) {
            mOnVodVideoListener.onVodInitPlayer();
        }

        setSpeedRate(mCurPlaySpeed);

        if (!bSaveVodStatus) {
            if (nSeekToTime > 0) {
                mVodPlayer.seekTo(nSeekToTime);
            }
            vodPlayerStatus = VOD_PLAY;
        } else {
            if (nSaveVodPlayerStatus == VOD_PLAY) {
                if (nSavePrePosition > 0) {
                    mVodPlayer.seekTo(nSavePrePosition);
                }
                vodPlayerStatus = VOD_PLAY;
            } else if (nSaveVodPlayerStatus == VOD_PAUSE) {
                if (nSavePrePosition > 0) {
                    mVodPlayer.seekTo(nSavePrePosition);
                }
                mVodPlayer.pause();
            } else {
                mVodPlayer.stop();
                onPlayStop();
            }

            bSaveVodStatus = false;
        }

        if (null != onVodChapterListener && null != docInfos) {
            onVodChapterListener.onVodChapterData(docInfos);
        }
    }

    /**
     * Clears both positions so a restart begins at 0. A looping VOD restarts through replyPlayer.
     * Otherwise the object is marked stopped and the player is released; a later pause, seekTo or
     * selectVodChapter restarts with the same mVodPlayer.
     */
    @Override
    public void onPlayStop() {
        GenseeLog.d(TAG, "onPlayStop: ");
        VodObject vod = VodMr.getIns().getVodObjById(sCurrentVodId);
        boolean isLoop = false;
        if (vod != null) {
            isLoop = vod.isLoop();
        }
        GenseeLog.d(TAG, "onPlayStop: loop = " + isLoop);
        nSeekToTime = 0;
        prePosition = 0;

        if (isLoop) {
            replyPlayer();
        } else {
            if (null != mOnVodPlayerBarListener) {
                mOnVodPlayerBarListener.onVodPlayStop();
            }
            bOnPlaying = false;
            GenseeLog.d(TAG, "onPlayStop bOnPlaying = " + bOnPlaying);
            vodPlayerStatus = VOD_STOP;
            release();
        }
    }

    @Override
    public void onPlayPause() {
        GenseeLog.d(TAG, "onPlayPause: ");
        if (null != mOnVodPlayerBarListener) {
            mOnVodPlayerBarListener.onVodPlayPause();
        }

        vodPlayerStatus = VOD_PAUSE;
    }

    /**
     * Also clears isAutoPlaying, so a resume from any source ends a pause made by onStop.
     */
    @Override
    public void onPlayResume() {
        GenseeLog.d(TAG, "onPlayPause: ");
        if (null != mOnVodPlayerBarListener) {
            mOnVodPlayerBarListener.onVodPlayResume();
        }

        vodPlayerStatus = VOD_PLAY;
        isAutoPlaying = false;
    }

    /**
     * Keeps prePosition in step with each completed seek. That value is saved to the Bundle and
     * used for recovery in onError.
     */
    @Override
    public void onSeek(int position) {
        GenseeLog.d(TAG, "onSeek: position = " + position);
        if (null != mOnVodPlayerBarListener) {
            mOnVodPlayerBarListener.onVodPlayerSeek(position);
        }
        prePosition = position;
    }

    @Override
    public void onPosition(int position) {
        if (null != mOnVodPlayerBarListener) {
            mOnVodPlayerBarListener.onVodPlayPosition(position);
        }
    }

    @Override
    public void onVideoSize(int position, int videoWidth, int videoHeight) {

    }

    /**
     * Each page change is also reported as the chapter position, so a chapter list can follow
     * playback.
     */
    @Override
    public void onPageSize(int position, int pageWidth, int pageHeight) {
        if (null != mOnVodDocListener) {
            mOnVodDocListener.onVodDocPageSize(position, pageWidth, pageHeight);
        }

        if (null != onVodChapterListener) {
            onVodChapterListener.onVodChapterPosition(position);
        }

    }

    @Override
    public void onAudioLevel(int level) {

    }

    @Override
    public void onCaching(boolean caching) {

    }

    @Override
    public void onVideoStart() {
        isVideoStart = true;
        if (null != mOnVodVideoListener) {
            mOnVodVideoListener.onVideoStart();
        }
    }

    @Override
    public void onChatCensor(String account, String content) {

    }

    @Override
    public void onChat(List<ChatMsg> list) {
        if (null != mOnVodChatListener) {
            mOnVodChatListener.onVodChatMsg(list);
        }
    }

    @Override
    public void onBroadCastMsg(List<BroadCastMsg> list) {

    }

    /**
     * Unlike seekTo, it does not resume a paused player. It stores the time only when it has to
     * restart a stopped player.
     */
    public void selectVodChapter(int nSeekToTime) {
        if (null != mVodPlayer) {
            if (vodPlayerStatus != VOD_STOP) {
                mVodPlayer.seekTo(nSeekToTime);
            } else {
                if (!bOnPlaying) {
                    this.nSeekToTime = nSeekToTime;
                    replyPlayer();
                }
            }
        }
    }

    @Override
    public void onDocInfo(List<DocInfo> list) {
        if (null != onVodChapterListener) {
            if (null != list) {
                onVodChapterListener.onVodChapterData(list);
            }
        }
    }

    /**
     * Pairs with onResume: a player that is playing is paused and flagged, while a paused or
     * stopped player is left alone.
     */
    public void onStop() {
        if (vodPlayerStatus == VOD_PLAY) {
            isAutoPlaying = true;
            mVodPlayer.pause();
        }

    }

    public void onResume() {
        if (isAutoPlaying) {
            mVodPlayer.resume();
        }
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    public static final String VOD_SAVE_PLAY_STATUS = "VOD_SAVE_PLAYER_STATUS";
    public static final String VOD_SAVE_PLAY_POSITION = "VOD_SAVE_PLAY_POSITION";
    public static final String VOD_SAVE_PLAY_SPEED_RATE = "VOD_SAVE_PLAY_SPEED_RATE";


    /**
     * Saves the status, the last seek position and the speed value. onPosition ticks never update
     * prePosition, so the saved position comes only from seeks or from setPrePosition.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(VOD_SAVE_PLAY_STATUS, vodPlayerStatus);
        outState.putInt(VOD_SAVE_PLAY_POSITION, prePosition);
        outState.putInt(VOD_SAVE_PLAY_SPEED_RATE, mCurPlaySpeed.getValue());
    }

    /**
     * Takes effect only if it runs before the next onInit. The saved speed is read as an index
     * into PlaySpeed.values(). A null Bundle cancels any pending restore.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            bSaveVodStatus = true;
            nSaveVodPlayerStatus = savedInstanceState.getInt(VOD_SAVE_PLAY_STATUS);
            nSavePrePosition = savedInstanceState.getInt(VOD_SAVE_PLAY_POSITION);
            mCurPlaySpeed = PlaySpeed.values()[savedInstanceState.getInt(VOD_SAVE_PLAY_SPEED_RATE)];
        } else {
            bSaveVodStatus = false;
        }
    }
}
