package com.gensee.fastsdk.ui.holder.chat.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.common.RoleType;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.HongbaoMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.view.MyTextViewEx;

public class PublicChatAdapter extends AbstractAdapter {

	private Context context;
	@Override
	protected View createView(Context context) {
		// The context is kept for initView, which reads line and time colours from it. Each
		// createView call replaces it with the latest one.
		this.context = context;
		return LayoutInflater.from(context).inflate(ResManager.getLayoutId("public_chat_item"), null);
	}

	@Override
	protected AbstractViewHolder createViewHolder(View view) {
		return new PublicChatViewHolder(view);
	}

/************************************ ViewHolder ************************************/
	
	protected class PublicChatViewHolder extends AbstractViewHolder{
		
		protected ImageView ivTitle,ivBottomLine,viewHBLine,viewTIPLine;
		protected TextView tvTitle,tvTime,tvHbMsg,tvTipMsg;
		protected MyTextViewEx tvContent;
		protected View normalItemLy,hongbaoItemLy,tipItemLy;
		
		
		public PublicChatViewHolder(View view) {
			super(view);
		}

		@Override
		public void initView(View convertView) {
			ivTitle = (ImageView) convertView.findViewById(ResManager.getId("item_tip_iv"));
			tvTitle = (TextView) convertView.findViewById(ResManager.getId("title_tv"));
			tvTime = (TextView) convertView.findViewById(ResManager.getId("time_tv"));
			tvContent = (MyTextViewEx) convertView.findViewById(ResManager.getId("content_tv"));
			ivBottomLine = (ImageView) convertView.findViewById(ResManager.getId("bottom_line_iv"));
			viewHBLine = (ImageView)convertView.findViewById(ResManager.getId("item_hb_line"));
			viewTIPLine = (ImageView)convertView.findViewById(ResManager.getId("item_hb_line_tip"));
			normalItemLy = convertView.findViewById(ResManager.getId("public_chat_item_normal"));
			hongbaoItemLy = convertView.findViewById(ResManager.getId("public_chat_item_hongbao"));
			tvHbMsg = (TextView) convertView.findViewById(ResManager.getId("hb_msg_tv"));
			tipItemLy = convertView.findViewById(ResManager.getId("public_chat_item_tip"));
			tvTipMsg = (TextView) convertView.findViewById(ResManager.getId("hb_msg_tv_tip"));
			
			// These colours are set once per inflated view. This relies on createView having
			// stored the context before the holder calls initView.
			convertView.findViewById(ResManager.getId("top_iv")).setBackground(context.getResources().getDrawable(ResManager.getColorId("public_chat_item_line")));
			ivBottomLine.setBackground(context.getResources().getDrawable(ResManager.getColorId("public_chat_item_line")));
			tvTime.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_time")));
		}

