/*
 * onTouchEvent turns vertical drags into header height through setHeaderHeight, which also picks
 * the hint text. Releasing past headerHeight starts a refresh and holds the header open until
 * stopRefresh. A release after an upward drag at the end of the list, or a footer click, goes
 * through startLoadMore, which stays locked until stopLoadMore. The footer is in the list only
 * while setPullLoadEnable(true) is in effect.
 */
package com.gensee.fastsdk.ui.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.fastsdk.util.ResManager;

/**
 * ListView with a pull-down header that asks for a refresh and a footer that asks for more.
 * The header is the first row, so list positions are one more than the adapter's.
 */
public class XListView extends ListView {
    /**
     * The drag is divided by this: a 90 px finger move changes the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener listViewListener;
    /**
     * -1 means there is no previous y, so the next event seeds it.
     */
    private float lastY = -1;

    private LinearLayout headerView;
    private TextView tvHeaderHint;
    private TextView tvHeaderTime;
    /**
     * Pull threshold in px, and also the height the header keeps while refreshing.
     */
    private int headerHeight;
    private boolean pullRefreshing;

    private TextView footerView;
    private boolean enablePullLoad;
    private boolean pullLoading;
    /**
     * Set by an upward drag while the last position is visible; read and cleared on release.
     */
    private boolean pulledUp;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 50 dp in px; at density 2 this is 100 px.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        // The list gives its rows their own height, so the pulled height is set on an inner
        // layout, which can be 0.
        LinearLayout header = new LinearLayout(context);
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.CENTER);
        tvHeaderHint = new TextView(context);
        tvHeaderTime = new TextView(context);
        tvHeaderTime.setVisibility(View.GONE);
        headerView.addView(tvHeaderHint);
        headerView.addView(tvHeaderTime);
        header.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as an unselectable row at position 0, before any adapter rows.
        addHeaderView(header, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, headerHeight / 4, 0, headerHeight / 4);
        footerView.setText(ResManager.getStringId("gs_xlistview_footer_hint_normal"));
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    public void setXListViewListener(IXListViewListener l) {
        listViewListener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        // Repeating the current value does nothing, so the footer is never added twice.
        if (enable == enablePullLoad) {
            return;
        }
        enablePullLoad = enable;
        if (enable) {
            addFooterView(footerView, null, false);
        } else {
            removeFooterView(footerView);
        }
    }

    public void stopRefresh() {
        pullRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        pullLoading = false;
        footerView.setText(ResManager.getStringId("gs_xlistview_footer_hint_normal"));
    }

    public void setRefreshTime(String time) {
        tvHeaderTime.setText(time);
        tvHeaderTime.setVisibility(View.VISIBLE);
    }

    private void setHeaderHeight(int height) {
        android.view.ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // Negative heights clamp to 0. While refreshing, the hint stays on loading; otherwise it
        // reads ready only above the threshold.
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
        if (pullRefreshing) {
            tvHeaderHint.setText(ResManager.getStringId("gs_xlistview_header_hint_loading"));
        } else {
            tvHeaderHint.setText(ResManager.getStringId(height > headerHeight
                    ? "gs_xlistview_header_hint_ready" : "gs_xlistview_header_hint_normal"));
        }
    }

    private void startLoadMore() {
        // A second request while one is pending, or a request with no listener, is ignored.
        if (pullLoading || listViewListener == null) {
            return;
        }
        pullLoading = true;
        footerView.setText(ResManager.getStringId("gs_xlistview_footer_hint_loading"));
        listViewListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds lastY when the down event never reached this method.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = headerView.getLayoutParams().height;
                // At the top and not refreshing, the drag goes to the header if the header is
                // already open or the finger moves down; moving up shrinks an open header. Example
                // with a 100 px threshold: a 200 px pull gives 111 px, which reads ready.
                if (!pullRefreshing && getFirstVisiblePosition() == 0
                        && (height > 0 || deltaY > 0)) {
                    setHeaderHeight(height + (int) (deltaY / OFFSET_RADIO));
                    setSelection(0);
                    // Consumed so the list does not also scroll.
                    return true;
                }
                // getCount includes the header and the footer, so when the footer is added this
                // means the footer is visible.
                if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
                    pulledUp = true;
                }
                break;
            // On up, cancel or any other action, with the top showing and no refresh running: past
            // the threshold the header snaps to headerHeight and onRefresh fires; otherwise it
            // collapses.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && !pullRefreshing) {
                    if (headerView.getLayoutParams().height > headerHeight) {
                        pullRefreshing = true;
                        setHeaderHeight(headerHeight);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // Load more fires only when it is enabled and the gesture pulled up at the end;
                // the flag is then reset.
                if (enablePullLoad && pulledUp) {
                    startLoadMore();
                }
                pulledUp = false;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
