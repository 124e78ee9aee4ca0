// Stand-in for the DanmakuFlameMaster danmaku library (not served by the reachable repositories): the view the layouts name.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/**
 * Keeps the danmaku it is given (getDanmakus) instead of drawing them; prepare reports prepared()
 * at once, and the state calls (start, pause, show, release ...) change what the getters say.
 */
public class DanmakuView extends View implements IDanmakuView {

    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private DrawHandler.Callback callback;
    private boolean prepared;
    private boolean paused = true;
    private boolean danmakuVisible = true;
    private long startTime;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * The listener is dropped here, so no click ever reaches it, while the library's view keeps it
     * and reports taps on danmaku.
     */
    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        prepared = true;
        if (callback != null) {
            callback.prepared();
        }
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void showFPS(boolean show) {
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        paused = false;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isShown() {
        return danmakuVisible && super.isShown();
    }

    @Override
    public void show() {
        danmakuVisible = true;
    }

    @Override
    public void hide() {
        danmakuVisible = false;
        danmakus.clear();
    }

    /**
     * Counts uptime since start() even while paused, unlike the library, whose danmaku timer stops
     * during a pause. Before the first start() it gives 0.
     */
    @Override
    public long getCurrentTime() {
        return startTime == 0 ? 0 : SystemClock.uptimeMillis() - startTime;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        danmakus.add(item);
        invalidate();
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        invalidate();
    }

    @Override
    public void clearDanmakusOnScreen() {
        danmakus.clear();
    }

    @Override
    public void release() {
        prepared = false;
        paused = true;
        danmakus.clear();
    }

    /** The danmaku added since the last clear, hide or release. */
    public List<BaseDanmaku> getDanmakus() {
        return danmakus;
    }
}
