package com.gensee.fastsdk.ui.holder.chat.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.view.MyTextViewEx;

public class RTLandChatAdapter extends AbstractAdapter {
	private Context context;

	@Override
	protected View createView(Context context) {
		this.context = context;
		return LayoutInflater.from(context).inflate(ResManager.getLayoutId("gs_land_chat_item"), null);
	}

	@Override
	protected AbstractViewHolder createViewHolder(View view) {
		return new PureVideoChatViewHolder(view);
	}

	private class PureVideoChatViewHolder extends AbstractViewHolder {
		private View ly_msg_item;
		private MyTextViewEx tv_msg_content;

		public PureVideoChatViewHolder(View rootView) {
			super(rootView);
		}

		@Override
		public void initView(View rootView) {
			ly_msg_item = rootView.findViewById(ResManager.getId("gs_ly_msg_item"));
			tv_msg_content = (MyTextViewEx) rootView.findViewById(ResManager.getId("gs_tv_msg_content"));
		}

		@Override
		public void initValue(int positon) {
			// Assumes every item is an AbsChatMessage, since the cast fails otherwise.
			AbsChatMessage message = (AbsChatMessage) getItem(positon);
			String msgString = "";
			String msgRole = "";
			String color = "";
			if (message instanceof TipMessage) { // 提示
				ly_msg_item.setBackgroundResource(ResManager.getDrawableId("gs_pure_video_chat_item_bg"));
			} else if (message instanceof SysMessage) { // 系统
				ly_msg_item.setBackgroundResource(ResManager.getDrawableId("gs_pure_video_chat_item_red"));
			} else if (message instanceof PublicMessage) { // 公聊
				// Sender names are passed through formatText with 12 before being shown.
				msgRole = GenseeUtils.formatText(message.getSendUserName(), 12);
				ly_msg_item.setBackgroundResource(ResManager.getDrawableId("gs_pure_video_chat_item_bg"));
				// If the sender has left the room, the lookup returns null and the message falls
				// back to blue.
				UserInfo sender = RTLive.getIns().getUserById(message.getSendUserId());
				UserInfo self = RTLive.getIns().getSelf();
				if (sender != null) {
					sender.IsHost();
					boolean isSelf = false;
					if (self != null) {
						// The sender is matched to the current user by id. Your own messages are
						// labelled with gs_chat_me and coloured orange, while everyone else's are
						// blue.
						isSelf = (self != null && self.getId() == sender.getId());
					}
					if (isSelf) {
						msgRole = context.getResources().getString(ResManager.getStringId("gs_chat_me"));
						color = "#ff9508";
					} else {
						color = "#229ff7";
					}
				} else {
					color = "#229ff7";
				}
			} else if (message instanceof PrivateMessage) {// 私聊
				UserInfo self = RTLive.getIns().getSelf();
				ly_msg_item.setBackgroundResource(ResManager.getDrawableId("gs_pure_video_chat_item_bg"));
				// Without a self user the private title is left empty, and only the body is shown.
				if (self != null) {
					String sTitle = "";
					UserInfo sender = RTLive.getIns().getUserById(message.getSendUserId());
					// The title reads "me to name say" when you are the sender, and "name to me
					// say" otherwise.
					if (sender != null && sender.getId() == self.getId()) {
						sTitle = context.getResources().getString(ResManager.getStringId("gs_chat_me")) + " ";
						sTitle = sTitle + context.getResources().getString(ResManager.getStringId("gs_chat_to")) + " ";
						sTitle = sTitle + GenseeUtils.formatText(message.getSendUserName(), 12) + " ";
						sTitle = sTitle + context.getResources().getString(ResManager.getStringId("gs_chat_say")) + " ";
					} else {
						sTitle = GenseeUtils.formatText(message.getSendUserName(), 12) + " ";
						sTitle = sTitle + context.getResources().getString(ResManager.getStringId("gs_chat_to")) + " ";
						sTitle = sTitle + context.getResources().getString(ResManager.getStringId("gs_chat_me")) + " ";
						sTitle = sTitle + context.getResources().getString(ResManager.getStringId("gs_chat_say")) + " ";
					}
					msgRole = sTitle;
					color = "#229ff7";
				} else {
					GenseeLog.d("RTLandChatAdapter", "privatemsg error = " + message);
				}

			}
			// msgString is always empty here, so the text comes from getRich().
			if (TextUtils.isEmpty(msgString)) {
				msgString = message.getRich();
			}

			// This plain-span path runs only when the rich text equals the plain text. Anything
			// else is rendered as HTML through setRichText.
			if ((message instanceof PrivateMessage || message instanceof PublicMessage) && msgString.equals(message.getText())) {
				// Strips one wrapping span tag in either case: 6 characters for the opening tag
				// and 7 for the closing one.
				if (msgString.startsWith("<span>") && msgString.endsWith("</span>") || msgString.startsWith("<SPAN>") && msgString.endsWith("</SPAN>")) {
					msgString = msgString.substring(6, msgString.length() - 7);
				}
				String data = msgRole + " " + msgString;
				SpannableStringBuilder styledText = new SpannableStringBuilder(data);
				// The role colour covers only the role text, while the rest of the line, including
				// the separator space, is white.
				if (!TextUtils.isEmpty(msgRole)) {
					ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(color));
					styledText.setSpan(span, 0, msgRole.length(), 0);
				}

				ForegroundColorSpan chatContentSpan = new ForegroundColorSpan(tv_msg_content.getResources().getColor(ResManager.getColorId("gs_white")));
				styledText.setSpan(chatContentSpan, msgRole.length(), data.length(),
						0);
				tv_msg_content.setText(styledText);
			} else {
				// On the HTML path the role is wrapped in a font tag with its colour, and the
				// trailing space sits inside the tag.
				if (!TextUtils.isEmpty(msgRole)) {
					msgRole = "<font color=\"" + color + "\">" + msgRole + " " + "</font>";
				}

				String data = "<font color=\"white\">" + msgString + "</font>";
				tv_msg_content.setRichText(msgRole + data);

			}

		}
	}

}
