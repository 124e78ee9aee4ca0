/*
 * Drives a bar of up to four tabs (document, chat, Q&A, introduction). Each tab is a
 * RelativeLayout whose first child is the label Button and whose second child is an underline
 * indicator. showTabs hides the tabs PlayerLive disables and hides the whole bar when none remain.
 * layout picks the starting tab: either the first enabled one or the one saved by onSaveInstence.
 * A click on a tab container is passed to the outer listener, then all four tabs are restyled so
 * only the clicked one looks selected.
 */
package com.gensee.fastsdk.ui.holder.midtab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.GenseeLog;

public class MidTabsHolder extends BaseHolder {
    /**
     * Logical tab numbers used by activeTab(int, String) and updateTabText; they are not view ids.
     */
    public final static byte ACTIVE_TAB1 = 1;
    public final static byte ACTIVE_TAB2 = 2;
    public final static byte ACTIVE_TAB3 = 3;
    public final static byte ACTIVE_TAB4 = 4;

    private static final String ACTIVE_ID = "activeid_key";

    protected Button tab1;
    protected Button tab2;
    protected Button tab3;
    protected Button tab4;

    protected RelativeLayout lyTab1;
    protected RelativeLayout lyTab2;
    protected RelativeLayout lyTab3;
    protected RelativeLayout lyTab4;

    protected View.OnClickListener mListener;
    /**
     * Resource view id of the active tab container, saved under ACTIVE_ID; it stays 0 until a tab
     * is activated.
     */
    protected int activeTabId;

    public MidTabsHolder(View rootView, Object uiListener) {
        super(rootView, uiListener);
    }

    public MidTabsHolder(LayoutInflater inflater, int layoutID, Object uiListener) {
        super(inflater, layoutID, uiListener);
    }

    @Override
    public void onClick(View v) {
        // The outer listener runs before activeTabId changes, so getAcitiveId called from inside
        // it still returns the previous tab.
        if (mListener != null) {
            mListener.onClick(v);
        }
        activeTabId = v.getId();
        activeTab(v);

    }

    @Override
    protected void initData(Object uiListener) {

    }

    @Override
    protected void initComp(Object uiListener) {
        // The click listener is optional; any other uiListener leaves mListener null, and clicks
        // then only restyle the tabs.
        if (uiListener instanceof View.OnClickListener) {
            mListener = (View.OnClickListener) uiListener;
        }

        tab1 = (Button) findViewById(ResManager.getId("btnTab1"));
        tab2 = (Button) findViewById(ResManager.getId("btnTab2"));
        tab3 = (Button) findViewById(ResManager.getId("btnTab3"));
        tab4 = (Button) findViewById(ResManager.getId("btnTab4"));

        lyTab1 = (RelativeLayout) findViewById(ResManager.getId("lyTab1"));
        lyTab2 = (RelativeLayout) findViewById(ResManager.getId("lyTab2"));
        lyTab3 = (RelativeLayout) findViewById(ResManager.getId("lyTab3"));
        lyTab4 = (RelativeLayout) findViewById(ResManager.getId("lyTab4"));

        // Listeners go on the containers, not the Buttons, so v.getId() in onClick is a container
        // id such as lyTab1.
        lyTab1.setOnClickListener(this);
        lyTab2.setOnClickListener(this);
        lyTab3.setOnClickListener(this);
        lyTab4.setOnClickListener(this);


        findViewById(ResManager.getId("midTabs")).setBackground(getContext().getResources().getDrawable(ResManager.getDrawableId("tab_nor_bg")));
    }

