/*
 * Every method is synchronized on the one instance, and the listeners are called while that lock
 * is held. Only the full message list is stored; the "only mine" and private lists are rebuilt by
 * scanning it on each call. Each Page is just a pair of indexes into such a rebuilt list. The
 * "only mine" and private pages follow new messages only after getSelfLatestMsg or
 * getPrivateLatestMsg has set their user, and the reset methods end that.
 */
package com.gensee.holder.chat.impl;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat messages of the room, in arrival order, and the page of them each list shows: the
 * public list (every message), the "only mine" list (sent by me, or private) and one private
 * conversation. A page grows by PAGE_SIZE when pulled (older) or loaded (newer); "latest" means
 * it reaches the newest message, and then new messages join it at once. Results go to the
 * holders' listeners, which may be called from any thread.
 */
public class MsgQueue {
    private static final int PAGE_SIZE = 20;

    private static MsgQueue ins;

    private final List<AbsChatMessage> msgs = new ArrayList<AbsChatMessage>();
    /** the other user of each private message */
    private final Map<AbsChatMessage, Long> privatePartners = new HashMap<AbsChatMessage, Long>();

    private final Page publicPage = new Page();
    private final Page selfPage = new Page();
    private final Page privatePage = new Page();
    /**
     * 0 means the "only mine" list is closed; onMsgAdded only extends it when this is positive.
     */
    private long selfUserId;
    private long toUserId;
    /**
     * Unseen-message count sent with onNewMsgCount; it rises in onMsgAdded and is replaced by
     * setMsgCount, updateRtChatMsgReadFlag and clear.
     */
    private int msgCount;

    private OnPublicChatHolderListener onPublicChatHolderListener;
    private OnPrivateChatHolderListener onPrivateChatHolderListener;

    public interface OnPublicChatHolderListener {
        void refreshMsg(List<AbsChatMessage> msgs, boolean bLatest);

        void onPullMsg(List<AbsChatMessage> msgs, boolean bLatest);

        void onLoadMsg(List<AbsChatMessage> msgs, boolean bLatest);

        void refreshSelfMsg(List<AbsChatMessage> msgs, boolean bLatest);

        void onPullSelfMsg(List<AbsChatMessage> msgs, boolean bLatest);

        void onLoadSelfMsg(List<AbsChatMessage> msgs, boolean bLatest);

        void onNewMsgCount(int newMsgCount);

        boolean isLvBottom();

        boolean isSelfLvBottom();
    }

    public interface OnPrivateChatHolderListener {
        void refreshMsg(List<AbsChatMessage> msgs, boolean bLatest, long toUserId);

        void onPullMsg(List<AbsChatMessage> msgs, boolean bLatest, long toUserId);

        void onLoadMsg(List<AbsChatMessage> msgs, boolean bLatest, long toUserId);
    }

    /** [start, end) of a filtered list */
    private static class Page {
        int start;
        int end;

        /**
         * The newest PAGE_SIZE items: size 45 gives [25, 45), size 7 gives [0, 7).
         */
        void latest(int size) {
            end = size;
            start = Math.max(0, size - PAGE_SIZE);
        }

        /**
         * Callers pass size - 1 right after an add to ask whether the page reached the newest item
         * before it: end 45 with 46 messages now means yes, and end becomes 46.
         */
        boolean isLatest(int size) {
            return end >= size;
        }

        /**
         * Both indexes are clamped to the list size, so a page left from a longer list gives a
         * shorter or empty result; the copy is what the listener receives.
         */
        List<AbsChatMessage> of(List<AbsChatMessage> list) {
            return new ArrayList<AbsChatMessage>(list.subList(Math.min(start, list.size()), Math.min(end, list.size())));
        }
    }

    public static synchronized MsgQueue getIns() {
        if (ins == null) {
            ins = new MsgQueue();
        }
        return ins;
    }

    public synchronized void setOnPublicChatHolderListener(OnPublicChatHolderListener l) {
        this.onPublicChatHolderListener = l;
    }

    public synchronized void setOnPrivateChatHolderListener(OnPrivateChatHolderListener l) {
        this.onPrivateChatHolderListener = l;
    }

    /**
     * A public, system, tip or red packet message.
     */
    public synchronized void addMsg(AbsChatMessage msg) {
        msgs.add(msg);
        onMsgAdded(msg);
    }

