/*
 * Drives a danmaku library view for scrolling chat messages. The constructor builds a
 * DanmakuContext with stroke style, a 5-line cap for right-to-left items and overlap settings for
 * scroll and top items. It then prepares the view with an empty parser and starts playback once
 * the view reports it is prepared. addDanmaku turns each message into a plain-text scrolling item,
 * due 500 ms after the view's current time. Its color depends on whether the user sent it.
 * showDanmaku toggles visibility, saves the choice under KEY_DANMAKU_IS_SHOW and notifies
 * listeners. changeDanmakuState applies that saved choice when full screen changes.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.gensee.chat.gif.GifDrawalbe;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.PreferUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SimpleTextCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

public class Danmaku {

    private BaseDanmakuParser mParser;
    private IDanmakuView mDanmakuView;
    private DanmakuContext mContext;
    private Context context;
    /**
     * Both pixel sizes are computed once, in the constructor.
     */
    private float pixelSizeFromDp16 = 0;
    private float pixelSizeFromDp14 = 0;
    /**
     * Notified in insertion order on every showDanmaku call that gets past its null check.
     */
    private List<OnShowDanmakuListener> onShowDanmakuListenerList = new ArrayList<>();
    public void addOnShowDanmakuListener(OnShowDanmakuListener onShowDanmakuListener) {
        this.onShowDanmakuListenerList.add(onShowDanmakuListener);
    }
    /**
     * 弹幕显示状态监听
     */
    public interface OnShowDanmakuListener {
        void showDanmaku(boolean isShow);
    }
    private OnShowDanmakuListener onShowDanmakuListener;
    private ExecutorService threadPool;
    private DanmakuRunnable danmakuRunnable;

    /**
     * 0 means use the 14 dp size; any other value is used directly as the text size.
     */
    private int configTextSize;

    public void setDanmakuTextSize(int textSize) {
        this.configTextSize = textSize;
    }

    public Danmaku(Context context, IDanmakuView danmakuView) {
        this.mDanmakuView = danmakuView;
        this.context = context;
        initDamaku();
    }

    private void initDamaku() {
        pixelSizeFromDp16 = GenseeUtils.dp2px(context, 16);
        pixelSizeFromDp14 = GenseeUtils.dp2px(context, 14);

        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Keyed by danmaku type; only right-to-left scroll items get a line cap.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        // Only scroll and top-fixed types are listed for overlap handling.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        //danmaku 初始化部分设置
        mContext = DanmakuContext.create();
        // Stroke width 2. Duplicate merging is off, so identical messages each show. The text is
        // scaled by 1.2.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, new float[]{2})
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1)//滚动弹幕速度，越大速度越慢
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new SimpleTextCacheStuffer(), mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

        // With a null view only the context is built, and showDanmaku returns early.
        if (mDanmakuView != null) {
            // A null stream gives a parser that yields an empty Danmakus, so every item comes from
            // addDanmaku.
            mParser = createParser(null);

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
                    // Playback begins as soon as the library reports it is prepared.
                    mDanmakuView.start();
                }
            });

            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {

                @Override
                public void onDanmakuClick(IDanmakus danmakus) {
                }

                @Override
                public void onDanmakuClick(BaseDanmaku latest) {
                }
            });

            // Called after setCallback so that prepared() reaches the callback above.
            mDanmakuView.prepare(mParser, mContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);

        }
    }

    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku,
                                   boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // Drops Spanned text when the library releases an item's resources; plain String text
            // is left alone.
            if (danmaku.text instanceof Spanned) {
                danmaku.text = "";
            }
        }
    };

    public void addDanmaku(String message, boolean isSelfSend, byte priority) {
        // Messages that arrive while the view is paused or not shown are dropped, not queued.
        if (mDanmakuView.isPaused() || !mDanmakuView.isShown()) {
            return;
        }

        configAndAddDanmaku(message, isSelfSend, priority);
    }

    /**
     * Example: "<span>a&amp;b</span>" loses its wrapper to "a&amp;b", and Html.fromHtml turns it
     * into the text "a&b". The tags are stripped only when both the opening and closing tags are
     * present.
     */
    private void configAndAddDanmaku(String message, boolean isSelfSend, byte priority) {
        //danmaku 显示部分设置
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL); // 滚动弹幕
        if (danmaku == null || mDanmakuView == null) {
            return;
        }

        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (message.startsWith("<span>") && message.endsWith("</span>")) {
            message = message.substring("<span>".length(), message.length() - "</span>".length());
        }
        message = Html.fromHtml(message).toString();
        danmaku.text = message;
        danmaku.padding = 5;
        danmaku.priority = priority;  // 每一条弹幕优先级不同保证显示
        danmaku.isLive = false;
        // 设置弹幕出现时间
        danmaku.time = mDanmakuView.getCurrentTime() + 500;
        // 设置弹幕字体大小
        danmaku.textSize = configTextSize == 0 ? pixelSizeFromDp14 : configTextSize;
        // 204 on the 0–255 alpha scale.
        danmaku.alpha = 204;

        // The user's own messages get a fixed custom color; all others are white.
        if (isSelfSend) {
            danmaku.textColor = Color.parseColor("#ff665d");
        } else {
            danmaku.textColor = Color.WHITE;
        }

        danmaku.textShadowColor = Color.BLACK;
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * Holds arguments for a later configAndAddDanmaku call. That call skips the paused and shown
     * check in addDanmaku.
     */
    private class DanmakuRunnable implements Runnable {
        protected String message;
        protected boolean isSelfSend;
        protected byte priority;

        public DanmakuRunnable(String message, boolean isSelfSend, byte priority) {
            this.message = message;
            this.isSelfSend = isSelfSend;
            this.priority = priority;
        }

        @Override
        public void run() {
            configAndAddDanmaku(message, isSelfSend, priority);
        }

    }

    /**
     * 16 dp in landscape, 14 dp otherwise, using the sizes cached at construction.
     */
    private float getNowOrientationTextSize() {
        if (GenseeUtils.isLandscape(context)) {
            return pixelSizeFromDp16;
        } else {
            return pixelSizeFromDp14;
        }
    }

    //创建图文混排
    private SpannableStringBuilder createSpannable(Drawable drawable) {
        // The ImageSpan draws the drawable over the six placeholder characters. A fixed label is
        // then appended, and a background span covers the whole string.
        String text = "bitmap";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ImageSpan span = new ImageSpan(drawable);
        spannableString.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.append("图文混排");
        final BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.parseColor("#8A2233B1"));
        spannableString.setSpan(backgroundColorSpan, 0, spannableString.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Each GIF frame update redraws just the one danmaku it was built for.
     */
    private class MyUIUpdateLis implements GifDrawalbe.UpdateUIListen {
        private BaseDanmaku danmaku;

        public MyUIUpdateLis(BaseDanmaku danmaku) {
            this.danmaku = danmaku;
        }

        @Override
        public void updateUI() {
            mDanmakuView.invalidateDanmaku(danmaku, false);
        }
    }

    /**
     * A non-null stream is loaded with the Bili loader. An IllegalDataException is only printed,
     * and the parser is still built from whatever data source the loader holds.
     */
    private BaseDanmakuParser createParser(InputStream stream) {

        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };

        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }


    /**
     * 显示隐藏弹幕
     *
     * @param isShow true 显示 false 隐藏
     */

    public void showDanmaku(boolean isShow, View danmakuView) {
        // With no view, this returns before saving the preference or notifying listeners.
        // Otherwise the order is library view, then preference, then listeners, then the optional
        // extra view.
        if (null == mDanmakuView) {
            return;
        }

        if (isShow) {
            mDanmakuView.show();
        } else {
            mDanmakuView.hide();
        }
        PreferUtil.getIns().putBoolean("KEY_DANMAKU_IS_SHOW", isShow);

        for (OnShowDanmakuListener onShowDanmakuListener : onShowDanmakuListenerList) {
            onShowDanmakuListener.showDanmaku(isShow);
        }

        if (danmakuView != null) {
            danmakuView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 全屏状态改变
     *
     * @param isFullScreen true 全屏 false 半屏
     */
    public void changeDanmakuState(boolean isFullScreen, View danmakuView) {
        // Shows danmaku only in full screen with the saved preference true; half screen always
        // hides them without changing the preference. Unlike showDanmaku, danmakuView must be
        // non-null here.
        boolean isShow = PreferUtil.getIns().getBoolean("KEY_DANMAKU_IS_SHOW");
        if (isFullScreen && isShow) {
            mDanmakuView.show();
            danmakuView.setVisibility(View.VISIBLE);
        } else {
            mDanmakuView.hide();
            danmakuView.setVisibility(View.GONE);
        }
    }
}
