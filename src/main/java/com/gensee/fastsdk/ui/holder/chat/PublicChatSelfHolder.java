/*
 * Displays the public chat list and lets the user act on its rows. An item click resolves the
 * row's user through onChatItemClick and passes it to the registered listener to start a private
 * chat. A long click copies the row's text as plain text into a popup placed at the last touch
 * point, which onTouch records beforehand. refresh and loadMore ask MsgQueue on a ThreadPool
 * thread for the local user's messages, and refreshMsg packs delivered messages into a Message for
 * sendMessage.
 */
package com.gensee.fastsdk.ui.holder.chat;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.chat.impl.PublicChatAdapter;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.utils.ThreadPool;

import java.util.List;

public class PublicChatSelfHolder extends ChatHolder implements AdapterView.OnItemLongClickListener, View.OnTouchListener {

    /**
     * Stays null until setOnChatSelfHolderListener is called, and item clicks then only run
     * onChatItemClick.
     */
    private OnChatSelfHolderListener onChatSelfHolderListener;
    public PublicChatSelfHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    public void onClick(View v) {
    }

    public void setOnChatSelfHolderListener(OnChatSelfHolderListener onChatSelfHolderListener) {
        this.onChatSelfHolderListener = onChatSelfHolderListener;
    }


    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        findViewById(ResManager.getId("public_chat_view_root")).setBackground(getContext().getResources().getDrawable(ResManager.getColorId("chat_bg")));
        lvChat.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo userInfo = onChatItemClick(position, id);
                if(null != onChatSelfHolderListener){
                    onChatSelfHolderListener.privateToUser(userInfo);
                }
            }
        });
        lvChat.setOnItemLongClickListener(this);
        lvChat.setOnTouchListener(this);
        adapter = new PublicChatAdapter();
        lvChat.setAdapter(adapter);
    }

    /**
     * The Message carries flag as what, the list as obj and bLatest under the "LATEST" key, so
     * whatever handles it reads all three from one object.
     */
    public void refreshMsg(int flag, List<AbsChatMessage> datas, boolean bLatest) {
        Message msg = new Message();
        msg.obj = datas;

        msg.what = flag;

        Bundle bundle = new Bundle();
        bundle.putBoolean("LATEST", bLatest);
        msg.setData(bundle);
        sendMessage(msg);
    }

    @Override
    public void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfo self = PlayerLive.getIns().getSelf();
                // Uses -1 as the id when PlayerLive has no self user yet.
                MsgQueue.getIns().onSelfMessageFresh(self == null ? -1 : self.getId());
            }
        });
    }

    @Override
    public void show(boolean isShow) {
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // Only showing the view scrolls the list to the bottom, and hiding uses GONE so it takes
        // no layout space.
        if(isShow) {
            setLvBottom(true);
        }

    }

    @Override
    public void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfo self = PlayerLive.getIns().getSelf();
                MsgQueue.getIns().onSelfMessageLoadMore(self == null ? -1 : self.getId());
            }
        });
    }

    public interface OnChatSelfHolderListener {
        void privateToUser(UserInfo userInfo);

    }
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions are one ahead of adapter items, so list row 1 reads adapter item 0.
        AbsChatMessage absChatMessage = (AbsChatMessage) adapter.getItem(position - 1);
        String txt = absChatMessage.getText();

        if(TextUtils.isEmpty(txt)) {
            return true;
        }
        // Removes only one outer span pair, so "<span>hi</span>" becomes "hi" before Html.fromHtml
        // turns any remaining markup into plain text.
        if(txt.startsWith("<span>") && txt.endsWith("</span>")) {
            txt = txt.substring("<span>".length(), txt.length() - "</span>".length());
        }
        txt = Html.fromHtml(txt).toString();
        View anchorTv = view.findViewById(ResManager.getId("content_tv"));

        // nowRawX and nowRawY come from the last onTouch call, which happens before the long press
        // fires.
        showCopyPopupWindow(anchorTv, false, nowRawX, nowRawY, txt);
        return true;
    }

    private int nowRawX;
    private int nowRawY;


    public boolean onTouch(View v, MotionEvent event) {
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        // Returning false leaves the touch unconsumed, so the list still scrolls and raises its
        // click and long-click events.
        return false;
    }

    public void resetLvBottom(boolean bottom){
        setLvBottom(bottom);
    }

}
