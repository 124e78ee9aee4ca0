/*
 * Binds chat messages to the rows of a landscape chat list; each row is a single rich text view on
 * a background chosen from the message type. initValue derives a sender prefix (msgRole) and its
 * color, using RTLive to find the sender and the local user. It then renders the prefix and the
 * message in one of two ways: as colored spans when a public or private message's rich text equals
 * its plain text, otherwise as HTML font tags passed to setRichText. The context stored by
 * createView is read during binding, so a row must be inflated first.
 */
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
    /**
     * createView sets this and initValue reads it for string resources, so it holds the context of
     * the most recently inflated row.
     */
    private Context context;

    @Override
    protected View createView(Context context) {
        this.context = context;
        return LayoutInflater.from(context).inflate(ResManager.getLayoutId("gs_land_chat_item"), null);
    }

    @Override
    protected AbstractViewHolder createViewHolder(View convertView) {
        return new PureVideoChatViewHolder(convertView);
    }

    private class PureVideoChatViewHolder extends AbstractViewHolder {

        private View ly_msg_item;
        private MyTextViewEx tv_msg_content;

        public PureVideoChatViewHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void initView(View convertView) {
            ly_msg_item = convertView.findViewById(ResManager.getId("gs_ly_msg_item"));
            tv_msg_content = (MyTextViewEx) convertView.findViewById(ResManager.getId("gs_tv_msg_content"));
        }

        @Override
        public void initValue(int positon) {
            AbsChatMessage chatMessage = (AbsChatMessage) getItem(positon);
            String msgRole = "";
            String msg = "";
            String color = "";
            // Tip and system messages set only a background and leave msgRole empty, so they
            // always take the HTML path below with no prefix. Message types not listed here do the
            // same without even setting a background.
            if (chatMessage instanceof TipMessage) {
                ly_msg_item.setBackgroundResource(ResManager.getDrawableId("gs_pure_video_chat_item_bg"));
            } else if (chatMessage instanceof SysMessage) {
                ly_msg_item.setBackgroundResource(ResManager.getDrawableId("gs_pure_video_chat_item_red"));
            } else if (chatMessage instanceof PublicMessage) {
                // The sender name is passed through GenseeUtils.formatText with 12 before it is
                // used as the prefix.
                msgRole = GenseeUtils.formatText(chatMessage.getSendUserName(), 12);
                ly_msg_item.setBackgroundResource(ResManager.getDrawableId("gs_pure_video_chat_item_bg"));
                // The sender is looked up by id; if RTLive does not know it, the prefix stays the
                // formatted name and takes the "#229ff7" color.
                UserInfo sendUser = RTLive.getIns().getUserById(chatMessage.getSendUserId());
                UserInfo self = RTLive.getIns().getSelf();
                if (null != sendUser) {
                    boolean bHost = sendUser.IsHost();
                    boolean bSelf = false;
                    if (null != self && self.getId() == sendUser.getId()) {
                        bSelf = true;
                    }

                    // Only the local user's own messages get the "me" label and the "#ff9508"
                    // prefix color; all other known senders get "#229ff7".
                    if (bSelf) {
                        msgRole = context.getResources().getString(ResManager.getStringId("gs_chat_me"));
                        color = "#ff9508";
                    } else {
                        color = "#229ff7";
                    }
                } else {
                    color = "#229ff7";
                }
            } else if (chatMessage instanceof PrivateMessage) {
                UserInfo self = RTLive.getIns().getSelf();
                ly_msg_item.setBackgroundResource(ResManager.getDrawableId("gs_pure_video_chat_item_bg"));
                if (null != self) {
                    String sTitle = "";
                    UserInfo sendUser = RTLive.getIns().getUserById(chatMessage.getSendUserId());
                    // A sender missing from RTLive falls into the else branch, so its message is
                    // titled "<sender> to me say ".
                    if (null != sendUser && sendUser.getId() == self.getId()) {
                        sTitle = context.getResources().getString(ResManager.getStringId("gs_chat_me")) + " ";
                        sTitle += context.getResources().getString(ResManager.getStringId("gs_chat_to")) + " ";
                        sTitle += GenseeUtils.formatText(((PrivateMessage) chatMessage).getReceiveName(), 12) + " ";
                        sTitle += context.getResources().getString(ResManager.getStringId("gs_chat_say")) + " ";
                    } else {
                        sTitle = GenseeUtils.formatText(chatMessage.getSendUserName(), 12) + " ";
                        sTitle += context.getResources().getString(ResManager.getStringId("gs_chat_to")) + " ";
                        sTitle += context.getResources().getString(ResManager.getStringId("gs_chat_me")) + " ";
                        sTitle += context.getResources().getString(ResManager.getStringId("gs_chat_say")) + " ";
                    }
                    msgRole = sTitle;
                    color = "#229ff7";
                } else {
                    GenseeLog.d("RTLandChatAdapter", "privatemsg error = " + chatMessage);
                }
            }

            // msg is still empty at this point, so it always takes the message's rich text.
            if (TextUtils.isEmpty(msg)) {
                msg = chatMessage.getRich();
            }

            // The span path is used only for public and private messages whose rich text is
            // identical to their plain text.
            if ((chatMessage instanceof PrivateMessage
                    || chatMessage instanceof PublicMessage)
                    && msg.equals(chatMessage.getText())) {
                if ((msg.startsWith("<span>") && msg.endsWith("</span>"))
                        || (msg.startsWith("<SPAN>") && msg.endsWith("</SPAN>"))) {
                    // Strips a single outer span tag: 6 characters for "<span>" and 7 for
                    // "</span>". For example, "<span>hi</span>" becomes "hi".
                    msg = msg.substring(6, msg.length() - 7);
                }

                // With an empty role the text begins with a space. The white span below starts at
                // msgRole.length(), so it also covers the separating space.
                String chatText = msgRole + " " + msg;
                SpannableStringBuilder builder = new SpannableStringBuilder(chatText);
                if (!TextUtils.isEmpty(msgRole)) {//昵称颜色
                    ForegroundColorSpan colorSpanRole = new ForegroundColorSpan(Color.parseColor(color));
                    builder.setSpan(colorSpanRole,
                            0,
                            msgRole.length(),
                            0);
                }

                ForegroundColorSpan colorSpanMsg = new ForegroundColorSpan(tv_msg_content.getResources().getColor(ResManager.getColorId("gs_white")));
                builder.setSpan(colorSpanMsg,
                        msgRole.length(),
                        chatText.length(), 0);


                tv_msg_content.setText(builder);
                return;
            }

            // On the HTML path the prefix and its trailing space go inside a font tag with the
            // chosen color, and the message is wrapped in a white font tag.
            if (!TextUtils.isEmpty(msgRole)) {//昵称颜色
                msgRole = "<font color=\"" + color + "\">" + msgRole + " " + "</font>";
            }

            msg = "<font color=\"white\">" + msg + "</font>";
            tv_msg_content.setRichText(msgRole + msg);
        }
    }
}
