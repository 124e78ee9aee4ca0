/*
 * Relays red-envelope (hongbao) and tip events from the routine layer to two independently set
 * callbacks, logging each event. An event is forwarded only when its matching callback is set.
 * reward() first makes sure Alipay rewards are enabled. It uses the login entity from
 * GenseeConfig, or, when none exists, builds one from values stored in RTSharedPref. It then
 * starts a RewardAction request whose response reaches the tip callback's onGotoPay as a PayInfo.
 */
package com.gensee.hongbao;

import com.gensee.callback.IHongbaoCallBack;
import com.gensee.callback.ITipInfoCallBack;
import com.gensee.common.GenseeConfig;
import com.gensee.common.RTSharedPref;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PayInfo;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.net.RewardAction;
import com.gensee.net.StringRes;
import com.gensee.routine.IRTEvent;
import com.gensee.utils.GenseeLog;

import java.util.Arrays;

public class HongbaoEventImpl implements IRTEvent.IHongbaoEvent,IRTEvent.ITipInfoEvent {

	/**
	 * Receives every hongbao event; events are dropped while it is null.
	 */
	private IHongbaoCallBack mHongbaoCallBack;
	public void setHongbaoCallBack(IHongbaoCallBack mHongbaoCallBack) {
		this.mHongbaoCallBack = mHongbaoCallBack;
	}
	private static final String TAG = "HongbaoEventImpl";
	
	@Override
	public void onHongbaoCreate(int result, String id) {
		GenseeLog.d("onHongbaoCreate result = " + result + " id = " +id);
		if(null != mHongbaoCallBack){
			mHongbaoCallBack.onHongbaoCreate(result, id);
		}
	}

	@Override
	public void onHongbaoGrabHongbao(int result, String id, int amount) {
		GenseeLog.d("onHongbaoGrabHongbao result = " + result +" id = " + id + " money = " + amount);
		if(null != mHongbaoCallBack){
			mHongbaoCallBack.onHongbaoGrabHongbao(result, id, amount);
		}
	}

	@Override
	public void onHongbaoQueryHongbaoList(HongbaoInfo[] infos) {
		GenseeLog.d("onHongbaoQueryHongbaoList infos = " + Arrays.asList(infos));
		if(null != mHongbaoCallBack){
			mHongbaoCallBack.onHongbaoQueryHongbaoList(infos);
		}
	}

	@Override
	public void onHongbaoQueryHongbaoGrabList(String id, GrabInfo[] infos) {
		GenseeLog.d("onHongbaoQueryHongbaoGrabList id = " + id + " infos = " + Arrays.asList(infos));
		if(null != mHongbaoCallBack){
			mHongbaoCallBack.onHongbaoQueryHongbaoGrabList(id, infos);
		}
	}

	@Override
	public void onHongbaoQuerySelfGrabList(UserGrabInfo[] infos) {
		GenseeLog.d("onHongbaoQuerySelfGrabList grabs = " + Arrays.asList(infos));
		if(null != mHongbaoCallBack){
			mHongbaoCallBack.onHongbaoQuerySelfGrabList(infos);
		}
	}

	@Override
	public void onHongbaoQueryBalance(boolean isGood,int balance) {
		GenseeLog.d("onHongbaoQueryBalance ok = " +isGood+" balance = "+balance);
		if(null != mHongbaoCallBack){
			mHongbaoCallBack.onHongbaoQueryBalance(isGood,balance);
		}
	}

	@Override
	public void onHongbaoComingNotify(HongbaoInfo bhInfo) {
		GenseeLog.d("onHongbaoComingNotify bhInfo = " + bhInfo.toString());
		if(null != mHongbaoCallBack){
			mHongbaoCallBack.onHongbaoComingNotify(bhInfo);
		}
	}

	@Override
	public void onHongbaoGrabbedNotify(String id, GrabInfo grabInfo,int amount) {
		GenseeLog.d("onHongbaoGrabbedNotify id = " + id +" grabInfo = " + grabInfo.toString() + " hongbaoType = " + amount);
		if(null != mHongbaoCallBack){
			mHongbaoCallBack.onHongbaoGrabbedNotify(id, grabInfo, amount);
		}
	}

