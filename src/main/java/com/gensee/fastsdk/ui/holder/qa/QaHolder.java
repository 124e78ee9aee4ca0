/*
 * Runs the Q&A list against the shared QaMsgQueue, which pages through either all questions or
 * only mine. Queue callbacks arrive off the UI thread. They are tagged with a message code plus
 * LATEST and SELF flags and handed to sendMessage, and onMessage applies them. bSelf picks which
 * list is on screen, and results for the other list are ignored. Refresh, load-more and list
 * switching run on the thread pool, and their results come back through the same callbacks.
 * bLvBottom follows scrolling and decides whether new data snaps the list to the end.
 */
package com.gensee.fastsdk.ui.holder.qa;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.InputBottomHolder;
import com.gensee.fastsdk.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.fastsdk.ui.holder.qa.impl.QaAdapter;
import com.gensee.fastsdk.ui.view.xlistview.XListView;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.qa.impl.AbstractQaImpl;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.utils.ThreadPool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Q&A tab: the list of questions and answers (all, or only mine when "only me" is on in the input
 * bar), paged through QaMsgQueue; questions typed in the input bar go to the Q&A implementation.
 */
public class QaHolder extends BaseHolder implements QaMsgQueue.OnQaHolderListener, QaAdapter.OnQaAdapterListener,
        InputBottomHolder.OnQaBottomListener, XListView.IXListViewListener, AbsListView.OnScrollListener {
    private static final int MSG_REFRESH = 20000;
    private static final int MSG_PULL = 20001;
    private static final int MSG_LOAD = 20002;

    private AbstractQaImpl qaImpl;
    private XListView lvQa;
    private QaAdapter adapter;
    /**
     * Keyed by the message timestamp string, so answers that share a timestamp share one expand
     * state.
     */
    private Map<String, Boolean> expandMap;
    /**
     * Starts true so the first page opens at its end; it is reset to true whenever the list is
     * switched or a question is sent.
     */
    private boolean bLvBottom;
    private boolean bSelf;

    public QaHolder(View rootView, Object qaImpl) {
        super(rootView, qaImpl);
    }

    @Override
    protected void initData(Object value) {
        qaImpl = (AbstractQaImpl) value;
    }

    @Override
    protected void initComp(Object value) {
        expandMap = new HashMap<String, Boolean>();
        bLvBottom = true;
        lvQa = (XListView) findViewById(ResManager.getId("gs_qa_lv"));
        adapter = new QaAdapter();
        adapter.setOnQaAdapterListener(this);
        lvQa.setAdapter(adapter);
        lvQa.setXListViewListener(this);
        lvQa.setOnScrollListener(this);
        // The queue is set up and this holder registered before the first fetch is queued, so that
        // fetch's result has somewhere to go.
        QaMsgQueue.getIns().init(getContext());
        QaMsgQueue.getIns().setOnQaHolderListener(this);
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().getLatestQaMsgs();
            }
        });
    }

    public void setQcInputBottomHolder(QcInputBottomHolder holder) {
        holder.setOnQaBottomListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    private void sendMsg(int what, List<RtQaMsg> msgs, boolean bLatest, boolean self) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = msgs;
        Bundle bundle = new Bundle();
        bundle.putBoolean("LATEST", bLatest);
        bundle.putBoolean("SELF", self);
        msg.setData(bundle);
        sendMessage(msg);
    }

    @Override
    public void refreshMsg(List<RtQaMsg> msgs, boolean bLatest) {
        sendMsg(MSG_REFRESH, msgs, bLatest, false);
    }

    @Override
    public void onPullMsg(List<RtQaMsg> msgs, boolean bLatest) {
        sendMsg(MSG_PULL, msgs, bLatest, false);
    }

    @Override
    public void onLoadMsg(List<RtQaMsg> msgs, boolean bLatest) {
        sendMsg(MSG_LOAD, msgs, bLatest, false);
    }

    @Override
    public void refreshSelfMsg(List<RtQaMsg> msgs, boolean bLatest) {
        sendMsg(MSG_REFRESH, msgs, bLatest, true);
    }

    @Override
    public void onPullSelfMsg(List<RtQaMsg> msgs, boolean bLatest) {
        sendMsg(MSG_PULL, msgs, bLatest, true);
    }

    @Override
    public void onLoadSelfMsg(List<RtQaMsg> msgs, boolean bLatest) {
        sendMsg(MSG_LOAD, msgs, bLatest, true);
    }

    @Override
    public void onMessage(int what, Object obj, Bundle data) {
        // Results of the list not shown (all vs. only mine) are dropped.
        if (data.getBoolean("SELF") != bSelf) {
            return;
        }
        List<?> list = (List<?>) obj;
        switch (what) {
            case MSG_REFRESH:
                adapter.notifyData(list);
                if (bLvBottom) {
                    // Jumps to the end only when the user was already at the bottom, so reading
                    // older rows is not interrupted.
                    lvQa.setSelection(adapter.getCount());
                }
                break;
            case MSG_PULL:
                // Older rows come in above; the row that was on top stays in place.
                int added = list.size() - adapter.getCount();
                adapter.notifyData(list);
                lvQa.setSelection(added > 0 ? added : 0);
                lvQa.stopRefresh();
                break;
            case MSG_LOAD:
                adapter.notifyData(list);
                lvQa.stopLoadMore();
                break;
        }
        // Load-more stays enabled only while the shown page is not the newest one.
        lvQa.setPullLoadEnable(!data.getBoolean("LATEST"));
    }

    @Override
    public void onRefresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (bSelf) {
                    QaMsgQueue.getIns().onSelfQaMsgFresh();
                } else {
                    QaMsgQueue.getIns().onQaMsgFresh();
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (bSelf) {
                    QaMsgQueue.getIns().onSelfQaMsgLoadMore();
                } else {
                    QaMsgQueue.getIns().onQaMsgLoadMore();
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With an empty list the previous value is kept. Otherwise 10 first visible, 5 visible and
        // 15 total gives bottom = true.
        if (totalItemCount > 0) {
            bLvBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
        }
    }

    @Override
    public void sendQaMsg(String question) {
        qaImpl.sendQaMsg(question);
        boolean bLatest = bSelf ? QaMsgQueue.getIns().isSelfQaLatest() : QaMsgQueue.getIns().isQaLatest();
        // If the user has scrolled up or is on an older page, the view jumps back to the newest
        // page of the current list so the new question can be seen.
        if (!bLvBottom || !bLatest) {
            bLvBottom = true;
            querySelfMsg(bSelf);
        }
    }

    @Override
    public boolean isLvBottom() {
        // Each flag is true only for the list on screen, so the queue can see that the other list
        // is not at its bottom.
        return !bSelf && bLvBottom;
    }

    @Override
    public boolean isSelfLvBottom() {
        return bSelf && bLvBottom;
    }

    /**
     * Shows only my questions, or all again, each from its newest page.
     */
    @Override
    public void querySelfMsg(final boolean onlyMe) {
        final UserInfo self = PlayerLive.getIns().getSelf();
        // With no self info, "only me" is ignored and the current list stays as it is; switching
        // back to all questions needs no self info.
        if (onlyMe && null == self) {
            return;
        }
        bSelf = onlyMe;
        bLvBottom = true;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (onlyMe) {
                    QaMsgQueue.getIns().getSelfLatestQaMsg(self.getId());
                } else {
                    // The "only me" pages are reset before the full list reloads, so the next
                    // "only me" request starts fresh.
                    QaMsgQueue.getIns().resetSelfList();
                    QaMsgQueue.getIns().getLatestQaMsgs();
                }
            }
        });
    }

    @Override
    public boolean isAnswerExpand(String timestamp) {
        // A timestamp never set reads as collapsed.
        return Boolean.TRUE.equals(expandMap.get(timestamp));
    }

    @Override
    public void setAnswerExpand(String timestamp, boolean expand) {
        expandMap.put(timestamp, expand);
    }

    @Override
    public void notifyView(int position, int height) {
        // The position and height are ignored; the whole list is redrawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLvWidth() {
        return lvQa.getWidth();
    }
}
