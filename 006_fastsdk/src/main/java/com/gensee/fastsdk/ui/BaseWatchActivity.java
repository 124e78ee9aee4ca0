package com.gensee.fastsdk.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.gensee.entity.InitParam;
import com.gensee.entity.PayInfo;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.receiver.ConnectionReceiver;
import com.gensee.fastsdk.ui.holder.RewardHolder;
import com.gensee.fastsdk.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.fastsdk.ui.holder.idc.IdcWhiteHolder;
import com.gensee.fastsdk.util.PayResult;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.media.IVideoIndication;
import com.gensee.player.Player;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;

import java.util.ArrayList;

/**
 * Base screen for watching a live room: reads the config from the intent, joins through PlayerLive
 * and turns its handler messages into UI callbacks that subclasses override.
 */
public abstract class BaseWatchActivity extends BaseActivity implements ConnectionReceiver.OnNetSwitchListener {

	//视频开播
	public static final int STATUS_ON_VIDEO = 1001;
	public static final int LIVE_STATUS_NOT_START = 0;
	public static final int LIVE_STATUS_ING = 1;
	public static final int LIVE_STATUS_PAUSE = 2;
	public static final int LIVE_STATUS_END = 3;

	protected int live_status;
	private boolean bJoinSuccess;
	private Player mPlayer;
	private Handler mHandler;
	protected RewardHolder rewardHolder;

	protected abstract int getContentViewResId();

	public int getLiveStatus() {
		return live_status;
	}

	public boolean isLiveStart() {
		return live_status != LIVE_STATUS_NOT_START;
	}

	public void setRewardHolder(RewardHolder reward){
		this.rewardHolder = reward;
	}

	public RewardHolder getRewardHolder(){
		return rewardHolder;
	}

	public ArrayList<IdcWhiteHolder.FastIdc> getIdcList(){
		return idcList;
	}

