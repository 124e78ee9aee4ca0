package com.gensee.fastsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.gensee.fastsdk.receiver.ConnectionReceiver;
import com.gensee.fastsdk.ui.holder.LoadingViewHolder;
import com.gensee.fastsdk.ui.holder.chat.AbsChatImpl;
import com.gensee.fastsdk.ui.view.CustomCloseBtnDialog;
import com.gensee.fastsdk.ui.view.Danmaku;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.net.AbsRtAction;
import com.gensee.utils.GenseeLog;

/**
 * Root of every fastsdk screen: the shared dialogs, the loading spinner, the network receiver and
 * the fields the watch and publish screens fill in.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Simple name of the concrete screen, so logs from subclasses carry their own name.
     */
    protected final String TAG = getClass().getSimpleName();

    protected AbsChatImpl chatImpl;
    // last network type from ConnectionReceiver: 1 2G, 2 3G, 3 4G, 4 wifi, 5 none
    protected int netStatus;

    protected View relExit;
    protected Dialog customDialog;
    protected LoadingViewHolder mLoadingViewHolder;
    protected Danmaku mDanmaku;

    protected View linLoadView;
    protected View linloadPb;
    protected View linLoadNetDisconnected;
    protected View lyLoadText;
    protected TextView loadText;

    private ProgressDialog loadingDialog;
    private ConnectionReceiver connectionReceiver;

    public AbsChatImpl getChatImpl() {
        return chatImpl;
    }

    /**
     * Two-button dialog; the left button is the negative one. A null text removes its button. The
     * dialog is kept in customDialog.
     */
    public void showDialog(String title, String msg, String leftText,
                           DialogInterface.OnClickListener leftListener, String rightText,
                           DialogInterface.OnClickListener rightListener,
                           DialogInterface.OnCancelListener cancelListener) {
        CustomCloseBtnDialog.Builder builder = new CustomCloseBtnDialog.Builder(this);
        builder.setTitle(title).setMessage(msg)
                .setNegativeButton(leftText, leftListener)
                .setPositiveButton(rightText, rightListener);
        showCustomDialog(builder, cancelListener);
    }

    /**
     * Dialog with two message lines (e.g. role and name); textColor other than 0 colours the right
     * button, showCloseBtn adds the close icon.
     */
    public void showDialogWithTwoMsg(String msg, String msg2, String leftText,
                                     DialogInterface.OnClickListener leftListener, String rightText,
                                     DialogInterface.OnClickListener rightListener,
                                     DialogInterface.OnCancelListener cancelListener,
                                     int textColor, boolean showCloseBtn) {
        CustomCloseBtnDialog.Builder builder = new CustomCloseBtnDialog.Builder(this);
        builder.setMessage(msg).setMessage2(msg2)
                .setNegativeButton(leftText, leftListener)
                .setPositiveButton(rightText, rightListener)
                .setIsShowCloseBtn(showCloseBtn);
        showCustomDialog(builder, cancelListener);
        if (textColor != 0) {
            builder.setPositiveButtonTextColor(textColor);
        }
    }

    private void showCustomDialog(CustomCloseBtnDialog.Builder builder,
                                  DialogInterface.OnCancelListener cancelListener) {
        // Only one custom dialog is tracked. A dialog still showing is dismissed before the new
        // one replaces it.
        cancelCustomDialog();
        customDialog = builder.create();
        // A null cancel listener is allowed. Cancelling then only closes the dialog.
        customDialog.setOnCancelListener(cancelListener);
        customDialog.show();
    }

    public void cancelCustomDialog() {
        if (null != customDialog && customDialog.isShowing()) {
            customDialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so later calls see no dialog.
        customDialog = null;
    }

    /**
     * Error that ends the screen: the button, or cancelling the dialog, closes the page.
     */
    public void showErrDialog(String msg, String btnText) {
        // No left text, so the dialog has only the right button.
        showDialog(null, msg, null, null, btnText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // finish runs after dismiss, so the dialog does not outlive the screen.
                finish();
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Error the user only dismisses.
     */
    public void showCancelErrMsg(String msg, String btnText) {
        showDialog(null, msg, null, null, btnText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null);
    }

    public void startLoading() {
        // Created once and reused. Because it is not cancelable, the back key cannot close it;
        // only stopLoading can.
        if (null == loadingDialog) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        // Repeated calls while it is showing do nothing, so several starts need only one stop.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void stopLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Text for an error code of the site login (AbsRtAction.ErrCode); other codes get the
     * generic text with the code.
     */
    protected String getErrStr(int errCode) {
        switch (errCode) {
            case AbsRtAction.ErrCode.ERR_CONNECT:
                return getString(ResManager.getStringId("gs_join_webcast_err_connect"));
            case AbsRtAction.ErrCode.ERR_PARAM:
                return getString(ResManager.getStringId("gs_join_webcast_err_param"));
            case AbsRtAction.ErrCode.ERR_NUMBER_UNEXIST:
                return getString(ResManager.getStringId("gs_join_webcast_err_number_unexist"));
            case AbsRtAction.ErrCode.ERR_PASSWORD:
                return getString(ResManager.getStringId("gs_join_webcast_err_password"));
            case AbsRtAction.ErrCode.ERR_SERVICE:
                return getString(ResManager.getStringId("gs_join_webcast_err_service"));
            default:
                // For example, an unlisted code 42 gives the unknown text followed by (42).
                return getString(ResManager.getStringId("gs_join_webcast_err_unknown")) + "(" + errCode + ")";
        }
    }

    /**
     * Listens for network changes; the screen must implement ConnectionReceiver.OnNetSwitchListener.
     */
    protected void registerAppReceiver() {
        // A second call is ignored, so the receiver is never registered twice.
        if (null != connectionReceiver) {
            return;
        }
        // The cast throws ClassCastException when the screen does not implement
        // OnNetSwitchListener.
        connectionReceiver = new ConnectionReceiver((ConnectionReceiver.OnNetSwitchListener) this);
        // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive also runs right after
        // registration with the current state.
        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void unRegisterReceiver() {
        if (null != connectionReceiver) {
            // Guarded because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
    }

    /**
     * Ends the file log the room started for this session.
     */
    protected void stopLogService() {
        GenseeLog.i(TAG, "stopLogService");
        GenseeLog.close();
    }
}
