/*
 * Binds chat messages to the rows of a public chat list. The adapter inflates one row layout that
 * holds three alternative sub-layouts: normal, hongbao and tip. The view holder looks up their
 * child views once in initView and fills them for each position in initValue. initValue chooses
 * the sub-layout from the message's runtime type and hides the other two, because rows are reused
 * and a layout left visible by an earlier message would otherwise show through. For public and
 * private messages, the title text, icon and colors depend on whether the sender is a host and
 * whether it is the local user that PlayerLive reports. initView reads the context stored by
 * createView, so a row must be inflated before its holder is initialised.
 */
package com.gensee.fastsdk.ui.holder.chat.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
    /**
     * createView sets this and each holder's initView reads it, so it holds the context of the
     * most recently inflated row. It stays null until the first row is created.
     */
    private Context context;

    @Override
    protected View createView(Context context) {
        this.context = context;
        // Inflated with a null parent, so the layout params of the XML root are not resolved
        // against a list parent.
        return LayoutInflater.from(context).inflate(ResManager.getLayoutId("public_chat_item"), null);
    }

    @Override
    protected AbstractViewHolder createViewHolder(View convertView) {
        return new PublicChatViewHolder(convertView);
    }

    protected class PublicChatViewHolder extends AbstractViewHolder {

        protected ImageView ivTitle;
        protected TextView tvTitle;
        protected ImageView ivBottomLine;
        protected MyTextViewEx tvContent;
        protected TextView tvTime;

        protected View normalItemLy;
        protected View hongbaoItemLy;
        protected TextView tvHbMsg;
        protected ImageView viewHBLine;

        protected TextView tvTipMsg;
        protected View tipItemLy;
        protected ImageView viewTIPLine;

        public PublicChatViewHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void initView(View convertView) {
            ivTitle = (ImageView) convertView.findViewById(ResManager.getId("item_tip_iv"));
            tvTitle = (TextView) convertView.findViewById(ResManager.getId("title_tv"));
            tvTime = (TextView) convertView.findViewById(ResManager.getId("time_tv"));
            tvContent = (MyTextViewEx) convertView.findViewById(ResManager.getId("content_tv"));
            ivBottomLine = (ImageView) convertView.findViewById(ResManager.getId("bottom_line_iv"));

            viewHBLine = (ImageView) convertView.findViewById(ResManager.getId("item_hb_line"));
            viewTIPLine = (ImageView) convertView.findViewById(ResManager.getId("item_hb_line_tip"));

            normalItemLy = convertView.findViewById(ResManager.getId("public_chat_item_normal"));
            hongbaoItemLy = convertView.findViewById(ResManager.getId("public_chat_item_hongbao"));
            tvHbMsg = (TextView) convertView.findViewById(ResManager.getId("hb_msg_tv"));

            tipItemLy = convertView.findViewById(ResManager.getId("public_chat_item_tip"));
            tvTipMsg = (TextView) convertView.findViewById(ResManager.getId("hb_msg_tv_tip"));

            View topView = convertView.findViewById(ResManager.getId("top_iv"));
            // A color resource id is passed to getDrawable, which returns a ColorDrawable for it;
            // this gives the divider lines a solid color.
            topView.setBackground(context.getResources().getDrawable(ResManager.getColorId("public_chat_item_line")));

            ivBottomLine.setBackground(context.getResources().getDrawable(ResManager.getColorId("public_chat_item_line")));

            tvTime.setTextColor(context.getResources().getColor(ResManager.getColorId("qa_item_time")));
        }

        @Override
        public void initValue(int positon) {
            // This local shadows the adapter field, so the resources below come from the row's own
            // view rather than from whichever context was stored last.
            Context context = tvTitle.getContext();
            AbsChatMessage chatMessage = (AbsChatMessage) getItem(positon);
            // Default title only; the system, public and private branches below overwrite it with
            // a resource string, a filtered nickname or a composed phrase.
            tvTitle.setText(chatMessage.getSendUserName());

            tvContent.setChatContent(chatMessage.getText(), chatMessage.getRich());
            // The bottom divider is hidden only on the last row. For example, with 5 items only
            // position 4 has no line.
            ivBottomLine.setVisibility(positon == getCount() - 1 ? View.GONE : View.VISIBLE);

            //时间
            long msgSeconds = chatMessage.getTime() / 1000;
            // getTime() is treated as milliseconds and split into hour, minute and second of the
            // day, with the hour shifted by eight and wrapped at 24. For example, 72065 seconds
            // gives (20 + 8) % 24 = 4, minute 1 and second 5, shown as "04:01:05".
            tvTime.setText(String.format("%02d", (msgSeconds / 3600 % 24 + 8) % 24) + ":" + String.format("%02d", (msgSeconds % 3600) / 60) + ":" + String.format("%02d", msgSeconds % 3600 % 60));


            if (chatMessage instanceof HongbaoMessage) {
                normalItemLy.setVisibility(View.GONE);
                tipItemLy.setVisibility(View.GONE);
                hongbaoItemLy.setVisibility(View.VISIBLE);
                String text = chatMessage.getRich();

                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#f05252"));
                // Only the part after the last space is colored. For "abc 5" the span covers index
                // 4 to 5; with no space, lastIndexOf returns -1, start becomes 0 and the whole
                // text is colored.
                int start = text.lastIndexOf(" ") + 1;
                ssb.setSpan(colorSpan, start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvHbMsg.setText(ssb);
                viewHBLine.setVisibility(positon == getCount() - 1 ? View.GONE : View.VISIBLE);
                // The hongbao row does not need the title, icon or color logic below, so binding
                // stops here.
                return;
            } else {
                // These visibility resets are needed because a recycled row may still show the
                // hongbao layout from its previous message.
                normalItemLy.setVisibility(View.VISIBLE);
                hongbaoItemLy.setVisibility(View.GONE);
                if (chatMessage instanceof TipMessage) {
                    normalItemLy.setVisibility(View.GONE);
                    tipItemLy.setVisibility(View.VISIBLE);
                    // The tip layout's divider backgrounds are set again on every bind, not once
                    // in initView.
                    tipItemLy.findViewById(ResManager.getId("top_iv_ref_tip")).setBackground(context.getResources().getDrawable(ResManager.getColorId("public_chat_item_line")));
                    tipItemLy.findViewById(ResManager.getId("item_hb_line_tip")).setBackground(context.getResources().getDrawable(ResManager.getColorId("public_chat_item_line")));

                    String text = chatMessage.getRich();
                    tvTipMsg.setText(text);
                    tvTipMsg.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_tip_text")));
                    tvTipMsg.setBackground(context.getResources().getDrawable(ResManager.getDrawableId("shape_tip_msg_bg")));
                    viewTIPLine.setVisibility(positon == getCount() - 1 ? View.GONE : View.VISIBLE);
                } else {
                    normalItemLy.setVisibility(View.VISIBLE);
                    tipItemLy.setVisibility(View.GONE);

                    if (chatMessage instanceof SysMessage) {
                        // The int overload of setText resolves the string resource itself.
                        tvTitle.setText(ResManager.getStringId("gs_chat_sys"));
                        tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_tip")));
                        ivTitle.setBackgroundResource(ResManager.getDrawableId("chat_sys_iv"));
                        tvContent.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_sys_content")));
                    } else if (chatMessage instanceof PublicMessage) {
                        tvTitle.setText(GenseeUtils.filterNickName(chatMessage.getSendUserName()));
                        // self may be null; in that case bSelf below stays false and the message
                        // is styled as coming from another user.
                        UserInfo self = PlayerLive.getIns().getSelf();
                        tvContent.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_content")));

                        // A sender id of 0 skips the role checks and always gets the default icon
                        // and default tip color.
                        if (0 != chatMessage.getSendUserId()) {
                            // Host and self combine into four cases. Host and self gets the host
                            // icon, the "me" label and the default tip color. Host alone gets the
                            // host icon and the host tip color. Self alone gets the default icon,
                            // "me" and the default tip color. Anyone else gets the default icon
                            // and the host tip color.
                            boolean bHost = RoleType.isHost(chatMessage.getSenderRole());
                            boolean bSelf = false;
                            if (null != self && self.getId() == chatMessage.getSendUserId()) {
                                bSelf = true;
                            }

                            // 双 主持人和自己
                            if (bHost && bSelf) {
                                ivTitle.setBackgroundResource(ResManager.getDrawableId("chat_host_iv"));
                                tvTitle.setText(context.getResources().getString(ResManager.getStringId("gs_chat_me")));
                                tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_tip")));
                            } else if (bHost) {
                                ivTitle.setBackgroundResource(ResManager.getDrawableId("chat_host_iv"));
                                tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_host_tip")));
                            } else if (bSelf) {
                                tvTitle.setText(context.getResources().getString(ResManager.getStringId("gs_chat_me")));
                                ivTitle.setBackgroundResource(ResManager.getDrawableId("chat_default_iv"));
                                tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_tip")));
                            } else {
                                ivTitle.setBackgroundResource(ResManager.getDrawableId("chat_default_iv"));
                                tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_host_tip")));
                            }
                        } else {
                            ivTitle.setBackgroundResource(ResManager.getDrawableId("chat_default_iv"));
                            tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_tip")));
                        }
                    } else if (chatMessage instanceof PrivateMessage) {
                        UserInfo self = PlayerLive.getIns().getSelf();
                        ivTitle.setBackgroundResource(ResManager.getDrawableId("chat_default_iv"));
                        tvContent.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_content")));
                        if (null != self) {
                            // The title is built as "me to <receiver> say " when the local user
                            // sent the message, otherwise as "<sender> to me say ", with each word
                            // taken from a string resource.
                            String sTitle = "";
                            if (chatMessage.getSendUserId() == self.getId()) {
                                sTitle = context.getResources().getString(ResManager.getStringId("gs_chat_me")) + " ";
                                sTitle += context.getResources().getString(ResManager.getStringId("gs_chat_to")) + " ";
                                sTitle += GenseeUtils.filterNickName(((PrivateMessage) chatMessage).getReceiveName()) + " ";
                                sTitle += context.getResources().getString(ResManager.getStringId("gs_chat_say")) + " ";
                            } else {
                                sTitle = GenseeUtils.filterNickName(chatMessage.getSendUserName()) + " ";
                                sTitle += context.getResources().getString(ResManager.getStringId("gs_chat_to")) + " ";
                                sTitle += context.getResources().getString(ResManager.getStringId("gs_chat_me")) + " ";
                                sTitle += context.getResources().getString(ResManager.getStringId("gs_chat_say")) + " ";
                            }
                            // Wrapping the text in a u tag and passing it through Html.fromHtml
                            // underlines the whole title.
                            tvTitle.setText(Html.fromHtml("<u>" + sTitle + "</u>"));
                            tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_to_tip")));
                        } else {
                            // Without a local user the title keeps the sender name set at the
                            // start of initValue and only a debug line is logged.
                            GenseeLog.d("publicchatadapter", "privatemsg error = " + chatMessage);
                        }
                    }
                }
            }
        }
    }
}
