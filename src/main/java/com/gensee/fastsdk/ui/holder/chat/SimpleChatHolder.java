/*
 * Shows the room's public chat as a list over the camera preview. The message queue delivers
 * refreshed, pulled and loaded pages through the listener callbacks below. Each page is wrapped in
 * a Message and passed to the holder's sendMessage, so the list is updated where the base class
 * handles messages. Pull and load requests run on the thread pool, and their results return
 * through the same callbacks. This holder keeps no separate list of my own messages.
 */
package com.gensee.fastsdk.ui.holder.chat;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.fastsdk.ui.holder.chat.impl.RTLandChatAdapter;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.utils.ThreadPool;

import java.util.List;

/**
 * Public chat of the publishing room shown over the camera preview; the messages come from the
 * message queue the chat implementation fills.
 */
public class SimpleChatHolder extends ChatHolder implements MsgQueue.OnPublicChatHolderListener {

    public SimpleChatHolder(View rootView, Object chatImpl) {
        super(rootView, chatImpl);
        // Registers on the shared queue singleton, so the queue reports to the most recently built
        // holder.
        MsgQueue.getIns().setOnPublicChatHolderListener(this);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        // Installs this holder's own adapter in place of whatever the base class set up, before it
        // is attached to the list.
        adapter = new RTLandChatAdapter();
        lvChat.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
    }

    public ListView getLvChat() {
        return lvChat;
    }

    /**
     * The three public callbacks differ only in the code passed here: 10000 for refresh, 10002 for
     * pull and 10003 for load. The "LATEST" flag travels in the Bundle, next to the message list
     * in obj.
     */
    private void refreshMsg(int what, List<AbsChatMessage> msgs, boolean bLatest) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = msgs;
        Bundle bundle = new Bundle();
        bundle.putBoolean("LATEST", bLatest);
        msg.setData(bundle);
        sendMessage(msg);
    }

    @Override
    public void refreshMsg(List<AbsChatMessage> msgs, boolean bLatest) {
        refreshMsg(10000, msgs, bLatest);
    }

    @Override
    public void onPullMsg(List<AbsChatMessage> msgs, boolean bLatest) {
        refreshMsg(10002, msgs, bLatest);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> msgs, boolean bLatest) {
        refreshMsg(10003, msgs, bLatest);
    }

    /**
     * The self-message callbacks and the new-message count do nothing, because this holder shows
     * only the public list.
     */
    @Override
    public void refreshSelfMsg(List<AbsChatMessage> msgs, boolean bLatest) {
    }

    @Override
    public void onPullSelfMsg(List<AbsChatMessage> msgs, boolean bLatest) {
    }

    @Override
    public void onLoadSelfMsg(List<AbsChatMessage> msgs, boolean bLatest) {
    }

    @Override
    public void onNewMsgCount(int newMsgCount) {
    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    @Override
    public boolean isSelfLvBottom() {
        // There is no self list, so the queue is always told it is not at the bottom.
        return false;
    }

    @Override
    protected void refresh() {
        // The queue work runs off the calling thread; its result comes back through onPullMsg and
        // onLoadMsg.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MsgQueue.getIns().onMessageFresh();
            }
        });
    }

    @Override
    protected void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MsgQueue.getIns().onMessageLoadMore();
            }
        });
    }
}
