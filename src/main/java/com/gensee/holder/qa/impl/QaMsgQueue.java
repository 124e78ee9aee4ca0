/*
 * Nothing is cached in memory: each call rereads every row, or the rows of the stored user, from
 * the database manager. The pages are index ranges into those reads. Without init, or after
 * closedb, reads give empty lists and addMsg and cancelQaMsg do nothing. All methods are
 * synchronized on the single instance and call the listener while holding that lock.
 */
package com.gensee.holder.qa.impl;

import android.content.Context;
import android.text.TextUtils;

import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.entity.qa.RtQaMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions and answers of the room, kept in the Q&A database (one row per question or
 * answer, oldest first), and the page of them the Q&A list shows: all of them, or only the
 * questions of one user. Pages grow by PAGE_SIZE when pulled (older) or loaded (newer); a page
 * that reaches the newest row takes new rows at once. init(Context) opens the database.
 */
public class QaMsgQueue {
    private static final int PAGE_SIZE = 20;

    private static QaMsgQueue ins;

    private PlayerQaDataBaseManager dbManager;
    private OnQaHolderListener onQaHolderListener;
    /**
     * Public page [start, end) over all rows.
     */
    private int start;
    private int end;
    /**
     * Page over the stored user's questions; 0 and 0 while that list is closed.
     */
    private int selfStart;
    private int selfEnd;
    private long selfUserId;

    public interface OnQaHolderListener {
        void refreshMsg(List<RtQaMsg> msgs, boolean bLatest);

        void onPullMsg(List<RtQaMsg> msgs, boolean bLatest);

        void onLoadMsg(List<RtQaMsg> msgs, boolean bLatest);

        void refreshSelfMsg(List<RtQaMsg> msgs, boolean bLatest);

        void onPullSelfMsg(List<RtQaMsg> msgs, boolean bLatest);

        void onLoadSelfMsg(List<RtQaMsg> msgs, boolean bLatest);
    }

    public static synchronized QaMsgQueue getIns() {
        if (ins == null) {
            ins = new QaMsgQueue();
        }
        return ins;
    }

    /**
     * Only a call made while no database is open creates the manager; after closedb another call
     * opens it again.
     */
    public synchronized void init(Context context) {
        if (dbManager == null) {
            dbManager = new PlayerQaDataBaseManager(context);
        }
    }

    public synchronized void setOnQaHolderListener(OnQaHolderListener l) {
        this.onQaHolderListener = l;
    }

    /**
     * A question or answer; the same question or answer (by its ids) is kept once.
     */
    public synchronized void addMsg(RtQaMsg msg) {
        if (dbManager == null) {
            return;
        }
        // The duplicate check scans every row for the same question id and the same answer id. A
        // null answer id counts as empty, so a repeated question without an answer is also
        // dropped.
        List<RtQaMsg> all = allList();
        for (RtQaMsg old : all) {
            if (TextUtils.equals(old.getQuestId(), msg.getQuestId())
                    && TextUtils.equals(emptyIfNull(old.getAnswerId()), emptyIfNull(msg.getAnswerId()))) {
                return;
            }
        }
        List<RtQaMsg> list = new ArrayList<RtQaMsg>();
        list.add(msg);
        dbManager.insertQaMsgList(list);

        // all was read before the insert, so end >= its size means the page reached the newest
        // row; it then grows to the new size with start unchanged.
        if (end >= all.size()) {
            all = allList();
            end = all.size();
            if (onQaHolderListener != null) {
                onQaHolderListener.refreshMsg(page(all, start, end), true);
            }
        }
        if (selfUserId > 0 && msg.getQuestOwnerId() == selfUserId) {
            List<RtQaMsg> self = selfList();
            // self is read after the insert, so self.size() - 1 stands for the count before it.
            if (selfEnd >= self.size() - 1) {
                selfEnd = self.size();
                if (onQaHolderListener != null) {
                    onQaHolderListener.refreshSelfMsg(page(self, selfStart, selfEnd), true);
                }
            }
        }
    }

    /**
     * Removes a cancelled question with its answers; isSelf tells it was one of mine.
     */
    public synchronized void cancelQaMsg(String questId, boolean isSelf) {
        if (dbManager == null) {
            return;
        }
        // Removes the question's rows through the database manager, then shrinks both pages to
        // what is left.
        dbManager.removeRtQaMsgByUUID(questId, false, Long.MAX_VALUE);
        List<RtQaMsg> all = allList();
        // Example: end 30 with 28 rows left becomes 28, and start is kept at or below end.
        end = Math.min(end, all.size());
        start = Math.min(start, end);
        if (onQaHolderListener != null) {
            // The page is sent even when unchanged, with bLatest recomputed.
            onQaHolderListener.refreshMsg(page(all, start, end), end >= all.size());
        }
        // The self page is refreshed only for my own question while that list is open.
        if (isSelf && selfUserId > 0) {
            List<RtQaMsg> self = selfList();
            selfEnd = Math.min(selfEnd, self.size());
            selfStart = Math.min(selfStart, selfEnd);
            if (onQaHolderListener != null) {
                onQaHolderListener.refreshSelfMsg(page(self, selfStart, selfEnd), selfEnd >= self.size());
            }
        }
    }

