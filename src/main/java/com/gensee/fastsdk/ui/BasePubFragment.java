/*
 * Drives the host's publishing screen in a live room. onCreateView inflates the layout named by
 * the subclass, routes every control to one onClick dispatcher, and registers this fragment with
 * the RTLive singleton and the SDK for user-count, self-video, tip and dashang events. Room
 * callbacks then move the flow along: onRoomJoinSuccess opens the camera and maybe the mic,
 * onSelfVideoReady shows or hides the start button, and startLive publishes and records. SDK
 * callbacks can arrive off the UI thread, so view updates go through the activity's shared
 * mHandler. Three timers share fragment state: a one-second publish-time poll, a 300-second
 * background countdown that releases the activity, and a 3-2-1 countdown that ends with asEnd.
 */
package com.gensee.fastsdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.callback.ITipInfoCallBack;
import com.gensee.common.ServiceType;
import com.gensee.entity.PayInfo;
import com.gensee.entity.RewardResult;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.ui.holder.TipBoardHolder;
import com.gensee.fastsdk.ui.holder.UserOperateHolder;
import com.gensee.fastsdk.ui.holder.chat.LandIdcHolder;
import com.gensee.fastsdk.ui.holder.chat.SimpleChatHolder;
import com.gensee.fastsdk.ui.holder.idc.IdcWhiteHolder;
import com.gensee.fastsdk.ui.view.CustomInputDialog;
import com.gensee.fastsdk.ui.view.RewardDanmaku;
import com.gensee.fastsdk.util.FocusManager;
import com.gensee.fastsdk.util.GenseeToast;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.hongbao.TipInfo;
import com.gensee.room.RTRoom;
import com.gensee.routine.IDCInfo;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.beauty.GSLocalVideoView;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * Subclasses supply the layout name and may assign iv_close_chat, idcWhiteHolder and
 * landIdcHolder. onClick uses those fields for the chat-close and line-change buttons, but this
 * class never sets them.
 */
