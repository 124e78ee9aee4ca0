/*
 * Base of the publishing screens. onCreate prepares the preferences, resources, layout, chat
 * module and RTLive, using the intent's InitParam and this screen's handler; the subclass then
 * places its fragment, and onPostCreate joins the room. RTLive reports room events as Messages on
 * mHandler, which tracks whether the join holds and hands each event to basePubFragment. The back
 * key asks for confirmation only while joined, and onDestroy detaches the handler before releasing
 * RTLive and the chat module.
 */
package com.gensee.fastsdk.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gensee.common.GenseeConfig;
import com.gensee.common.RTConstant;
import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.ui.holder.chat.SimpleChatHolder;
import com.gensee.fastsdk.ui.holder.chat.impl.RTChatImpl;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.routine.IRTEvent;
import com.gensee.utils.GenseeLog;

/**
 * 推流页面基类：加入 RTLive 直播间，把房间事件交给推流 Fragment
 */
public abstract class BasePubLiveActivity extends BaseActivity {

    /**
     * The subclass must assign this in replaceFragment, before the join, because the handler uses
     * it without a null check.
     */
    protected BasePubFragment basePubFragment;
    private SimpleChatHolder simpleChatHolder;
    /**
     * True only from a JR_OK join until a reconnect or a leave; onBackPressed reads it.
     */
    private boolean bJoinSuccess;

    /**
     * The handler takes the looper of the thread that builds the activity, which is the main
     * thread, so room callbacks run on the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RTConstant.RoomBack.ON_JOINCONFIRM:
                    // For join and leave messages, msg.obj must hold an Integer code, which is
                    // unboxed to int.
                    onRoomJoin((Integer) msg.obj);
                    break;
                case RTConstant.RoomBack.ON_LEAVE:
                    onRoomLeave((Integer) msg.obj);
                    break;
                case RTConstant.RoomBack.ON_RECONNECTING:
                    // Until the next JR_OK, the back key closes the screen without asking.
                    bJoinSuccess = false;
                    basePubFragment.onRoomReconnect();
                    break;
                case RTConstant.RoomBack.ON_PUBLISH:
                    basePubFragment.onRoomPublish(msg.obj);
                    break;
                case RTConstant.RoomBack.ON_BROADCASTMSG:
                    ((RTChatImpl) chatImpl).onSysMsg((String) msg.obj);
                    break;
                // RTLive's own what codes share this handler with the room callbacks.
                case RTLive.WHAT_MIC_OPENED:
                    basePubFragment.onAudioMicOpen();
                    break;
                case RTLive.WHAT_MIC_CLOSED:
                    basePubFragment.onAudioMicClose();
                    break;
                case RTLive.WHAT_AS_BEGIN:
                    basePubFragment.showAsDialog();
                    break;
                case RTLive.WHAT_AS_END:
                    basePubFragment.endAs();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The layout is set in onCreate before replaceFragment runs.
     */
    protected abstract int getLayoutResID();

    protected abstract void replaceFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences and ResManager are set up first because the later string lookups go through
        // ResManager.
        PreferUtil.initPref(this);
        ResManager.getIns().init(this);
        setContentView(getLayoutResID());

        InitParam initParam = null;
        if (null != getIntent()) {
            // Stays null when the extra is absent, and is passed to RTLive.init unchanged.
            initParam = (InitParam) getIntent().getSerializableExtra("GS_INIT_PARAM");
        }
        // the chat module must be registered on the room before the join
        chatImpl = new RTChatImpl(this);
        RTLive.getIns().init(this, PlayerLive.getIns().getGsFastConfig(), initParam);
        // The handler is set before the join in onPostCreate, so the join result reaches this
        // screen.
        RTLive.getIns().setRoomHandler(mHandler);
        replaceFragment();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // joins once the fragment's views exist: they listen to RTLive (user count, own video)
        RTLive.getIns().join();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void setSimpleChatHolder(SimpleChatHolder simpleChatHolder) {
        this.simpleChatHolder = simpleChatHolder;
    }

    /**
     * Result 0 is joined; a negative one is a site login error, the others IRTEvent JoinResult.
     */
    private void onRoomJoin(int result) {
        GenseeLog.i(TAG, "onRoomJoin result = " + result);
        // A value of 0 means there is no join-specific text, so the dialog falls back to
        // getErrStr. For example, JR_ERROR_LICENSE shows the license text, while an unlisted code
        // shows the generic text with the code in brackets.
        int resId = 0;
        switch (result) {
            case IRTEvent.IRoomEvent.JoinResult.JR_OK:
                bJoinSuccess = true;
                basePubFragment.updateTitle(GenseeConfig.getIns().getLoginResEntity().getSubject());
                basePubFragment.onRoomJoinSuccess();
                // Returns early so that no error dialog is shown.
                return;
            case IRTEvent.IRoomEvent.JoinResult.JR_ERROR_LICENSE:
                resId = ResManager.getStringId("gs_join_webcast_err_license");
                break;
            case IRTEvent.IRoomEvent.JoinResult.JR_ERROR_IP_DENY:
                resId = ResManager.getStringId("gs_join_webcast_err_ip");
                break;
            case IRTEvent.IRoomEvent.JoinResult.JR_ERROR_TOO_EARLY:
                resId = ResManager.getStringId("gs_join_webcast_err_too_early");
                break;
            default:
                break;
        }
        // showErrDialog closes the screen when its button is tapped or the dialog is cancelled.
        showErrDialog(resId != 0 ? getString(resId) : getErrStr(result),
                getString(ResManager.getStringId("gs_i_known")));
    }

    private void onRoomLeave(int reason) {
        GenseeLog.i(TAG, "onRoomLeave reason = " + reason);
        bJoinSuccess = false;
        int resId;
        switch (reason) {
            case IRTEvent.IRoomEvent.LeaveReason.LR_NORMAL:
                // A normal leave closes the screen without a dialog; every other reason shows a
                // dialog that closes it.
                finish();
                return;
            case IRTEvent.IRoomEvent.LeaveReason.LR_EJECTED:
                resId = ResManager.getStringId("gs_leave_err_eject_tip");
                break;
            case IRTEvent.IRoomEvent.LeaveReason.LR_CLOSED:
                resId = ResManager.getStringId("gs_leave_err_close_tip");
                break;
            case IRTEvent.IRoomEvent.LeaveReason.LR_DUPLICATE:
                resId = ResManager.getStringId("gs_leave_other_place_login");
                break;
            default:
                resId = ResManager.getStringId("gs_leave_unknow_reason");
                break;
        }
        showErrDialog(getString(resId), getString(ResManager.getStringId("gs_i_known")));
    }

    /**
     * Closes the page; onDestroy leaves the room.
     */
    public void release() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Before a successful join, the back key closes the screen at once.
        if (!bJoinSuccess) {
            release();
            return;
        }
        showDialog("", getString(ResManager.getStringId("gs_exit_webcast")),
                getString(ResManager.getStringId("gs_cancel")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(ResManager.getStringId("gs_exit")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        release();
                    }
                }, null);
    }

    @Override
    protected void onDestroy() {
        // The handler is cleared first so that RTLive posts nothing to this screen while it is
        // being released.
        RTLive.getIns().setRoomHandler(null);
        RTLive.getIns().release();
        chatImpl.release();
        stopLogService();
        super.onDestroy();
    }
}