    /**
     * A private message; toUserId is the other user (the receiver when I sent it).
     */
    public synchronized void addPrivateMsg(PrivateMessage msg, long toUserId) {
        msgs.add(msg);
        // Private messages go into the common list too, so they appear in the public page and the
        // new-message count.
        privatePartners.put(msg, toUserId);
        onMsgAdded(msg);
        // Only the open conversation is extended; the parameter shadows the field holding the open
        // partner.
        if (toUserId == this.toUserId) {
            List<AbsChatMessage> list = privateList(toUserId);
            if (privatePage.isLatest(list.size() - 1)) {
                privatePage.end = list.size();
                if (onPrivateChatHolderListener != null) {
                    onPrivateChatHolderListener.refreshMsg(privatePage.of(list), true, toUserId);
                }
            }
        }
    }

    private void onMsgAdded(AbsChatMessage msg) {
        OnPublicChatHolderListener l = onPublicChatHolderListener;
        // Start is not moved, so a page that keeps up with new messages grows past PAGE_SIZE until
        // getLatestMsgsList trims it.
        if (publicPage.isLatest(msgs.size() - 1)) {
            publicPage.end = msgs.size();
            if (l != null) {
                l.refreshMsg(publicPage.of(msgs), true);
            }
        }
        // After the step above, a page that was at the newest still is, so the count rises only
        // when the page was behind or the list view is not scrolled to the bottom.
        if (l != null && !(publicPage.isLatest(msgs.size()) && l.isLvBottom())) {
            msgCount++;
            l.onNewMsgCount(msgCount);
        }
        // isSelfMsg counts every private message as mine, whoever sent it.
        if (selfUserId > 0 && isSelfMsg(msg, selfUserId)) {
            List<AbsChatMessage> list = selfList(selfUserId);
            if (selfPage.isLatest(list.size() - 1)) {
                selfPage.end = list.size();
                if (l != null) {
                    l.refreshSelfMsg(selfPage.of(list), true);
                }
            }
        }
    }