public abstract class BasePubFragment extends BaseFragment implements View.OnClickListener, RTLive.OnUserCountChangeListener,
		ILocalVideoView.OnCameraPermissionListener, RTLive.OnSelfVideoReadyListener,ITipInfoCallBack, RTLive.OnDashangEnableListener {
	protected Button btn_start_live;
	protected GSLocalVideoView localVideoView;
	
	protected Runnable showTimeRunnable;
	/**
	 * Taken from the hosting BasePubLiveActivity, so the activity and this fragment share it.
	 * Every cross-thread UI update and the repeating publish-time runnable are posted here.
	 */
	protected Handler mHandler;
	protected View ly_btns_first_page;
	protected View ly_btns_second_page;

	protected TextView tv_room_title;
	protected TextView tv_room_users;
	protected TextView live_started_time;

	protected View iv_exit;

	protected View iv_beauty;
	protected View iv_switch;
	protected View iv_mic;
	protected View iv_chat;
	protected View iv_more;

	protected View iv_change_line;
	protected View iv_change_line_land;
	protected View iv_report_bug;
	protected View iv_less;

	protected IdcWhiteHolder idcWhiteHolder;
	protected LandIdcHolder landIdcHolder;

	// 麦克风状态监听
	protected boolean isFirstOpen = true;

	public GSLocalVideoView getLocalVideoView() {
		return localVideoView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built here because it needs rootView from onCreateView and the activity's chat impl. The
		// holder is also handed back to the activity.
		mChatHolder = new SimpleChatHolder(rootView, ((BasePubLiveActivity) getActivity()).getChatImpl());
        ((BasePubLiveActivity)getActivity()).setSimpleChatHolder(mChatHolder);
		mChatHolder.getLvChat().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a chat row opens the moderation dialog for its sender. Nothing happens
				// if the row is null, if the sender is no longer in UserManager, or if the sender
				// is the local user.
				AbsChatMessage chatMessage = (AbsChatMessage) mChatHolder.getLvChat().getAdapter().getItem(position);
				if (null == chatMessage) {
					return;
				}
				UserInfo sendUserInfo = UserManager.getIns().getUserByUserId(chatMessage.getSendUserId());
				if (sendUserInfo != null && sendUserInfo.getId() != RTLive.getIns().getSelf().getId()) {
					showUserOperateDialog(sendUserInfo);
				}
			}
		});
	}

	protected UserOperateHolder userOperateHolder;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must be set before showTime(true) further down, which posts to this handler at once.
		mHandler = ((BasePubLiveActivity) getActivity()).getHandler();

		View view = inflater.inflate(ResManager.getLayoutId(getRootViewLayoutName()), container, false);
		this.rootView = view;

		btn_start_live = (Button) view.findViewById(ResManager.getId("gs_btn_start_live"));
		btn_start_live.setOnClickListener(this);
		RTLive.getIns().setOnSelfVideoReadyListener(this);
		anim = AnimationUtils.loadAnimation(getActivity(), ResManager.getAnimId("gs_anim_counter_down"));
		localVideoView = (GSLocalVideoView) view.findViewById(ResManager.getId("gs_localvideoview"));
		// The hard-encode choice is copied from RTLive before the camera is opened in
		// onRoomJoinSuccess.
		localVideoView.setHardEncode(RTLive.getIns().isHardEncode());
		mFocusManager = new FocusManager();
		localVideoView.setOnCameraInfoListener(new MyCameraInfoListener());
		localVideoView.setOnCameraPermissionListener(this);
		localvideoview_rl = (RelativeLayout) view.findViewById(ResManager.getId("gs_localvideoview_rl"));
		// Touches drive tap-to-focus only while the camera is open. Returning false otherwise lets
		// the touch fall through. The focus manager is re-bound to the view's current Camera on
		// each touch, so it targets whichever camera the view holds at that moment, for example
		// after a switch.
		localvideoview_rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (!RTLive.getIns().isVideoCameraOpen()) {
					return false;
				}
				mFocusManager.setCamera(localVideoView.getCamera());
				mFocusManager.initialize(localVideoView, getActivity());
				return mFocusManager.onTouch(event);
			}
		});
		RTLive.getIns().addOnUserCountChangeListener(this);
		tv_room_title = (TextView) view.findViewById(ResManager.getId("gs_tv_room_title"));
		tv_room_users = (TextView) view.findViewById(ResManager.getId("gs_tv_room_users"));
		live_started_time = (TextView) view.findViewById(ResManager.getId("gs_live_started_time"));
		iv_exit = view.findViewById(ResManager.getId("gs_gs_iv_exit"));
		iv_exit.setOnClickListener(this);
		// 启动计时器
		showTime(true);
		ly_btns_first_page = view.findViewById(ResManager.getId("gs_ly_btns_first_page"));
		ly_btns_second_page = view.findViewById(ResManager.getId("gs_ly_btns_second_page"));

		iv_beauty = view.findViewById(ResManager.getId("gs_iv_beauty"));
		iv_beauty.setOnClickListener(this);
		iv_switch = view.findViewById(ResManager.getId("gs_iv_switch"));
		// On a device with a single camera, the switch button keeps its layout visibility and gets
		// no click listener, so it never switches.
		if (Camera.getNumberOfCameras() > 1) {
			iv_switch.setVisibility(View.VISIBLE);
			iv_switch.setOnClickListener(this);
		}
		iv_mic = view.findViewById(ResManager.getId("gs_iv_mic"));
		iv_mic.setOnClickListener(this);
		iv_chat = view.findViewById(ResManager.getId("gs_iv_chat"));
		iv_chat.setOnClickListener(this);

		iv_more = view.findViewById(ResManager.getId("gs_iv_more"));
		iv_more.setOnClickListener(this);

		iv_report_bug = view.findViewById(ResManager.getId("gs_iv_report_bug"));
		iv_report_bug.setOnClickListener(this);

		iv_less = view.findViewById(ResManager.getId("gs_iv_less"));
		iv_less.setOnClickListener(this);

		gs_ly_counter_down = view.findViewById(ResManager.getId("gs_ly_counter_down"));
		gs_ly_have_an_as_on = view.findViewById(ResManager.getId("gs_ly_have_an_as_on"));
		gs_tv_stop_as = view.findViewById(ResManager.getId("gs_tv_stop_as"));
		gs_tv_stop_as.setOnClickListener(this);
		tv_counter_down = (TextView) view.findViewById(ResManager.getId("gs_tv_counter_down"));


		gs_ly_tip_mount = view.findViewById(ResManager.getId("gs_ly_tip_mount"));
		gs_ly_tip_mount.setOnClickListener(this);
		// The tip entry starts visible only if dashang is already enabled. onDashangEnable can
		// reveal it later.
		gs_ly_tip_mount.setVisibility(RTLive.getIns().isDashangEnable() ? View.VISIBLE : View.GONE);
		gs_tv_out_total = (TextView) view.findViewById(ResManager.getId("gs_tv_out_total"));

		RTLive.getIns().setOnDashangEnableListener(this);
		tipBoardHolder = new TipBoardHolder(view.findViewById(ResManager.getId("gs_tipboard_view")),((BasePubLiveActivity)getActivity()).chatImpl);
		// The SDK's tip callbacks (total amount, top list, notify) come to this fragment, which
		// forwards them to tipBoardHolder.
		RTLive.getIns().getRtSdk().setTipInfoCallback(this);
		
		danmakuView = (IDanmakuView) view.findViewById(ResManager.getId("gs_danmukuView"));
		danmaku = new RewardDanmaku(getActivity(), danmakuView);
		return view;
	}

	/**
	 * Set by showUserOperateDialog. The dialog listeners and the chatControl and ejectControl
	 * callbacks read this field when they run, not a copy taken when the dialog opened. Opening
	 * another user's dialog before a callback returns therefore changes whose id and name they
	 * use.
	 */
	private UserInfo selectUserInfo;

	/**
	 * Presenters and panelists get a role label chosen by service type (TRAINING or any other) and
	 * no mute button, since null text and a null listener are passed, so they can only be ejected.
	 * Normal users get an enable or disable label that depends on their current IsChatMute. The
	 * user name is cut with formatText to 12.
	 */
	private void showUserOperateDialog(UserInfo userInfo) {
		selectUserInfo = userInfo;
		String positiveBtnText;
		boolean canDisableChat = true;
		if (userInfo.IsChatMute()) {
			positiveBtnText = getResources().getString(ResManager.getStringId("gs_user_enable_chat"));
		} else {
			positiveBtnText = getResources().getString(ResManager.getStringId("gs_user_disable_chat"));
		}
		String roleName;
		if (userInfo.IsPresentor() || userInfo.IsPanelist()) {
			canDisableChat = false;
			if (RTLive.getIns().getServiceType() == ServiceType.TRAINING) {
				roleName = getResources().getString(ResManager.getStringId("gs_role_panelist_training"));
			} else {
				roleName = getResources().getString(ResManager.getStringId("gs_role_panelist_webcast"));
			}
		} else {
			roleName = getResources().getString(ResManager.getStringId("gs_role_normal_user"));
		}
		String userName = GenseeUtils.formatText(userInfo.getName(), 12);

		((BaseActivity) getActivity()).showDialogWithTwoMsg(roleName, userName, canDisableChat ? positiveBtnText : null,
				canDisableChat ? new ChatMuteClickListener() : null,
				getResources().getString(ResManager.getStringId("gs_user_eject")), new EjeckClickListener(),
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						dialogInterface.dismiss();
					}
				}, 0, true);
	}
	
	@Override
	public void onDashangEnable(int enable) {
		GenseeLog.i(TAG, "onDashangEnable enable=" + enable);
		if (gs_ly_tip_mount != null ) {
			if(enable == 1){
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						gs_ly_tip_mount.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

	/**
	 * Unmuting runs at once. Muting first asks for confirmation, and only the "sure" button calls
	 * chatControl(false).
	 */
	private class ChatMuteClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			if (selectUserInfo.IsChatMute()) {
				chatControl(true);
			} else {
				((BaseActivity) getActivity()).showDialog("", getString(ResManager.getStringId("gs_disable_somebody_chat")),
						getString(ResManager.getStringId("gs_cancel")), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						}, getString(ResManager.getStringId("gs_sure_1")), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								chatControl(false);
							}
						}, null);
			}
		}
	}

	/**
	 * Ejecting always asks for confirmation; only the "sure" button calls ejectControl.
	 */
	private class EjeckClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			((BaseActivity) getActivity()).showDialog("", getString(ResManager.getStringId("gs_remove_somebody")), getString(ResManager
					.getStringId("gs_cancel")), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();

				}
			}, getString(ResManager.getStringId("gs_sure_1")), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					ejectControl();
				}
			}, null);
		}
	}

	/**
	 * enable true allows the selected user to chat. On success the broadcast text depends on
	 * IsChatMute read when the callback runs. true yields the "allowed" text and false the
	 * "disabled" text, so the code expects the flag still to hold the state from before the
	 * change. Nothing is broadcast on failure or when mChatHolder is null.
	 */
	private void chatControl(final boolean enable) {
		RTRoom.getIns().getRoutine().chatEnable(selectUserInfo.getId(), enable, new OnTaskRet() {
			@Override
			public void onTaskRet(boolean isSuccess, int errId, String desc) {
				if (isSuccess && mChatHolder != null) {
					String msg = "";
					if (selectUserInfo.IsChatMute()/* 禁言，变为不禁言 */) {
						msg = GenseeUtils.formatText(selectUserInfo.getName(), 12)
								+ getString(ResManager.getStringId("gs_chat_is_alowed_to_chat"));
					} else {
						msg = GenseeUtils.formatText(selectUserInfo.getName(), 12)
								+ getString(ResManager.getStringId("gs_chat_is_disable_to_chat"));
					}
					RTLive.getIns().getRtSdk().roomNotifyBroadcastMsg(msg, true, null);
				}
			}
		});
	}

	/**
	 * On success the room is told, by broadcast, that the user named (cut to 12 characters) was
	 * removed. Nothing is sent on failure or when mChatHolder is null.
	 */
	private void ejectControl() {
		RTLive.getIns().getRtSdk().roomEjectUser(selectUserInfo.getId(), false, new OnTaskRet() {
			@Override
			public void onTaskRet(boolean isSuccess, int errId, String desc) {
				if (isSuccess && mChatHolder != null) {
					String msg = GenseeUtils.formatText(selectUserInfo.getName(), 12)
							+ getString(ResManager.getStringId("gs_chat_is_kicked_out"));
					RTLive.getIns().getRtSdk().roomNotifyBroadcastMsg(msg, true, null);
				}
			}
		});
	}

	/**
	 * The name is resolved with ResManager.getLayoutId. The layout must contain every id that
	 * onCreateView looks up, or findViewById returns null and the following setOnClickListener
	 * calls throw.
	 */
	protected abstract String getRootViewLayoutName();

	
	protected TipBoardHolder tipBoardHolder;
	private TextView gs_tv_out_total;

	@Override
	public void onTipQueryTotalAmount(final int result, final int dwAmount) {
		GenseeLog.i(TAG, "onTipQueryTotalAmount result:" + result + ",dwAmount:" + dwAmount);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				String rmb = GenseeUtils.getRMBText(dwAmount);
				if (gs_tv_out_total != null) {
					gs_tv_out_total.setText(rmb);
				}			
			}
		});
		if (tipBoardHolder != null) {
			tipBoardHolder.onTipQueryTotalAmount(dwAmount);
		}
	}

	@Override
	public void onTipQueryTopList(int result, TipInfo[] tipInfos) {
		if (tipBoardHolder != null) {
			tipBoardHolder.onTipQueryTopList(tipInfos);
		}
	}

	@Override
	public void onTipNotify(RewardResult tip, int totalAmount) {
		GenseeLog.i(TAG, "onTipComingNotify tip:" + tip + ",totalAmount:" + totalAmount);
		final String rmb = GenseeUtils.getRMBText(totalAmount);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (gs_tv_out_total != null) {
					gs_tv_out_total.setText(rmb);
				}			
			}
		});
		if (tipBoardHolder != null) {
			tipBoardHolder.onTipComingNotify(tip, totalAmount);
			addTipDanma(tip.getName(),tip.getTotal());
		}
	}

	@Override
	public void onGotoPay(PayInfo payInfo) {
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == ResManager.getId("gs_btn_start_live")) {
			// isHaveStartOnce is only read in the onSelfVideoReady log. The button is hidden even
			// when startLive does nothing because the user is not the host.
			isHaveStartOnce = true;
			startLive();
			btn_start_live.setVisibility(View.GONE);
		}  else if (v.getId() == ResManager.getId("gs_gs_iv_exit")) {
			getActivity().onBackPressed();
		} else if (v.getId() == ResManager.getId("gs_iv_beauty")) {
			// The selection is flipped first and switchBeauty gets its negation, so a button that
			// becomes selected passes false.
			iv_beauty.setSelected(!iv_beauty.isSelected());
			localVideoView.switchBeauty(!iv_beauty.isSelected());
		} else if (v.getId() == ResManager.getId("gs_iv_switch")) {
			// Any queued focus reset is cleared before the camera is switched.
			mFocusManager.removeResetFocusMessage();
			localVideoView.doCameraSwitch();
		} else if (v.getId() == ResManager.getId("gs_iv_mic")) {
			// A selected mic icon means the mic is closed, since onAudioMicClose sets it selected,
			// so clicking it opens the mic. The flag makes the next mic callback show a toast and
			// flip the icon.
			isMicBtnOnClicked = true;
			if (v.isSelected()) {
				RTLive.getIns().audioOpenMic();
			} else {
				RTLive.getIns().audioCloseMic();
			}
		} else if (v.getId() == ResManager.getId("gs_iv_chat")) {
			CustomInputDialog.Builder builder=	new CustomInputDialog.Builder(getActivity());
			CustomInputDialog dialog=builder.create();
			dialog.show();
		} else if (v.getId() == ResManager.getId("gs_iv_close_chat")) {
			switchChatViewVisibility();
		}
		else if (v.getId() == ResManager.getId("gs_iv_more")) {
			switchBtnsMore(true);
		} else if (v.getId() == ResManager.getId("gs_iv_change_line")) {
			// Each IDC is copied into a FastIdc holding only its name and id. A null list from
			// RTLive gives selectIdc an empty list.
			IDCInfo[] originIDCs = RTLive.getIns().roomIDCGetList();
			List<IdcWhiteHolder.FastIdc> idcList = new ArrayList<IdcWhiteHolder.FastIdc>();
			if (originIDCs != null) {
				for (int i = 0; i < originIDCs.length; i++) {
					IdcWhiteHolder.FastIdc fastIdc = new IdcWhiteHolder.FastIdc();
					fastIdc.name = originIDCs[i].getName();
					fastIdc.id = originIDCs[i].getId();
					idcList.add(fastIdc);
				}
			}
			idcWhiteHolder.selectIdc(idcList);
		} else if (v.getId() == ResManager.getId("gs_iv_change_line_land")) {
			landIdcHolder.selectIdc();
		} else if (v.getId() == ResManager.getId("gs_iv_report_bug")) {
			GenseeUtils.selfSendLog(getActivity());
		} else if (v.getId() == ResManager.getId("gs_iv_less")) {
			switchBtnsMore(false);
		} else if (v.getId() == ResManager.getId("gs_tv_stop_as")) {
			showAsDialog();
		} else if (v.getId() == ResManager.getId("gs_ly_tip_mount")) {
			tipBoardHolder.show(true);
		}
	}

	protected ImageView iv_close_chat;
    private IDanmakuView mDanmakuView;
	/**
	 * 切换外部Chat intent的显示状态
	 */
	private void switchChatViewVisibility() {
		// Hides or shows the chat list and the chat input button together. The close icon swaps to
		// the open-chat image while the chat is hidden.
		boolean nowVisibile = mChatHolder.getLvChat().getVisibility() == View.VISIBLE;
		if (nowVisibile) {
			iv_close_chat.setImageResource(ResManager.getDrawableId("gs_ic_open_chat"));
			mChatHolder.getLvChat().setVisibility(View.GONE);
			iv_chat.setVisibility(View.GONE);
		} else {
			iv_close_chat.setImageResource(ResManager.getDrawableId("gs_ic_close_chat"));
			mChatHolder.getLvChat().setVisibility(View.VISIBLE);
			iv_chat.setVisibility(View.VISIBLE);
		}
	}

	protected boolean isMicBtnOnClicked;

	/**
	 * Reacts only when the mic button triggered the change. Clearing the flag means one click
	 * gives one toast. An unselected icon marks the mic as open.
	 */
	public void onAudioMicOpen() {
		if (isMicBtnOnClicked) {
			isMicBtnOnClicked = false;
			GenseeToast.showToast(getActivity(), getString(ResManager.getStringId("gs_audio_opened")), true, ResManager.getDrawableId("gs_warming_bg"),
					Toast.LENGTH_SHORT);
			iv_mic.setSelected(false);
		}
	}

	public void onAudioMicClose() {
		if (isMicBtnOnClicked) {
			isMicBtnOnClicked = false;
			GenseeToast.showToast(getActivity(), getString(ResManager.getStringId("gs_audio_closed")), true, ResManager.getDrawableId("gs_warming_bg"),
					Toast.LENGTH_SHORT);
			iv_mic.setSelected(true);
		}
	}

	/**
	 * INVISIBLE rather than GONE, so both button pages keep their layout space and nothing shifts
	 * when switching.
	 */
	public void switchBtnsMore(boolean toSecondPage) {
		ly_btns_first_page.setVisibility(toSecondPage ? View.INVISIBLE : View.VISIBLE);
		ly_btns_second_page.setVisibility(toSecondPage ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Only a non-null host acts. The order is: stop Lod, activate the host's own video, set
	 * publish and record to S_RUNNING, then broadcast the join message.
	 */
	public void startLive() {
		GenseeLog.i(TAG, "startLive!");
		/* 主持人发起直播 */
		UserInfo self = RTLive.getIns().getSelf();
		if (self != null && self.IsHost()) {
			RTLive.getIns().stopLod();
			/* 主持人主动发起视频激活 */
			RTLive.getIns().getRtSdk().videoActive(self.getId(), true, null);
			/* 房间发布 */
			RTLive.getIns().roomPublish(State.S_RUNNING.getValue());
			RTLive.getIns().roomRecord(State.S_RUNNING.getValue());
			/* 群发主持人加入消息 */
			sendHostJoinBroadcastMsg();
		}
	}

	/**
	 * Same publish and record step as startLive, without stopping Lod, activating video or
	 * broadcasting.
	 */
	public void resumeLive() {
		UserInfo self = RTLive.getIns().getSelf();
		if (self != null && self.IsHost()) {
			RTLive.getIns().roomPublish(State.S_RUNNING.getValue());
			RTLive.getIns().roomRecord(State.S_RUNNING.getValue());
		}
	}

	@Override
	protected void onRoomJoinSuccess() {
		GenseeLog.i(TAG, "onRoomJoinSuccess isLiveStart?" + RTLive.getIns().isLiveStart());
		/* 如果正在直播，群发主持人加入消息 */
		if (RTLive.getIns().isLiveStart()) {
			sendHostJoinBroadcastMsg();
		}
		// The local view is registered before the camera opens, so the preview has a view to
		// render into.
		RTLive.getIns().setLocalTextureVideoView(localVideoView);
		/* 打开摄像头，先配置好 */
		RTLive.getIns().videoOpenCamera();
		// The mic is opened only when the stored MIC_STATUS is non-zero.
		boolean bMicOpen = PreferUtil.getIns().getInt("MIC_STATUS") != 0;
		if (bMicOpen) {
			RTLive.getIns().audioOpenMic();
		}
		// The null callback means the answer comes back through onTipQueryTotalAmount, which fills
		// the total label.
		RTLive.getIns().getRtSdk().tipQueryTotalAmount(null);
	}

	/**
	 * Sends the host's name, cut to 12 characters, plus the host-join text. Nothing is sent when
	 * self is null.
	 */
	private void sendHostJoinBroadcastMsg() {
		UserInfo self = RTLive.getIns().getSelf();
		if (self != null) {
			RTLive.getIns().getRtSdk()
					.roomNotifyBroadcastMsg(
							GenseeUtils.formatText(self.getName(), 12)
									+ getActivity().getString(ResManager.getStringId("gs_chat_host_join")), true, null);
		}

	}

	/**
	 * obj must be a Byte or the cast throws. A value of zero leaves the button unchanged; it is
	 * never shown again here.
	 */
	public void onRoomPublish(Object obj) {
		if (((Byte) obj).byteValue() != (byte) 0) {
			/* 直播开始了，隐藏开始直播按钮 */
			btn_start_live.setVisibility(View.GONE);
		}
	}

	protected boolean isHaveStartOnce;
	protected TextView tv_counter_down;
	protected Animation anim;
	/**
	 * Start value for the countdown. The handler resets it to 3 after finishing, so the next
	 * countdown starts at 3 again.
	 */
	protected int count = 3;

	private void startCountDownAnim() {
		// The first tick runs after 300 ms.
		handler.sendEmptyMessageDelayed(0, 300);
	}

	/**
	 * Trace: count 3 shows "3", queues the next tick in 1000 ms, animates and becomes 2. Then "2",
	 * then "1", leaving 0. The next tick hides the overlay, resets to 3 and calls asEnd, about 3.3
	 * s after start. The no-argument Handler binds to the looper of the thread that builds the
	 * fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (count >= 1) { 
				gs_ly_counter_down.setVisibility(View.VISIBLE);
				tv_counter_down.setText(count + "");
				handler.sendEmptyMessageDelayed(0, 1000);
				small();
				count--;
			} else {
				count = 3;
				gs_ly_counter_down.setVisibility(View.GONE);
				RTLive.getIns().getRtSdk().asEnd();
			}

		}
	};

	/**
	 * reset() lets the same animation replay for each digit; fillAfter keeps the digit in its end
	 * state between ticks.
	 */
	private void small() {
		anim.reset();
		anim.setFillAfter(true);
		tv_counter_down.startAnimation(anim);
	}

	protected FocusManager mFocusManager;
	protected RelativeLayout localvideoview_rl;
	/**
	 * 刷新title
	 */
	protected void updateTitle(String title) {
		if (!TextUtils.isEmpty(title) && tv_room_title != null) {
			title = GenseeUtils.formatText(title, 10);
			tv_room_title.setText(title);
		}
	}

	/**
	 * Any earlier runnable is removed first, so repeated calls never stack polls; false only stops
	 * it. Each run asks for the publish time, and its callback formats the int with getTimeHHMMSS
	 * and posts the text.
	 */
	public void showTime(boolean action) {
		if (showTimeRunnable != null) {
			mHandler.removeCallbacks(showTimeRunnable);
		}

		if (!action) {
			return;
		}

		showTimeRunnable = new Runnable() {

			@Override
			public void run() {
				RTLive.getIns().getRtSdk().roomPublishTime(new OnTaskRet() {
					@Override
					public void onTaskRet(boolean success, final int timeSlice, String desc) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								live_started_time.setText(GenseeUtils.getTimeHHMMSS(timeSlice));
							}
						});
					}

				});
				// Rescheduled whatever the callback returns, so polling continues every second
				// until showTime is called again.
				mHandler.postDelayed(this, 1000);
			}

		};
		mHandler.post(showTimeRunnable);
	}


	@Override
	public void onUserCountChange(final String userCount) {
		if (tv_room_users != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					tv_room_users.setText(userCount);
				}
			});
		}
	}


	public void onAudioOpen() {
		if (!isFirstOpen) {
			GenseeToast.showToast(getActivity(), getString(ResManager.getStringId("gs_audio_opened")), true, ResManager.getDrawableId("gs_warming_bg"),
					Toast.LENGTH_SHORT);
		} else {
			isFirstOpen = false;
		}
	}

	/**
	 * Unlike onAudioOpen, it toasts every time.
	 */
	public void onAudioClose() {
		GenseeToast.showToast(getActivity(), getString(ResManager.getStringId("gs_audio_closed")), true, ResManager.getDrawableId("gs_warming_bg"),
				Toast.LENGTH_SHORT);
	}

	@Override
	public void onSelfVideoReady() {
		GenseeLog.i(TAG, "onSelfVideoReady isLiveStart()=" + RTLive.getIns().isLiveStart() + ",isHaveStartOnce=" + isHaveStartOnce);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				/* 直播已开始则隐藏开始按钮并激活发布，否则显示开始按钮 */
				if (RTLive.getIns().isLiveStart()) {
					btn_start_live.setVisibility(View.GONE);
					RTLive.getIns().activeAndPublish();
				} else {
					btn_start_live.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onRoomReconnect() {
		btn_start_live.setVisibility(View.GONE);
	}

	@Override
	public void onCameraPermission() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!GenseeUtils.checkPackagePermission(getActivity(), "android.permission.RECORD_VIDEO")) {
					((BasePubLiveActivity) getActivity()).showCancelErrMsg(
							getString(ResManager
							.getStringId("gs_package_no_camera_perssmion")), getString(ResManager.getStringId("gs_i_known")));
				}
			}
		});
	}

	/**
	 * true from onStop until onResume. The background timer's onFinish checks it before releasing.
	 */
	protected boolean isAppBackgroud;

	private class MyCameraInfoListener implements ILocalVideoView.OnCameraInfoListener {

		@Override
		public void onPreviewSize(int previewWidth, int previewHeight) {
		}

		@Override
		public void onCameraInfo(Camera camera, Camera.CameraInfo info, int displayOritation) {
			if (mFocusManager != null && info != null) {
				mFocusManager.setCameraInfo(info);
			}
		}

		@Override
		public void onCameraOpen(boolean success) {
		}

		@Override
		public void onManualFocus(boolean success) {
		}
	}

	@Override
	public int onCameraPermissionCheck(Context context, String permission) {
		return 0;
	}

	@Override
	public void onPause() {
		if (mFocusManager != null) {
			mFocusManager.removeResetFocusMessage();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		GenseeLog.i(TAG, "onStop");
		super.onStop();
		localvideoview_rl.removeAllViews();
		startBackgroudCount();
	}

	@Override
	public void onResume() {
		GenseeLog.i(TAG, "onResume");
		super.onResume();
		stopBackgroudCount();
		if (localvideoview_rl.getChildCount() <= 0) {
			localvideoview_rl.addView(localVideoView);
		}
	}

	protected CountDownTimer backgroudCount;
	protected View gs_ly_counter_down;
	protected View gs_ly_have_an_as_on;
	protected View gs_tv_stop_as;
	protected View gs_ly_tip_mount;

	private void startBackgroudCount() {
		isAppBackgroud = true;
		if (backgroudCount != null) {
			backgroudCount.cancel();
		}

		// 300 * 1000 ms is five minutes, with unused one-second ticks. When it ends, the activity
		// is released only if the fragment is still in the background and attached.
		backgroudCount = new CountDownTimer(300 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (isAppBackgroud && getActivity() != null) {
					((BasePubLiveActivity) getActivity()).release();
				}
			}
		};
		backgroudCount.start();
	}

	/**
	 * Clears the flag first so a pending onFinish does nothing. The timer is nulled, so a second
	 * call does nothing.
	 */
	private void stopBackgroudCount() {
		isAppBackgroud = false;
		if (backgroudCount != null) {
			backgroudCount.cancel();
			backgroudCount = null;
		}
	}

	@Override
	public void onDestroy() {
		GenseeLog.i(TAG, "onDestroy");
		super.onDestroy();
		localVideoView.release();
		stopBackgroudCount();
	}


	/**
	 * Cancel hides the countdown and shows the "as on" indicator. End shows the countdown overlay
	 * and starts the 3-2-1 sequence that finishes with asEnd. anim is reloaded if it is missing.
	 */
	public void showAsDialog() {
		((BasePubLiveActivity) getActivity()).showDialog("", getString(ResManager.getStringId("gs_as_other_begin")), getString(ResManager.getStringId("gs_cancel")),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						gs_ly_counter_down.setVisibility(View.GONE);
						gs_ly_have_an_as_on.setVisibility(View.VISIBLE);
						dialogInterface.dismiss();
					}
				}, getString(ResManager.getStringId("gs_end")), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						gs_ly_counter_down.setVisibility(View.VISIBLE);
						gs_ly_have_an_as_on.setVisibility(View.GONE);
						if (anim == null) {
							anim = AnimationUtils.loadAnimation(getActivity(), ResManager.getAnimId("gs_anim_counter_down"));
						}
						startCountDownAnim();
					}
				}, null);
	}

	/**
	 * The null check covers calls before onCreateView has assigned the view.
	 */
	public void endAs() {
		if (gs_ly_have_an_as_on != null) {
			gs_ly_have_an_as_on.setVisibility(View.GONE);
		}
	}
	
}