	public Player getmPlayer(){
		return mPlayer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferUtil.initPref(this);
		ResManager.getIns().init(this);
		setContentView(getContentViewResId());

		GSFastConfig fastConfig = null;
		InitParam initParam = null;
		if (getIntent() != null){
			fastConfig = (GSFastConfig) getIntent().getSerializableExtra("GS_FAST_CONFIG");
			initParam = (InitParam) getIntent().getSerializableExtra("GS_INIT_PARAM");
		}
		PlayerLive.getIns().init(this, fastConfig, initParam);
        mPlayer = PlayerLive.getIns().getmPlayer();
		chatImpl = PlayerLive.getIns().getChatImpl();
		findViews(savedInstanceState);

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {

					case 2:
						onRoomJoinStatus();
						// The join-status hook runs before the result is handled, so the reconnect
						// view is hidden even when the join fails.
						onRoomJoin((Integer) msg.obj);
						break;
					case 10:
						onRoomLeave((Integer) msg.obj);
						break;
					case 5:
						onVideoStart();
						break;
					case 6:
						onVideoOver();
						break;
					case 11:
						adjustReceiverUI((Float) msg.obj);
						break;
					case 12:
						boolean bTrue = (Boolean) msg.obj;
						// While the live is paused the loading view is not shown, but a false
						// value always hides it.
						if (bTrue) {
							if (live_status != LIVE_STATUS_PAUSE)
								showLoadingView(true);
						} else {
							showLoadingView(false);
						}
						break;
					case 7:
						updateTitle((String) msg.obj);
						break;
					case 8:
						// The stored status is updated before receiveState, so getLiveStatus and
						// isLiveStart already reflect the new value inside the callback.
						live_status = (Integer) msg.obj;
						receiveState(live_status);
						break;
					case 15:
						Bundle bundle = (Bundle) msg.obj;
						boolean isOpen = bundle.getBoolean("isOpen");
						if (isOpen) {
							acceptInviteMic();
						} else {
							if (customDialog != null && customDialog.isShowing())
								customDialog.dismiss();
							// Closing the invite also dismisses a pending invite dialog, so the
							// user cannot open the mic after it was withdrawn.
							PlayerLive.getIns().micControl(false);
						}
						break;
					case 1:
						onError((Integer) msg.obj);
						break;
					case 3:
						onRoomReconnect();
						break;
					default:
						break;
				}
			}
		};

		// PlayerLive handler设置
		PlayerLive.getIns().setRoomHandler(mHandler);
		joinCheckNetwork();
	}

	private ArrayList<IdcWhiteHolder.FastIdc> idcList;

	private void join() {
		GenseeLog.i(TAG, "start playerJoin");
		joinLoading();
		PlayerLive.getIns().playerJoin();
	}

	protected void joinCheckNetwork() {
		// Joining is allowed only while PlayerLive reports status 1; any other status returns
		// without joining or showing a dialog.
		if (PlayerLive.getIns().getLiveStatus() != 1) {
			GenseeLog.e(TAG, "joinCheckNetwork getLiveStatus() != PlayerLive.S_IDLE return!");
			return;
		}
		int res = ConnectionReceiver.getNetType(this);
		netStatus = res;
		// 4 joins at once, 5 shows a no-network dialog, and any other type asks the user to
		// continue or exit before joining.
		if (res == 4) {
			join();
		} else if (res == 5){
			showErrDialog(getString(ResManager.getStringId("gs_net_no_network")), getString(ResManager.getStringId("gs_i_known")));
		}else {
			String sTip = getNetTip(res);
			showDialogByNet(sTip, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					join();
				}
			});
		}
	}

	@Override
	public void onSwitchMobile(int netClass) {
		GenseeLog.d(TAG, "onSwitchMobile newStatus:" + netClass + ",netStatus:" + netStatus);
		// Repeated broadcasts for the same network type are ignored, so the dialog is shown only
		// once per change.
		if (netClass == netStatus)
			return;
		netStatus = netClass;

		switch (netClass) {
			case 4:
				showReconnectView(false);
				break;
			case 5:
				showReconnectText(netClass);
				break;
			default:
				// The reconnect text is shown only before the live starts; after that only the
				// continue/exit dialog appears.
				if (!isLiveStart()) {
					showReconnectText(netClass);
				}

				showDialogByNet(getNetTip(netClass), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				break;
		}
	}

	private void showDialogByNet(String tip, DialogInterface.OnClickListener okClickListener) {
		showDialog(null, tip, getString(ResManager.getStringId("gs_exit")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}, getString(ResManager.getStringId("gs_continues")), okClickListener, null);
	}

	private String getNetTip(int netClassType) {
		// Types with no case of their own, including 4, fall back to the 2G tip.
		String sTip = getString(ResManager.getStringId("gs_net_2g"));
		switch (netClassType) {
			case 1:
				sTip = getString(ResManager.getStringId("gs_net_2g"));
				break;
			case 2:
				sTip = getString(ResManager.getStringId("gs_net_3g"));
				break;
			case 3:
				sTip = getString(ResManager.getStringId("gs_net_4g"));
				break;
			case 5:
				sTip = getString(ResManager.getStringId("gs_net_disconnect"));
				break;
			default:
				break;
		}
		return sTip;
	}

	private void onRoomJoin(int result) {
		int resId = 0;
		// Cleared first so that every failed result leaves back press and pause/resume audio
		// handling in the not-joined state.
		bJoinSuccess = false;
		switch (result) {
			case 0:
				break;
			case 8:
				resId = ResManager.getStringId("gs_net_disconnect");
				break;
			case 9:
				resId = ResManager.getStringId("gs_join_webcast_timeout");
				break;
			case 11:
				// Too early means the room has not started, so the not-started state is pushed to
				// the UI before the error dialog.
				receiveState(LIVE_STATUS_NOT_START);
				resId = ResManager.getStringId("gs_join_webcast_err_too_early");
				break;
			case 12:
				resId = ResManager.getStringId("gs_join_webcast_err_license");
				break;
			case 17:
				resId = ResManager.getStringId("gs_join_webcast_err_ip");
				break;
			case 7:
				// 1 is a marker, not a string id: the join fails without showing a dialog.
				resId = 1;
				break;
		}

		if (resId == 0) {
			// Only result 0 marks the player status 3; any other result that reaches here sets it
			// back to 1, which joinCheckNetwork treats as the only state allowed to join again.
			PlayerLive.getIns().setLiveStatus(result == 0 ? 3 : 1);
			bJoinSuccess = true;
			showLoadingView(false);
			onRoomJoinSuccess();
			registerAppReceiver();
		} else {
			if (resId != 1)
				showErrDialog(getString(resId), getString(ResManager.getStringId("gs_i_known")));
		}
	}

	public void onError(final int errorCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String errStr = "";
				// -108 has its own message; every other code is mapped by getErrStr.
				if (errorCode == -108) {
					errStr = getString(ResManager.getStringId("gs_join_webcast_err_third_auth"));
				} else {
					errStr = getErrStr(errorCode);
				}
				showErrDialog(errStr, getString(ResManager.getStringId("gs_i_known")));
			}
		});
	}

	private void onRoomLeave(int result) {
		int resId = 0;
		// Result 1 exits directly; 2 and 4 show a dialog after unregistering receivers; any other
		// result is ignored.
		if(result == 1){
			relExit.setVisibility(View.GONE);
			exit();
		}else {
			String sTip = getString(ResManager.getStringId("gs_i_known"));
			if (result == 2){
				resId = ResManager.getStringId("gs_leave_err_eject_tip");
			}else if (result == 4) {
				receiveState(LIVE_STATUS_END);
				resId = ResManager.getStringId("gs_leave_err_close_tip");
			} else {
				return;
			}
			unRegisterReceiver();
			showErrDialog(getString(resId), sTip);
		}
	}

	/**
	 * 红包
	 * @param rewardResult
	 */
	public void onRedBagTip(RewardResult rewardResult) {
		GenseeLog.i(TAG, "onRedBagTip rewardResult:" + rewardResult);
		// Only rewards with message type "tip" add a chat line and a danmaku; null or other types
		// are dropped.
		if (rewardResult == null ||!"tip".equals(rewardResult.getMsgType()))
			return;

		String temp = rewardResult.getName() + getString(ResManager.getStringId("gs_tip_tiped"));
		if (chatImpl != null){
			((PlayerChatImpl) chatImpl).addTipMessage(temp);
		}

		addTipDanma(rewardResult.getName(), rewardResult.getTotal());
	}

	/**
	 * 支付宝打赏
	 * @param payInfo
	 */
	public void onGotoPay(final PayInfo payInfo) {
		GenseeLog.i(TAG, "onGotoPay payInfo:" + payInfo);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stopLoading();
			}
		});

		// Loading is stopped in every case; a null pay info shows a server failure dialog and
		// skips payment.
		if (payInfo == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showCancelErrMsg(getString(ResManager.getStringId("gs_tip_server_fail")), getString(ResManager.getStringId("gs_i_known")));
				}
			});
			return;
		}

		String orderInfo = payInfo.getOrderInfo();
		final PayTask alipay = new PayTask(this);
		// PayTask.pay blocks until the payment ends, so this method must not run on the UI thread;
		// that is why the UI work is posted with runOnUiThread.
		String result = alipay.pay(orderInfo, true);
		GenseeLog.i(TAG, "alipay.pay result:" + result);
		PayResult payResult = new PayResult(result);
		String resultStatus = payResult.getResultStatus();
		// 9000 closes the reward panel; 8000 and any other status are only logged, leaving the
		// panel open.
		if (TextUtils.equals(resultStatus, "9000")) {
			hideRewardPanel();
			GenseeLog.i(TAG, "alipay success");
		} else if (TextUtils.equals(resultStatus, "8000")) {
			GenseeLog.i(TAG, "alipay not complete...");
		} else {
			GenseeLog.i(TAG, "alipay fail");
		}
	}

	/**
	 * The money is sent, but the comment and description are fixed strings and desc is only
	 * logged; the payment itself continues in onGotoPay.
	 */
	public void startAliPay(int money, String desc) {
		startLoading();

		if (mPlayer != null) {
			GenseeLog.i(TAG, "startAliPay money:" + money + ",info:" + desc);
			Reward reward = new Reward();
			reward.setMoney(money);
			reward.setComment("congratulation");
			reward.setDesc("goodluck");
			mPlayer.reward(reward);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending state messages are dropped so that the state callback does not run while the
		// activity is being torn down.
		mHandler.removeMessages(8);
		unRegisterReceiver();
		stopLogService();
		// The player is released after the receivers are unregistered and before super.onDestroy.
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Before a successful join, back leaves at once; after it, the user must confirm leaving
		// the webcast.
		if (!bJoinSuccess) {
			super.onBackPressed();
			return;
		}
		String content = getString(ResManager.getStringId("gs_exit_webcast"));
		showDialog("", content, getString(ResManager.getStringId("gs_cancel")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, getString(ResManager.getStringId("gs_exit")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exit();
				relExit.setVisibility(View.VISIBLE);
			}
		}, null);

	}

	protected void exit() {
		finish();
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.leave();
			mPlayer.release(BaseWatchActivity.this);
			// Cleared so that later pause/resume calls do not touch the released player.
			bJoinSuccess = false;
		}
	}

	private void acceptInviteMic() {
		showDialog("", getString(ResManager.getStringId("gs_reminder_open_mic")), getString(ResManager.getStringId("gs_accept_mic_refuse")),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PlayerLive.getIns().micControl(false);
					}
				}, getString(ResManager.getStringId("gs_accept_mic_open")), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PlayerLive.getIns().micControl(true);
					}
				}, null);
	}

	/**
	 * 外部调用
	 *
	 * @param gsVideoView
	 */
	public void setVideoView(IVideoIndication gsVideoView) {
		if (mPlayer != null) {
			mPlayer.setGSVideoView(gsVideoView);
		}
	}

	/**
	 * 外部调用
	 *
	 * @param docViewGx
	 */
	public void setDocView(GSDocViewGx docViewGx) {
		if (mPlayer != null) {
			mPlayer.setGSDocViewGx(docViewGx);
		}
	}

	public void showRewardBtn(boolean isShow) {
	}

	/**
	 * 关闭麦克风
	 *
	 * @param isOpen
	 */
	public void closeMic(boolean isOpen) {
		PlayerLive.getIns().micControl(isOpen);
	}

	@Override
	protected void onPause() {
		// Audio is muted while the screen is paused and unmuted on resume, only once the room has
		// been joined.
		if (mPlayer != null && bJoinSuccess ) {
			mPlayer.audioSet(true);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mPlayer != null && bJoinSuccess) {
			mPlayer.audioSet(false);
		}
		super.onResume();
	}


	/**
	 * 进入提示
	 */
	protected void joinLoading() {

	}

	/**
	 * 隐藏红包面板
	 */
	protected void hideRewardPanel() {

	}

	/**
	 * 头部标题
	 */
	protected abstract void updateTitle(String title);

	/**
	 * 初始化控件
	 */
	protected abstract void findViews(Bundle savedInstanceState);

	/**
	 * 显示/隐藏加载
	 *
	 * @param isShow
	 */
	protected abstract void showLoadingView(boolean isShow);

	/**
	 * 显示/隐藏 无网络
	 *
	 * @param isShow
	 */
	protected abstract void showReconnectView(boolean isShow);

	protected abstract void showReconnectText(int status);

	/**
	 * Uses the last network type seen by joinCheckNetwork or onSwitchMobile.
	 */
	public void showLinLoadPbView(boolean bTrue) {
		showLinLoadPbView(netStatus, bTrue);
	}

	/**
	 * 显示/隐藏 加载
	 */

	protected void showLinLoadPbView(int netStatus, boolean bTrue) {

	}

	protected void onRoomReconnect() {
		// A reconnect resets the state to not started, so isLiveStart is false until a new state
		// message arrives.
		live_status = LIVE_STATUS_NOT_START;
		showLinLoadPbView(true);
	}

	protected void onVideoStart() {

	}

	protected void onVideoOver() {
	}

	protected void receiveState(int status) {
	}

	protected void addTipDanma(String name, long total) {
	}

	protected void adjustReceiverUI(Float scale) {
	}

    public void audioOpenUI() {

    }

    public void audioCloseUI() {

    }

    public void videoOpenUI() {
    }

    public void videoCloseUI() {
    }

    public void onAudioMicInvite(boolean closeAudio) {

    }

    public void onVideoCameraInvite(boolean closeVideo){

    }

	protected void onRoomJoinStatus() {
		showReconnectView(false);
	}

	protected void onRoomJoinSuccess(){

	}

}