    public synchronized void getLatestQaMsgs() {
        List<RtQaMsg> all = allList();
        end = all.size();
        // Newest PAGE_SIZE rows: 45 rows give [25, 45).
        start = Math.max(0, end - PAGE_SIZE);
        if (onQaHolderListener != null) {
            onQaHolderListener.refreshMsg(page(all, start, end), true);
        }
    }

    public synchronized void onQaMsgFresh() {
        List<RtQaMsg> all = allList();
        // Pull: start steps back by PAGE_SIZE, floored at 0, and end stays.
        start = Math.max(0, start - PAGE_SIZE);
        if (onQaHolderListener != null) {
            onQaHolderListener.onPullMsg(page(all, start, end), end >= all.size());
        }
    }

    public synchronized void onQaMsgLoadMore() {
        List<RtQaMsg> all = allList();
        // Load: end moves by PAGE_SIZE, capped at the row count.
        end = Math.min(all.size(), end + PAGE_SIZE);
        if (onQaHolderListener != null) {
            onQaHolderListener.onLoadMsg(page(all, start, end), end >= all.size());
        }
    }

    public synchronized boolean isQaLatest() {
        return end >= allList().size();
    }

    /**
     * Starts the list of the questions of selfUserId at its newest page.
     */
    public synchronized void getSelfLatestQaMsg(long selfUserId) {
        // Stored so that addMsg and the self pull and load read this user's questions.
        this.selfUserId = selfUserId;
        List<RtQaMsg> self = selfList();
        selfEnd = self.size();
        selfStart = Math.max(0, selfEnd - PAGE_SIZE);
        if (onQaHolderListener != null) {
            onQaHolderListener.refreshSelfMsg(page(self, selfStart, selfEnd), true);
        }
    }

    public synchronized void onSelfQaMsgFresh() {
        List<RtQaMsg> self = selfList();
        selfStart = Math.max(0, selfStart - PAGE_SIZE);
        if (onQaHolderListener != null) {
            onQaHolderListener.onPullSelfMsg(page(self, selfStart, selfEnd), selfEnd >= self.size());
        }
    }

    public synchronized void onSelfQaMsgLoadMore() {
        List<RtQaMsg> self = selfList();
        selfEnd = Math.min(self.size(), selfEnd + PAGE_SIZE);
        if (onQaHolderListener != null) {
            onQaHolderListener.onLoadSelfMsg(page(self, selfStart, selfEnd), selfEnd >= self.size());
        }
    }

    public synchronized boolean isSelfQaLatest() {
        return selfEnd >= selfList().size();
    }

    /**
     * Ends the "only mine" list.
     */
    public synchronized void resetSelfList() {
        selfUserId = 0;
        selfStart = 0;
        selfEnd = 0;
    }

    /**
     * The user of the "only mine" list, 0 when it is not shown.
     */
    public synchronized long getSelfUserId() {
        return selfUserId;
    }

    public synchronized void clear() {
        // The database manager is told to remove all rows; the database stays open, the listener
        // stays set, and nothing is sent.
        if (dbManager != null) {
            dbManager.removeAllQaMsgs();
        }
        start = 0;
        end = 0;
        resetSelfList();
    }

    public synchronized void closedb() {
        if (dbManager != null) {
            // Cleared so later calls read empty lists until init opens it again.
            dbManager.closeDb();
            dbManager = null;
        }
    }

    private List<RtQaMsg> allList() {
        return dbManager == null ? new ArrayList<RtQaMsg>() : dbManager.getLatestQaMsgsList(-1);
    }

    private List<RtQaMsg> selfList() {
        return dbManager == null ? new ArrayList<RtQaMsg>() : dbManager.queryQaMsgsByOwnerId(selfUserId);
    }

    private static List<RtQaMsg> page(List<RtQaMsg> list, int from, int to) {
        return new ArrayList<RtQaMsg>(list.subList(Math.min(from, list.size()), Math.min(to, list.size())));
    }

    /**
     * Lets a missing answer id and an empty one compare equal.
     */
    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