    /**
     * Moves the public page to the newest PAGE_SIZE messages and sends it as latest.
     */
    public synchronized void getLatestMsgsList() {
        publicPage.latest(msgs.size());
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.refreshMsg(publicPage.of(msgs), true);
        }
    }

    /**
     * Sends the page the public list had again.
     */
    public synchronized void getMsgList() {
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.refreshMsg(publicPage.of(msgs), publicPage.isLatest(msgs.size()));
        }
    }

    public synchronized void onMessageFresh() {
        // Pulling shows older messages: start steps back by PAGE_SIZE, floored at 0, and end
        // stays; [25, 45) becomes [5, 45), then [0, 45).
        publicPage.start = Math.max(0, publicPage.start - PAGE_SIZE);
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.onPullMsg(publicPage.of(msgs), publicPage.isLatest(msgs.size()));
        }
    }

    public synchronized void onMessageLoadMore() {
        // Loading shows newer messages: end moves by PAGE_SIZE, capped at the list size.
        publicPage.end = Math.min(msgs.size(), publicPage.end + PAGE_SIZE);
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.onLoadMsg(publicPage.of(msgs), publicPage.isLatest(msgs.size()));
        }
    }

    public synchronized boolean isPublicLatest() {
        return publicPage.isLatest(msgs.size());
    }

    /**
     * Messages not yet seen at the bottom of the public list.
     */
    public synchronized int getMsgCount() {
        return msgCount;
    }

    public synchronized void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    /**
     * Messages received up to time (ms) have been read.
     */
    public synchronized void updateRtChatMsgReadFlag(long time) {
        // Recomputes the count from scratch as the messages newer than time, without telling the
        // listener.
        int unread = 0;
        for (AbsChatMessage msg : msgs) {
            if (msg.getTime() > time) {
                unread++;
            }
        }
        msgCount = unread;
    }

    /**
     * Starts the "only mine" list at its newest page.
     */
    public synchronized void getSelfLatestMsg(long selfUserId) {
        this.selfUserId = selfUserId;
        List<AbsChatMessage> list = selfList(selfUserId);
        selfPage.latest(list.size());
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.refreshSelfMsg(selfPage.of(list), true);
        }
    }

    public synchronized void onSelfMessageFresh(long selfUserId) {
        List<AbsChatMessage> list = selfList(selfUserId);
        // The list is built for the given user, which is not stored; the pull goes back from the
        // page that getSelfLatestMsg set.
        selfPage.start = Math.max(0, selfPage.start - PAGE_SIZE);
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.onPullSelfMsg(selfPage.of(list), selfPage.isLatest(list.size()));
        }
    }

    public synchronized void onSelfMessageLoadMore(long selfUserId) {
        List<AbsChatMessage> list = selfList(selfUserId);
        selfPage.end = Math.min(list.size(), selfPage.end + PAGE_SIZE);
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.onLoadSelfMsg(selfPage.of(list), selfPage.isLatest(list.size()));
        }
    }

    /**
     * Ends the "only mine" list.
     */
    public synchronized void resetSelfList() {
        selfUserId = 0;
        selfPage.start = 0;
        selfPage.end = 0;
    }

    public synchronized boolean isSelfLatest() {
        // Uses the stored user; after resetSelfList that is 0, and the list then holds the private
        // messages and any sent by user 0.
        return selfPage.isLatest(selfList(selfUserId).size());
    }

    /**
     * The user of the "only mine" list, 0 when it is not shown.
     */
    public synchronized long getSelfUserId() {
        return selfUserId;
    }

    /**
     * Starts the conversation with toUserId at its newest page.
     */
    public synchronized void getPrivateLatestMsg(long selfUserId, long toUserId) {
        this.toUserId = toUserId;
        List<AbsChatMessage> list = privateList(toUserId);
        privatePage.latest(list.size());
        if (onPrivateChatHolderListener != null) {
            onPrivateChatHolderListener.refreshMsg(privatePage.of(list), true, toUserId);
        }
    }

    public synchronized void onPrivateMessageFresh(long ownerId, long toUserId) {
        List<AbsChatMessage> list = privateList(toUserId);
        // The partner given here is used for the list but not stored; the page indexes are shared
        // with the open conversation.
        privatePage.start = Math.max(0, privatePage.start - PAGE_SIZE);
        if (onPrivateChatHolderListener != null) {
            onPrivateChatHolderListener.onPullMsg(privatePage.of(list), privatePage.isLatest(list.size()), toUserId);
        }
    }

    public synchronized void onPrivateMessageLoadMore(long ownerId, long toUserId) {
        List<AbsChatMessage> list = privateList(toUserId);
        privatePage.end = Math.min(list.size(), privatePage.end + PAGE_SIZE);
        if (onPrivateChatHolderListener != null) {
            onPrivateChatHolderListener.onLoadMsg(privatePage.of(list), privatePage.isLatest(list.size()), toUserId);
        }
    }

    public synchronized boolean isPrivateLatest() {
        return privatePage.isLatest(privateList(toUserId).size());
    }

    /**
     * Ends the private conversation.
     */
    public synchronized void resetToUserList() {
        toUserId = 0;
        privatePage.start = 0;
        privatePage.end = 0;
    }

    public synchronized void clear() {
        // Listeners stay set and are not told; the next latest-page call sends the empty pages.
        msgs.clear();
        privatePartners.clear();
        resetSelfList();
        resetToUserList();
        publicPage.start = 0;
        publicPage.end = 0;
        msgCount = 0;
    }

    private boolean isSelfMsg(AbsChatMessage msg, long selfUserId) {
        return msg instanceof PrivateMessage || msg.getSendUserId() == selfUserId;
    }

    private List<AbsChatMessage> selfList(long selfUserId) {
        List<AbsChatMessage> list = new ArrayList<AbsChatMessage>();
        for (AbsChatMessage msg : msgs) {
            if (isSelfMsg(msg, selfUserId)) {
                list.add(msg);
            }
        }
        return list;
    }

    private List<AbsChatMessage> privateList(long toUserId) {
        List<AbsChatMessage> list = new ArrayList<AbsChatMessage>();
        for (AbsChatMessage msg : msgs) {
            Long partner = privatePartners.get(msg);
            // partner is a Long compared with a long, so it is unboxed and compared by value.
            if (partner != null && partner == toUserId) {
                list.add(msg);
            }
        }
        return list;
    }
}
