/*
 * Runs the one-to-one chat panel of a live session, on top of the shared ChatHolder list.
 * setToUser opens the panel for a partner: it switches the bottom input to private mode, registers
 * for join/leave events and asks MsgQueue on the thread pool for the latest history with that
 * partner. Results come back through refreshMsg, onPullMsg and onLoadMsg as handler messages
 * tagged with an OWNERID, and onMessage lets through only those for the current partner. Sending,
 * refresh and load-more query MsgQueue in the same way, and close undoes what setToUser set up. A
 * long press opens a copy popup at the last touch point.
 */
package com.gensee.fastsdk.ui.holder.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.InputBottomHolder;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.utils.ThreadPool;
import com.gensee.view.MyTextViewEx;

import java.util.ArrayList;
import java.util.List;

public class PrivateChatHolder extends ChatHolder implements InputBottomHolder.OnPrivateChatBottomListener,
        MsgQueue.OnPrivateChatHolderListener, PlayerLive.OnUserJoinLeaveListener, AdapterView.OnItemLongClickListener,
        View.OnTouchListener {
    /**
     * Close button of the panel; onClick compares view ids against it to call close.
     */
    private ImageView ivClose;
    /**
     * Panel container, made visible by setToUser and hidden by close.
     */
    private LinearLayout lyToChat;

    private TextView tvTitle;
    /**
     * Current private partner; null means no conversation is open, and onMessage, sendPrivateMsg,
     * the title methods and getToUserId all check it.
     */
    private UserInfo toUser;

    /**
     * Registers this holder as the bottom bar's private-chat listener so typed private messages
     * arrive in sendPrivateMsg; passing null only clears the reference.
     */
    public void setInputBottomHolder(InputBottomHolder holder) {
        this.mInputBottomHolder = holder;
        if (mInputBottomHolder != null)
            mInputBottomHolder.setOnPrivateChatBottomListener(this);
    }

    private InputBottomHolder mInputBottomHolder;

    public PrivateChatHolder(View root, Object object) {
        super(root, object);

        // Registers with the MsgQueue singleton at construction, so history replies can reach this
        // holder before any partner is chosen.
        MsgQueue.getIns().setOnPrivateChatHolderListener(this);
    }

    @Override
    public void onMessage(int msgWhat, Object obj, Bundle bundle) {
        // Bundle.getLong returns 0 when the key is absent, so a message without OWNERID matches no
        // real partner id and is dropped.
        long toUserId = bundle.getLong("OWNERID");

        // With no partner open, or a message tagged -1 (no partner when the query was made),
        // nothing is shown.
        if (toUser == null || toUserId == -1) {
            return;
        }

        // Only messages whose owner id equals the open partner reach the base handler; replies for
        // a partner that was closed or replaced are discarded.
        if (toUser.getId() == toUserId) {
            super.onMessage(msgWhat, obj, bundle);
        }
    }

    @Override
    protected void initData(Object object) {
    }

    @Override
    protected void initComp(Object object) {
        super.initComp(object);

        // Replaces whatever adapter the base class set up with the private-chat adapter before any
        // data arrives.
        adapter = new PrivateChatAdapter();
        lvChat.setAdapter(adapter);
        // The touch listener records coordinates that the long-click handler later uses to place
        // the copy popup.
        lvChat.setOnItemLongClickListener(this);
        lvChat.setOnTouchListener(this);

        tvTitle = (TextView) findViewById(ResManager.getId("private_chat_to_title_tv"));
        ivClose = (ImageView) findViewById(ResManager.getId("private_chat_close"));
        ivClose.setOnClickListener(this);
        lyToChat = (LinearLayout) findViewById(ResManager.getId("private_chat_ly"));
        lyToChat.setBackground(getContext().getResources().getDrawable(ResManager.getColorId("private_chat_bg")));
        findViewById(ResManager.getId("private_chat_line")).setBackground(getContext()
                .getResources().getDrawable(ResManager.getColorId("private_chat_title_sep")));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResManager.getId("private_chat_close")) {
            close();
        }
    }

    /**
     * Returns the bottom bar to selection 0 and the chat's current mode, hides the panel, clears
     * MsgQueue's partner list, stops leave notifications and drops toUser. Any MsgQueue reply
     * still on its way is then rejected by onMessage.
     */
    private void close() {
        if (mInputBottomHolder != null) {
            mInputBottomHolder.setCurSelectIndex(0);
            if (null != chatImpl) {
                mInputBottomHolder.onChatMode(chatImpl.getChatMode());
            }
        }

        if (lyToChat != null) {
            lyToChat.setVisibility(View.GONE);
        }

        MsgQueue.getIns().resetToUserList();
        PlayerLive.getIns().setOnUserLeaveListener(null);
        toUser = null;
        if (mInputBottomHolder != null) {
            mInputBottomHolder.showChatEdt();
        }
    }

    @Override
    public void sendPrivateMsg(String text, String richText) {
        // The message goes out only when a partner is set, but the refresh below runs either way.
        if (null != chatImpl && toUser != null)
            chatImpl.sendPrivateMsg(text, richText, toUser);

        // If the list is scrolled up or MsgQueue holds no latest page, the list is forced back to
        // the bottom and the latest page is reloaded so the sent message becomes visible.
        if (!getLvBottom() || !MsgQueue.getIns().isPrivateLatest()) {
            setLvBottom(true);
            final UserInfo self = PlayerLive.getIns().getSelf();
            final UserInfo to = toUser;
            if (self != null && to != null)
                ThreadPool.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        // The partner is taken when the message is sent, as close() on the UI
                        // thread may clear toUser before this task runs.
                        MsgQueue.getIns().getPrivateLatestMsg(self.getId(), to.getId());
                    }
                });
        }
    }

    /**
     * A null user is ignored, leaving the current state as it is.
     */
    public void setToUser(final UserInfo user) {
        if (user == null) {
            return;
        }

        if (mInputBottomHolder != null) {
            // Selection 1 of the bottom bar is the private-chat mode, the counterpart of the 0
            // that close restores.
            mInputBottomHolder.setCurSelectIndex(1);
            if (null != chatImpl) {
                mInputBottomHolder.onChatMode(chatImpl.getChatMode());
            }
        }
        PlayerLive.getIns().setOnUserLeaveListener(this);
        toUser = user;
        lyToChat.setVisibility(View.VISIBLE);

        if (tvTitle != null && toUser != null) {
            onlineTitle();
        }

        // Empties the list at once so the previous partner's messages do not stay on screen while
        // the new history loads.
        notifyData(new ArrayList<AbsChatMessage>());
        setLvBottom(true);
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                UserInfo self = PlayerLive.getIns().getSelf();
                // The toUser check skips the query if close ran first, but the id comes from the
                // captured user, so a partner replaced in between still gets this user's history
                // queried; onMessage then filters by owner id.
                if (self != null && toUser != null)
                    MsgQueue.getIns().getPrivateLatestMsg(self.getId(), user.getId());
            }
        });
    }

    /**
     * Adapter whose rows each hold both a sent-by-me layout and a from-partner layout, and show
     * one of them per message.
     */
    private class PrivateChatAdapter extends AbstractAdapter {
        protected View createView(Context cx) {
            return LayoutInflater.from(PrivateChatHolder.this.getContext()).inflate(ResManager.getLayoutId("private_chat_item_layout"), null);
        }

        protected AbstractViewHolder createViewHolder(View view) {
            return new PrivateChatViewHolder(view);
        }

        private class PrivateChatViewHolder extends AbstractViewHolder {

            private LinearLayout lyChatTo;

            private TextView tvChatToName;
            private TextView tvChatToTime;
            private MyTextViewEx tvChatToContent;

            private LinearLayout lyChatMe;

            private TextView tvChatMeName;
            private TextView tvChatMeTime;
            private MyTextViewEx tvChatMeContent;

            public PrivateChatViewHolder(View itemView) {
                super(itemView);
            }

            public void initView(View view) {
                lyChatTo = (LinearLayout) view.findViewById(ResManager.getId("private_chat_to_lay"));
                tvChatToName = (TextView) view.findViewById(ResManager.getId("privat_chat_to_name_tv"));
                tvChatToName.setTextColor(PrivateChatHolder.this.getContext().getResources().getColor(ResManager.getColorId("private_time")));
                tvChatToTime = (TextView) view.findViewById(ResManager.getId("private_chat_to_time_tv"));
                tvChatToTime.setTextColor(PrivateChatHolder.this.getContext().getResources().getColor(ResManager.getColorId("private_time")));
                tvChatToContent = (MyTextViewEx) view.findViewById(ResManager.getId("private_chat_to_content_tv"));
                tvChatToContent.setTextColor(PrivateChatHolder.this.getContext().getResources().getColor(ResManager.getColorId("private_content")));

                lyChatMe = (LinearLayout) view.findViewById(ResManager.getId("private_chat_me_lay"));
                tvChatMeName = (TextView) view.findViewById(ResManager.getId("privat_chat_me_name_tv"));
                tvChatMeName.setTextColor(PrivateChatHolder.this.getContext().getResources().getColor(ResManager.getColorId("private_time")));
                tvChatMeTime = (TextView) view.findViewById(ResManager.getId("private_chat_me_time_tv"));
                tvChatMeTime.setTextColor(PrivateChatHolder.this.getContext().getResources().getColor(ResManager.getColorId("private_time")));
                tvChatMeContent = (MyTextViewEx) view.findViewById(ResManager.getId("private_chat_me_content_tv"));

                view.findViewById(ResManager.getId("private_item_title_iv")).
                        setBackground(PrivateChatHolder.this.getContext().getResources().getDrawable(ResManager.getDrawableId("private_gray")));
                view.findViewById(ResManager.getId("private_chat_to_content_ly")).
                        setBackground(PrivateChatHolder.this.getContext().getResources().getDrawable(ResManager.getDrawableId("privat_me_bg")));

                ((TextView) view.findViewById(ResManager.getId("private_chat_me_content_tv"))).setTextColor((PrivateChatHolder.this.getContext().getResources().getColor(ResManager.getColorId("private_me_content"))));


            }

            /**
             * Items are cast to PrivateMessage, so the list must hold only private messages.
             */
            public void initValue(int position) {
                PrivateMessage chatMsg = (PrivateMessage) getItem(position);
                // getTime is taken as milliseconds and turned into seconds. Worked example:
                // curTime 3661 gives hour (1 + 8) % 24 = 9, minute 61 / 60 = 1, second 1, so
                // "09:01:01".
                long curTime = chatMsg.getTime()/1000;
                // time of day as HH:mm:ss, shifted to UTC+8
                String sTime = new StringBuilder(String.format("%02d", (curTime / 3600 % 24 + 8) % 24)).append(":").append(String.format("%02d",
                        curTime % 3600 / 60)).append(":").append(String.format("%02d", curTime % 3600 % 60)).toString();
                UserInfo self = PlayerLive.getIns().getSelf();
                // The row can only tell which side a message belongs to when the local user is
                // known; otherwise the row's views are left as they were.
                if (self != null) {
                    if (self.getId() == chatMsg.getSendUserId()) {
                        lyChatMe.setVisibility(View.VISIBLE);
                        lyChatTo.setVisibility(View.GONE);

                        tvChatMeName.setText(ResManager.getStringId("gs_chat_me"));
                        tvChatMeTime.setText(sTime);
                        tvChatMeContent.setChatContent(chatMsg.getText(), chatMsg.getRich());
                    } else {
                        lyChatMe.setVisibility(View.GONE);
                        lyChatTo.setVisibility(View.VISIBLE);

                        tvChatToName.setText(GenseeUtils.filterNickName(chatMsg.getSendUserName()));
                        tvChatToTime.setText(sTime);
                        tvChatToContent.setChatContent(chatMsg.getText(), chatMsg.getRich());
                    }
                }
            }
        }
    }

    /**
     * Reports to the base class whether the list is pinned to its bottom row.
     */
    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    /**
     * refreshMsg, onPullMsg and onLoadMsg differ only in the what code (30000, 30002, 30003) that
     * they hand to the base handler.
     */
    public void refreshMsg(List<AbsChatMessage> chatMsgs, boolean bLatest, long toUserId) {
        refreshMsg(30000, chatMsgs, bLatest, toUserId);

    }

    public void onPullMsg(List<AbsChatMessage> chatMsgs, boolean bLatest, long toUserId) {
        refreshMsg(30002, chatMsgs, bLatest, toUserId);

    }

    public void onLoadMsg(List<AbsChatMessage> chatMsgs, boolean bLatest, long toUserId) {
        refreshMsg(30003, chatMsgs, bLatest, toUserId);
    }

    /**
     * Packs the list together with the LATEST flag and the partner id into a Message, and sends it
     * through the holder's handler. onMessage reads OWNERID back from this Bundle.
     */
    private void refreshMsg(int what, List<AbsChatMessage> chatMsgs, boolean bLatest, long toUserId) {
        Message msg = new Message();
        msg.obj = chatMsgs;
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putBoolean("LATEST", bLatest);
        bundle.putLong("OWNERID", toUserId);
        msg.setData(bundle);
        sendMessage(msg);
    }

    @Override
    public void refresh() {
        // Ids are read on the worker thread when it runs, and -1 stands for a missing partner or
        // self; the reply arrives later through the callbacks above, not as a return value.
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                long toUserId = null == toUser ? -1 : toUser.getId();
                UserInfo self = PlayerLive.getIns().getSelf();
                long ownerId = self == null ? -1 : self.getId();
                MsgQueue.getIns().onPrivateMessageFresh(ownerId, toUserId);
            }
        });

    }

    @Override
    public void loadMore() {
        // Works like refresh but asks MsgQueue for older messages; the same -1 rule applies to
        // missing ids.
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                long toUserId = null == toUser ? -1 : toUser.getId();
                UserInfo self = PlayerLive.getIns().getSelf();
                long ownerId = self == null ? -1 : self.getId();
                MsgQueue.getIns().onPrivateMessageLoadMore(ownerId, toUserId);
            }
        });

    }


    @Override
    public void onUserLeave(UserInfo userInfo) {
        // Leave events for anyone other than the open partner are ignored.
        if (toUser == null || toUser.getId() != userInfo.getId()) {
            return;
        }

        // post moves the title change onto the view's thread, and toUser is checked again because
        // close may run before the posted task does.
        post(new Runnable() {

            @Override
            public void run() {
                if (tvTitle != null && toUser != null) {
                    offlineTitle();
                }
            }
        });
    }

    @Override
    public void onUserJoin(UserInfo userInfo) {
        // Mirrors onUserLeave; onlineTitle checks toUser itself, so a close before the post runs
        // leaves the title alone.
        if (toUser == null || toUser.getId() != userInfo.getId()) {
            return;
        }

        post(new Runnable() {

            @Override
            public void run() {
                onlineTitle();
            }
        });
    }


    /**
     * Offline title: the filtered nickname followed by the user_offline string, in the offline
     * colour and size.
     */
    private void offlineTitle() {
        if (tvTitle != null && toUser != null) {
            String sTitle = GenseeUtils.filterNickName(toUser.getName())
                    + getContext().getResources().getString(ResManager.getStringId("user_offline"));
            tvTitle.setText(sTitle);
            tvTitle.setTextColor(getContext().getResources().getColor(ResManager.getColorId("private_chat_offline_title")));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("private_chat_title_offline_text")));
        }
    }

    private void onlineTitle() {
        if (tvTitle != null && toUser != null) {
            // chat_to_user_tip is used as a format pattern with the filtered nickname as its
            // argument.
            String sTitle = String.format(getString(ResManager.getStringId("chat_to_user_tip")), GenseeUtils.filterNickName(toUser.getName()));
            tvTitle.setText(sTitle);
            tvTitle.setTextColor(getContext().getResources().getColor(ResManager.getColorId("private_chat_title")));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("private_chat_title_text")));
        }
    }

    /**
     * Returns -1 with no open partner, the same marker refresh and loadMore send to MsgQueue.
     */
    @Override
    public long getToUserId() {
        if (toUser != null)
            return toUser.getId();
        else
            return -1;
    }

    /**
     * Raw screen coordinates of the latest touch on the list, set by onTouch and used to place the
     * copy popup.
     */
    private int nowRawX;
    private int nowRawY;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 maps the list position to the adapter index, which assumes one row comes
        // before the first message.
        PrivateMessage privateMessage = (PrivateMessage) adapter.getItem(position - 1);
        String pureText = privateMessage.getText();
        if (TextUtils.isEmpty(pureText))
            return false;
        // Html.fromHtml turns the stored text into plain text before copying.
        pureText = Html.fromHtml(pureText).toString();
        // strip a surrounding <span>...</span> wrapper
        if (pureText.startsWith("<span>") && pureText.endsWith("</span>")) {
            // 6 and 7 are the lengths of "<span>" and "</span>".
            pureText = pureText.substring(6, pureText.length() - 7);
        }
        View anchor = null;
        UserInfo self = PlayerLive.getIns().getSelf();
        if (self == null)
            return false;
        // The popup is anchored to the content view of whichever side of the row is showing for
        // this message.
        if (self.getId() == privateMessage.getSendUserId())
            anchor = view.findViewById(ResManager.getId("private_chat_me_content_tv"));
        else
            anchor = view.findViewById(ResManager.getId("private_chat_to_content_tv"));
        showCopyPopupWindow(anchor, false, nowRawX, nowRawY, pureText);
        // Returning false means the long click is not marked as consumed.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Records every touch position and returns false, so the list still handles scrolling and
        // long clicks itself.
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        return false;
    }
}