    public void showIntro(boolean bShow) {
        lyTab4.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void layout(Bundle saveInstance) {
        if (saveInstance == null) {
            // On a fresh start, the first enabled tab in the order document, chat, Q&A,
            // introduction becomes active and gets its default label; with none enabled, nothing
            // is activated.
            if (PlayerLive.getIns().isShowDoc()) {
                activeTabId = ResManager.getId("lyTab1");
                activeTab(ACTIVE_TAB1, getString(ResManager.getStringId("doc")));
            } else if (PlayerLive.getIns().isShowChat()) {
                activeTabId = ResManager.getId("lyTab2");
                activeTab(ACTIVE_TAB2, getString(ResManager.getStringId("chat")));
            } else if(PlayerLive.getIns().isShowQa()){
                activeTabId = ResManager.getId("lyTab3");
                activeTab(ACTIVE_TAB3, getString(ResManager.getStringId("qa")));
            }else if(PlayerLive.getIns().isShowIntro()){
                activeTabId = ResManager.getId("lyTab4");
                activeTab(ACTIVE_TAB4, getString(ResManager.getStringId("introdution")));
            }
        } else {
            // On restore the saved id defaults to lyTab1. Only the document tab has its label
            // reset; the others keep their current text because null text is skipped.
            activeTabId = saveInstance.getInt(ACTIVE_ID, ResManager.getId("lyTab1"));
            if (activeTabId == ResManager.getId("lyTab1")) {
                activeTab(ACTIVE_TAB1, getString(ResManager.getStringId("doc")));
            } else if (activeTabId == ResManager.getId("lyTab2")) {
                activeTab(ACTIVE_TAB2, null);
            } else if (activeTabId == ResManager.getId("lyTab3")) {
                activeTab(ACTIVE_TAB3, null);
            } else if (activeTabId == ResManager.getId("lyTab4")) {
                activeTab(ACTIVE_TAB4, null);
            }
        }
    }

    @Override
    public void onSaveInstence(Bundle outState) {
        outState.putInt(ACTIVE_ID, activeTabId);
    }

    /**
     * Maps a tab number to its Button; a number outside 1 to 4 changes no text.
     */
    public void updateTabText(int tabId, String txt) {
        switch (tabId) {
            case ACTIVE_TAB1:
                tab1.setText(txt);
                break;
            case ACTIVE_TAB2:
                tab2.setText(txt);
                break;
            case ACTIVE_TAB3:
                tab3.setText(txt);
                break;
            case ACTIVE_TAB4:
                tab4.setText(txt);
                break;
        }

        cancelAnimation();
    }

    /**
     * A null or empty txt leaves the label unchanged; the styling pass is the same in every
     * branch.
     */
    protected void activeTab(int tabId, String txt) {
        if (tabId == ACTIVE_TAB1) {
            activeTab(lyTab1);
            if (txt != null && !"".equals(txt))
                tab1.setText(txt);
        } else if (tabId == ACTIVE_TAB2) {
            activeTab(lyTab2);
            if (txt != null && !"".equals(txt)) {
                tab2.setText(txt);
            }
        } else if (tabId == ACTIVE_TAB3) {
            if (txt != null && !"".equals(txt)) {
                tab3.setText(txt);
            }

            activeTab(lyTab3);
        } else if (tabId == ACTIVE_TAB4) {
            if (txt != null && !"".equals(txt)) {
                tab4.setText(txt);
            }

            activeTab(lyTab4);
        }

    }

    protected void activeTab(View tab) {
        cancelAnimation();

        // Every container is restyled on each call, so exactly one ends up selected when tab is
        // one of the four.
        activeTab(tab, lyTab1);
        activeTab(tab, lyTab2);
        activeTab(tab, lyTab3);
        activeTab(tab, lyTab4);
    }

    protected void activeTab(View tab, RelativeLayout lyTab) {
        int textDefaultColor = getContext().getResources().getColor(ResManager.getColorId("mid_tab_text_nor"));
        int toColor = getContext().getResources().getColor(ResManager.getColorId("gs_tab_white"));

        // Child 1 is the indicator and child 0 is the Button, so the tab layout must keep that
        // child order.
        lyTab.getChildAt(1).setBackground(getContext().getResources().getDrawable(ResManager.getColorId("gs_tab_white")));
        if (tab.equals(lyTab)) {
            // The isSelected guard skips restyling a tab that is already active; setTabsDefault
            // clears this flag, so the next activation repaints it.
            if (!lyTab.isSelected()) {
                lyTab.setSelected(true);
                ((Button) lyTab.getChildAt(0)).setTextColor(toColor);
                lyTab.getChildAt(1).setVisibility(View.VISIBLE);

            }
        } else {
            lyTab.setSelected(false);
            ((Button) lyTab.getChildAt(0)).setTextColor(textDefaultColor);
            lyTab.getChildAt(1).setVisibility(View.GONE);
        }
    }

    public void setTabsDefault() {
        lyTab1.setSelected(false);
        lyTab2.setSelected(false);
        lyTab3.setSelected(false);
    }

    @Override
    public void show(boolean flag) {
        rootView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public int getAcitiveId() {
        return activeTabId;
    }

    protected void cancelAnimation() {

    }


    public void showTabs() {
        boolean sDoc = PlayerLive.getIns().isShowDoc();
        boolean sQa = PlayerLive.getIns().isShowQa();
        boolean sChat = PlayerLive.getIns().isShowChat();
        boolean sIntro = PlayerLive.getIns().isShowIntro();

        GenseeLog.i("showTabs bShowDoc = "+sDoc+" bShowQa = "+sQa+" bShowChat = "+sChat+" bShowIntro = "+sIntro);

        lyTab1.setVisibility(sDoc ? View.VISIBLE : View.GONE);
        lyTab2.setVisibility(sChat ? View.VISIBLE : View.GONE);
        lyTab3.setVisibility(sQa ? View.VISIBLE : View.GONE);
        lyTab4.setVisibility(sIntro ? View.VISIBLE : View.GONE);

        // When the document tab is hidden, the first visible tab among chat, Q&A and introduction
        // gets the first-tab left margin instead; for example, with only Q&A and introduction
        // enabled, lyTab3 gets it.
        if (!sDoc) {
            if (sChat) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lyTab2.getLayoutParams();
                lp.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("midtabs_first_margin_left"));
                lyTab2.setLayoutParams(lp);
            } else if (sQa) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lyTab3.getLayoutParams();
                lp.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("midtabs_first_margin_left"));
                lyTab3.setLayoutParams(lp);
            } else if (sIntro) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lyTab4.getLayoutParams();
                lp.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("midtabs_first_margin_left"));
                lyTab4.setLayoutParams(lp);
            }
        }

        // The bar stays visible while at least one tab is enabled.
        show(PlayerLive.getIns().isShowDoc() || PlayerLive.getIns().isShowChat()
                || PlayerLive.getIns().isShowQa() || PlayerLive.getIns().isShowIntro());
    }
}
