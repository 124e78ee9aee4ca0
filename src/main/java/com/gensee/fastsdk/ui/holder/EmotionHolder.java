/*
 * Builds a single-page emoji picker. initComp reads the emoji keys from SpanResource, inflates one
 * grid layout and binds a GridViewAvatarAdapter to it for the first PER_PAGE_NUM entries. It then
 * puts that grid in a ViewPager through ChatViewPageAdapter. The adapter gets whatever
 * selectAvatarInterface holds when initComp runs, and initData sets that field from the
 * constructor data. The holder also listens for page changes so it can rebuild the indicator dots
 * in the course layout.
 */
package com.gensee.fastsdk.ui.holder;

import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gensee.adapter.ChatViewPageAdapter;
import com.gensee.chat.gif.SpanResource;
import com.gensee.fastsdk.adapter.GridViewAvatarAdapter;
import com.gensee.fastsdk.util.ResManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 表情选择界面holder
 */
public class EmotionHolder extends BaseHolder implements ViewPager.OnPageChangeListener {

    /**
     * Number of grid pages to build; initComp fixes it at one.
     */
    private int mPageExpresion;

    /**
     * Indicator dot views that onPageSelected reorders and re-adds to mLinearLayoutCourse.
     */
    private List<ImageView> mListImageViewExp;

    private LinearLayout mLinearLayoutCourse;

    private GridView mGridViewlayout;

    private GridViewAvatarAdapter mGridViewAvatarAdapter;

    private ChatViewPageAdapter mChatViewPageAdapter;

    private ViewPager mViewPage;

    /**
     * Emoji count per grid page; with a single page, the adapter gets the bounds 0 and 18.
     */
    public static final int PER_PAGE_NUM = 18;

    private GridViewAvatarAdapter.SelectAvatarInterface selectAvatarInterface;

    /**
     * Column count forced on the grid when positive; zero keeps the column setting from the
     * inflated layout.
     */
    private int numColumns;

    public EmotionHolder(View itemView, Object data) {
        super(itemView, data);
    }

    public EmotionHolder(View itemView, Object data, Object... texts) {
        super(itemView, data, texts);
    }

    @Override
    protected void initData(Object data) {
        // The cast throws ClassCastException unless data is a SelectAvatarInterface or null.
        selectAvatarInterface = (GridViewAvatarAdapter.SelectAvatarInterface) data;
    }

    @Override
    protected void initDatas(Object... texts) {
        // Unboxes the first extra argument, which must be an Integer; an empty texts array throws.
        numColumns = (int) texts[0];
    }

    @Override
    protected void initComp(Object data) {
        mListImageViewExp = new ArrayList<ImageView>();
        List<View> mListGridView = new ArrayList<View>();
        Object[] mArrayExpresion = SpanResource.getBrowMap(getContext()).keySet().toArray();
        // Total emoji count, read only by the odd-page branch below.
        int mSumExpresion = mArrayExpresion.length;
        // all emotions are shown on a single page
        mPageExpresion = 1;
        mLinearLayoutCourse = (LinearLayout) findViewById(ResManager.getId("gs_chatexpressaddimg"));
        for (int i = 0; i < mPageExpresion; i++) {
            View mGridViewLayoutExp = LayoutInflater.from(getContext()).inflate(
                    ResManager.getLayoutId("gs_chat_gridview_expression_layout"), null);
            // Even pages take the slice from i*18 to (i+1)*18, which is 0 to 18 for i = 0. The odd
            // branch would start at 36 minus the total count, but it never runs while there is one
            // page.
            if (i % 2 == 0) {
                mGridViewAvatarAdapter = new GridViewAvatarAdapter(getContext(),selectAvatarInterface, i * PER_PAGE_NUM, (i + 1) * PER_PAGE_NUM);
            } else {
                mGridViewAvatarAdapter = new GridViewAvatarAdapter(getContext(),selectAvatarInterface, 2 * PER_PAGE_NUM - mSumExpresion, PER_PAGE_NUM);
            }
            mGridViewlayout = (GridView) mGridViewLayoutExp.findViewById( ResManager.getId("gs_allexpressionGrid"));
            mGridViewlayout.setAdapter(mGridViewAvatarAdapter);
            mListGridView.add(mGridViewLayoutExp);
        }
        // mGridViewlayout now refers to the last inflated grid, which is the only one.
        if(numColumns>0){
            mGridViewlayout.setNumColumns(numColumns);
        }

        mChatViewPageAdapter = new ChatViewPageAdapter(mListGridView);
        mViewPage = (ViewPager) findViewById(ResManager.getId("gs_viewpager"));
        mViewPage.setVisibility(View.VISIBLE);
        mViewPage.setAdapter(mChatViewPageAdapter);
        // Registers this holder so onPageSelected runs on every page change.
        mViewPage.setOnPageChangeListener(this);
    }

    private void setImageViewMargin(View view, int index) {
        // 12dp in pixels, e.g. 24 px at density 2.0. The first dot gets a 12 px right margin and
        // the next a 12 px left margin, so they sit 24 px apart; the bottom margin is 10 raw
        // pixels.
        int dotGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
        LinearLayout.LayoutParams mPlayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if(index == 0){
            mPlayout.setMargins(0, 0, dotGap/2, 10);
        }else {
            mPlayout.setMargins(dotGap/2, 0, 0, 10);
        }
        view.setLayoutParams(mPlayout);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        {
            // Clears the container so the dots can be re-added in their new order.
            mLinearLayoutCourse.removeAllViews();;
            // 图表选择主要方法，原理为交换位置，永远保证第一个表示的点最亮
            Collections.swap(mListImageViewExp, 0, 1);
            for (int i = 0; i < mListImageViewExp.size(); i++) {
                setImageViewMargin(mListImageViewExp.get(i),i);
                mLinearLayoutCourse.addView(mListImageViewExp.get(i));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
