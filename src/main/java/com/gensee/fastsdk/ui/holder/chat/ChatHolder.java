package com.gensee.fastsdk.ui.holder.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.view.xlistview.XListView;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.routine.UserInfo;

import java.util.List;

/**
 * Common part of the chat lists: a pull-to-refresh list (the header row shifts adapter positions
 * by one), the "parked at the newest row" flag, the message codes the message queue results come
 * back with, and the copy popup.
 * Codes: public 10000 refresh, 10001 cancel, 10002 pull, 10003 load; only-me list 10004 refresh,
 * 10005 pull, 10006 load, 10007 cancel; private 30000 refresh, 30002 pull, 30003 load.
 */
public abstract class ChatHolder extends BaseHolder implements XListView.IXListViewListener, AbsListView.OnScrollListener {

    /**
     * Holds the same object as the holder's value; initComp casts it, so any other type fails
     * there.
     */
    protected XListView lvChat;
    protected AbstractAdapter adapter;
    protected AbsChatImpl chatImpl;
    private boolean bLvBottom;

    public ChatHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        chatImpl = (AbsChatImpl) value;
        lvChat = (XListView) findViewById(ResManager.getId("gs_chat_lv"));
        lvChat.setXListViewListener(this);
        lvChat.setOnScrollListener(this);
        // Starts true so the first data set lands on the newest row.
        bLvBottom = true;
    }

    protected abstract void refresh();

    protected abstract void loadMore();

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    public boolean getLvBottom() {
        return bLvBottom;
    }

    public void setLvBottom(boolean bLvBottom) {
        this.bLvBottom = bLvBottom;
    }

    protected void onScrollToBottom(boolean bScrollBottom) {
        bLvBottom = bScrollBottom;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list leaves the flag as it was.
        if (totalItemCount > 0) {
            // E.g. first 12, visible 8, total 20 gives true; first 10 gives false. Header and
            // footer rows count in the total.
            onScrollToBottom(firstVisibleItem + visibleItemCount >= totalItemCount);
        }
    }

    public void notifyData(List<?> list) {
        adapter.notifyData(list);
        if (bLvBottom) {
            // With the header row at position 0, the last data row sits at position getCount(), so
            // this shows the newest message.
            lvChat.setSelection(adapter.getCount());
        }
    }

    @Override
    public void onMessage(int what, Object obj, Bundle data) {
        super.onMessage(what, obj, data);
        // Every code here carries a List in obj; the unchecked cast relies on that.
        List<?> list = (List<?>) obj;
        // A missing key reads as false, which keeps pull-up loading enabled.
        boolean bLatest = data.getBoolean("LATEST");
        switch (what) {
            case 10000:
            case 10004:
            case 30000:
                notifyData(list);
                break;
            case 10001:
            case 10007:
                // Cancel codes update the rows only: no scroll, and no refresh or load indicator
                // is stopped.
                adapter.notifyData(list);
                break;
            case 10002:
            case 10005:
            case 30002:
                // Older rows come in above; the row that was on top stays in place.
                int added = list.size() - adapter.getCount();
                adapter.notifyData(list);
                // E.g. 20 rows before and 35 after give added 15 and selection 15; when the list
                // did not grow, selection goes to 0.
                lvChat.setSelection(added > 0 ? added : 0);
                lvChat.stopRefresh();
                break;
            case 10003:
            case 10006:
            case 30003:
                notifyData(list);
                lvChat.stopLoadMore();
                break;
            default:
                // Unknown codes return before the pull-load flag is touched.
                return;
        }
        // Pulling up loads newer rows, which exist only while the newest page is not shown.
        lvChat.setPullLoadEnable(!bLatest);
    }

    /**
     * The sender of the row at the list position when it is another user's chat message, else
     * null.
     */
    protected UserInfo onChatItemClick(int position, long id) {
        // Valid data positions are 1..getCount(), because position 0 is the header row.
        if (position < 1 || position > adapter.getCount()) {
            return null;
        }
        AbsChatMessage msg = (AbsChatMessage) adapter.getItem(position - 1);
        // Rows of other types, or with sender id 0, give null.
        if (!(msg instanceof PublicMessage || msg instanceof PrivateMessage) || msg.getSendUserId() == 0) {
            return null;
        }
        UserInfo self = PlayerLive.getIns().getSelf();
        // When the local user is unknown, the message counts as another user's.
        if (null != self && self.getId() == msg.getSendUserId()) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setId(msg.getSendUserId());
        userInfo.setName(msg.getSendUserName());
        return userInfo;
    }

    /**
     * A "copy" popup at the touch point; the text goes to the clipboard when it is tapped.
     */
    protected void showCopyPopupWindow(View anchor, boolean isHongbao, int rawX, int rawY, final String text) {
        TextView tvCopy = new TextView(getContext());
        tvCopy.setText(ResManager.getStringId("gs_chat_copy"));
        tvCopy.setBackgroundResource(ResManager.getDrawableId("gs_copy_bg"));
        tvCopy.setGravity(Gravity.CENTER);
        // Focusable, so the popup takes input while shown; with outside touches on, a tap
        // elsewhere closes it.
        final PopupWindow popupWindow = new PopupWindow(tvCopy, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, text));
                popupWindow.dismiss();
            }
        });
        // Measured before showing so its size is known for placement.
        tvCopy.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centred over the touch and placed just above it: e.g. a 120x60 view at touch (500,800)
        // goes to (440,740).
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, rawX - tvCopy.getMeasuredWidth() / 2,
                rawY - tvCopy.getMeasuredHeight());
    }
}
