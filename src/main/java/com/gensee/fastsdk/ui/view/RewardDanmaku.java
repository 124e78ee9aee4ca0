/*
 * The constructor sets up a DanmakuContext and, when a view is given, prepares it with an empty
 * parser and starts it from the prepared callback. Callers map a tip total to a level with
 * getLevelByTotalReword and pass that level and the text to addRewardDanmaku. addRewardDanmaku
 * schedules one right-to-left item on the view.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.graphics.Color;

import com.gensee.fastsdk.util.GenseeUtils;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * The "X tipped" layer over the video: each tip scrolls by once, coloured and sized by its level
 * (the tip board's medal bands, see getLevelByTotalReword).
 */
public class RewardDanmaku {
    /**
     * Levels are plain ints; addRewardDanmaku treats any value other than the three medals like
     * LEVEL_NONE.
     */
    private static final int LEVEL_NONE = 0;
    private static final int LEVEL_BRONZE = 1;
    private static final int LEVEL_SILVER = 2;
    private static final int LEVEL_GOLD = 3;

    private IDanmakuView mDanmakuView;
    private DanmakuContext mContext;
    private Context context;

    public RewardDanmaku(Context context, IDanmakuView danmakuView) {
        this.context = context;
        this.mDanmakuView = danmakuView;
        // Right-to-left scrolling items are limited to 3 lines and kept from overlapping.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 3);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);

        mContext = DanmakuContext.create();
        // Draws a stroke outline of width 2 around the text; merging is off so two tips with the
        // same text both scroll.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, new float[]{2})
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        // With no view, nothing is prepared and every addRewardDanmaku call returns at once.
        if (mDanmakuView != null) {
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    mDanmakuView.start();
                }
            });
            // The empty parser means the view starts with no items; every item comes from
            // addRewardDanmaku.
            mDanmakuView.prepare(new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            }, mContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * Level of a tip total (in fen): 10000 and more gold, 1000 and more silver, more than 0 bronze.
     */
    public static int getLevelByTotalReword(long total) {
        // Examples: 10000 is gold, 9999 is silver, 1 is bronze, and 0 or a negative total is none.
        if (total >= 10000) {
            return LEVEL_GOLD;
        } else if (total >= 1000) {
            return LEVEL_SILVER;
        } else if (total > 0) {
            return LEVEL_BRONZE;
        }
        return LEVEL_NONE;
    }

    public void addRewardDanmaku(int level, String text) {
        // Tips that arrive while the view is paused or not shown are dropped, not kept for later.
        if (mDanmakuView == null || mDanmakuView.isPaused() || !mDanmakuView.isShown()) {
            return;
        }
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null) {
            return;
        }
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = false;
        // Scheduled 500 past the view's current time so the item is due just ahead of the clock,
        // not already behind it.
        danmaku.time = mDanmakuView.getCurrentTime() + 500;
        // Text size in dp by level: gold 18, silver 16, anything else 14, converted to pixels.
        danmaku.textSize = GenseeUtils.dp2px(context, level == LEVEL_GOLD ? 18 : level == LEVEL_SILVER ? 16 : 14);
        if (level == LEVEL_GOLD) {
            danmaku.textColor = Color.parseColor("#cfac35");
        } else if (level == LEVEL_SILVER) {
            danmaku.textColor = Color.parseColor("#a6a6a6");
        } else if (level == LEVEL_BRONZE) {
            danmaku.textColor = Color.parseColor("#a58e64");
        } else {
            danmaku.textColor = Color.WHITE;
        }
        danmaku.textShadowColor = Color.BLACK;
        mDanmakuView.addDanmaku(danmaku);
    }
}