	/**
	 * Receives tip events and the pay step started by reward().
	 */
	private ITipInfoCallBack mTipInfoCallBack;
	public void setOnTipInfoCallBack(ITipInfoCallBack mTipInfoCallback) {
		this.mTipInfoCallBack = mTipInfoCallback;
	}

	@Override
	public void onTipQueryTotalAmount(int result,int dwAmount) {
		GenseeLog.d(TAG, "onTipQueryTotalAmount");
		if(null != mTipInfoCallBack){
			mTipInfoCallBack.onTipQueryTotalAmount(result,dwAmount);
		}
	}

	@Override
	public void onTipQueryTopList(int result, TipInfo[] infos) {
		GenseeLog.d(TAG, "onTipQueryTopList result = " + result + " tips = "
				+ (infos == null ? 0 : infos.length));
		if(null != mTipInfoCallBack){
			mTipInfoCallBack.onTipQueryTopList(result, infos);
		}
	}

	public void onTipComingNotify(TipInfo info,int amount) {
	}

	@Override
	public void onTipNotify(RewardResult info, int dwAmount) {
		GenseeLog.d(TAG, "onTipResult tip = " + info + " totalAmount = "
				+ dwAmount);
		if(null != mTipInfoCallBack){
			mTipInfoCallBack.onTipNotify(info, dwAmount);
		}
	}

	/**
	 * @param reward
	 * @return false可能是alipay 无法打赏或者 未开启alipay
	 */
	public boolean reward(Reward reward) {
		LoginResEntity entity = GenseeConfig.getIns().getLoginResEntity();
		// A logged-in entity that reports no Alipay support returns false before any request is
		// made.
		if (entity!=null && !entity.isAliPaySupport()) {
			GenseeLog.w(TAG,"reward alipay is not support,Asking for help from sales!");
			return false;
		}
		//兼容没登录获取打赏
		if (entity==null){
			RTSharedPref instance = RTSharedPref.getIns();
			if (instance==null || instance.getInt("alipay.enable",0)==0){
				GenseeLog.w(TAG,"reward alipay is not support,Asking for help from sales!");
				return false;
			}
			entity = new LoginResEntity();
			entity.setAlbServer(instance.getString("alb.address",""));
			entity.setSiteId(instance.getInt("site.id",0));
			entity.setWebcastId(instance.getString("training.class.id",""));
			entity.setPayNotifyUrl(instance.getString("Interact.url",""));
			entity.setNickName(instance.getString("training.user.my.name",""));
			String previewUrl = instance.getString("url.for.preview.of.webplayer", null);
			// The service type comes from the preview URL: null gives -1, a webcast entry path
			// gives 0, and a training path gives 1. Any other URL keeps 0; for example, a URL
			// containing /training/site/s/ is stored as "1".
			int tpNumb = 0;
			if (previewUrl==null){
			    tpNumb=-1;
            }else if (previewUrl.contains("/webcast/site/entry/")){
				tpNumb=0;
			}else if(previewUrl.contains("/training/site/s/")){
				tpNumb=1;
			}
			entity.setServicetype(String.valueOf(tpNumb));
			// A stored id that is not a number only prints the stack trace, and the reward request
			// still goes ahead without a parsed user id.
			try {
				entity.setUserId(Long.valueOf(instance.getString("training.user.my.id","0")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The return value is whatever RewardAction.reward reports. The response string is built
		// into a PayInfo for onGotoPay, and a connection error passes null to the same method.
		return new RewardAction().reward(reward, entity, new StringRes() {

			public void onRes(String res) {
				pay(PayInfo.build(res));
			}

			public void onConnectError(int errorCode, String errInfo) {
				pay(null);
			}

			private void pay(PayInfo payInfo) {
				// Without a tip callback, the pay result is dropped.
				if (mTipInfoCallBack != null) {
					mTipInfoCallBack.onGotoPay(payInfo);
				}
			}

		});
	}
}