		@Override
		public void initValue(int positon) {
			// The view's own context is used here for resources, not the adapter field.
			Context context = tvTitle.getContext();
			AbsChatMessage chatMessage = (AbsChatMessage) getItem(positon);
			// The sender name and content are always set first. The branches below then override
			// the title for system, public and private messages, because recycled views keep the
			// previous values.
			tvTitle.setText(chatMessage.getSendUserName());
			tvContent.setChatContent(chatMessage.getText(),chatMessage.getRich());
			// The divider is hidden only on the last row, so the list ends without a trailing
			// line. The hongbao and tip layouts repeat this rule for their own dividers.
			ivBottomLine.setVisibility(positon == getCount()-1?View.GONE:View.VISIBLE);
			
			long mCurrentTime=chatMessage.getTime()/1000;
			// Builds HH:mm:ss from the message time in milliseconds, shifted by +8 hours and
			// wrapped to 0..23. For example, 3723000 ms is 3723 s, which gives hour (1+8)%24=9,
			// minute 2, second 3, so "09:02:03". Only the time of day is shown, never the date.
			tvTime.setText(new StringBuilder().append(String.format("%02d", ((mCurrentTime/3600)%24+8)%24)).append(":").append(String.format("%02d", (mCurrentTime%3600)/60)).append(":").append(String.format("%02d", (mCurrentTime%3600)%60)).toString());
			// Exactly one of the three layouts (normal, hongbao, tip) stays visible. Every branch
			// sets all three, because a recycled view may still show the last message's layout.
			if(chatMessage instanceof HongbaoMessage){
				//hongbao
				normalItemLy.setVisibility(View.GONE);
				tipItemLy.setVisibility(View.GONE);
				hongbaoItemLy.setVisibility(View.VISIBLE);
				String text = chatMessage.getRich();
				// The rich text must not be null for a hongbao item, because the
				// SpannableStringBuilder and lastIndexOf calls need a string.
				SpannableStringBuilder ssb = new SpannableStringBuilder(text);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#f05252"));
				// The span colours the text after the last space. If the text has no space,
				// lastIndexOf gives -1, so the span starts at 0 and the whole text turns red.
				int start = text.lastIndexOf(" ");
				ssb.setSpan(redSpan,start + 1, text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvHbMsg.setText(ssb);
				viewHBLine.setVisibility(positon == getCount()-1?View.GONE:View.VISIBLE);
				
			}else{
				normalItemLy.setVisibility(View.VISIBLE);
				hongbaoItemLy.setVisibility(View.GONE);
				/**普通聊天信息*/
				if(chatMessage instanceof TipMessage){
					normalItemLy.setVisibility(View.GONE);
					tipItemLy.setVisibility(View.VISIBLE);
					tipItemLy.findViewById(ResManager.getId("top_iv_ref_tip")).setBackground(context.getResources().getDrawable(ResManager.getColorId("public_chat_item_line")));
					tipItemLy.findViewById(ResManager.getId("item_hb_line_tip")).setBackground(context.getResources().getDrawable(ResManager.getColorId("public_chat_item_line")));
					
					String text = chatMessage.getRich();
					tvTipMsg.setText(text);
					tvTipMsg.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_tip_text")));
					tvTipMsg.setBackground(context.getResources().getDrawable(ResManager.getDrawableId("shape_tip_msg_bg")));
					viewTIPLine.setVisibility(positon == getCount()-1?View.GONE:View.VISIBLE);
					
				}else{
					/**正常信息*/
					normalItemLy.setVisibility(View.VISIBLE);
					tipItemLy.setVisibility(View.GONE);
					
					// The system-message title comes from a string resource id and replaces the
					// sender name.
					if(chatMessage instanceof SysMessage){
						tvTitle.setText(ResManager.getStringId("gs_chat_sys"));
						tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_tip")));
						ivTitle.setBackgroundResource(ResManager.getDrawableId("chat_sys_iv"));
						tvContent.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_sys_content")));
					}else if(chatMessage instanceof PublicMessage){
						tvTitle.setText(GenseeUtils.filterNickName(chatMessage.getSendUserName()));
						UserInfo userInfo = PlayerLive.getIns().getSelf();
						tvContent.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_content")));
						
						// A sender id of 0 gets the default icon and colour, without checking for
						// host or self.
						if(0 !=chatMessage.getSendUserId()){
							final boolean bHost = RoleType.isHost(chatMessage.getSenderRole());
							// When the local user is unknown (null), no message is treated as the
							// user's own.
							final boolean bSelf = userInfo != null && userInfo.getId() == chatMessage.getSendUserId();
							// The host-and-self check must come first. Otherwise the plain bHost
							// branch would catch it and the "me" title would not appear.
							if(bHost&&bSelf){
								ivTitle.setBackgroundResource(ResManager.getDrawableId("chat_host_iv"));
								tvTitle.setText(context.getResources().getString(ResManager.getStringId("gs_chat_me")));
								tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_tip")));
							}else if(bHost){
								// host
								ivTitle.setBackgroundResource(ResManager.getDrawableId("chat_host_iv"));
								tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_host_tip")));
							}else if(bSelf){
								// self
								tvTitle.setText(context.getResources().getString(ResManager.getStringId("gs_chat_me")));
								ivTitle.setBackgroundResource(ResManager.getDrawableId("chat_default_iv"));
								tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_tip")));
							}else{
								ivTitle.setBackgroundResource(ResManager.getDrawableId("chat_default_iv"));
								tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_host_tip")));
							}
						}else{
							ivTitle.setBackgroundResource(ResManager.getDrawableId("chat_default_iv"));
							tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_tip")));
						}
					}else if(chatMessage instanceof PrivateMessage){
						UserInfo userInfo = PlayerLive.getIns().getSelf();
						ivTitle.setBackgroundResource(ResManager.getDrawableId("chat_default_iv"));
						tvContent.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_content")));
						
						// The title reads "me to <receiver> say" when the local user sent the
						// message, and "<sender> to me say" otherwise. Each word ends with a
						// space.
						String sTitle = "";
						if(userInfo != null){
							if (chatMessage.getSendUserId() ==userInfo.getId())
							{
								//self -> someone
								sTitle = new StringBuilder().append(context.getResources().getString(ResManager.getStringId("gs_chat_me"))).append(" ").toString();
								sTitle = new StringBuilder().append(sTitle).append(context.getResources().getString(ResManager.getStringId("gs_chat_to"))).append(" ").toString();
								sTitle = new StringBuilder().append(sTitle).append(GenseeUtils.filterNickName(((PrivateMessage) chatMessage).getReceiveName())).append(" ").toString();
								sTitle = new StringBuilder().append(sTitle).append(context.getResources().getString(ResManager.getStringId("gs_chat_say"))).append(" ").toString();
							} else
							{
								//someone -> self
								sTitle = new StringBuilder().append(GenseeUtils.filterNickName(chatMessage.getSendUserName())).append(" ").toString();
								sTitle = new StringBuilder().append(sTitle).append(context.getResources().getString(ResManager.getStringId("gs_chat_to"))).append(" ").toString();
								sTitle = new StringBuilder().append(sTitle).append(context.getResources().getString(ResManager.getStringId("gs_chat_me"))).append(" ").toString();
								sTitle = new StringBuilder().append(sTitle).append(context.getResources().getString(ResManager.getStringId("gs_chat_say"))).append(" ").toString();
							}
							// The title is wrapped in <u> and shown through Html.fromHtml, so it
							// appears underlined.
							tvTitle.setText(Html.fromHtml(new StringBuilder().append("<u>").append(sTitle).append("</u>").toString()));
							tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_to_tip")));
						}else{
							GenseeLog.d("publicchatadapter", "privatemsg error = " + chatMessage);
						}
					}
				}
			}
		}
	}

}
