// Stand-in for the DanmakuFlameMaster danmaku library (not served by the reachable repositories): only the members the sdk calls.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    private final int type;

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    /** When it appears, in the view's time (IDanmakuView.getCurrentTime). */
    public long time;
    public float textSize;
    public int alpha;
    public int textColor;
    public int textShadowColor;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
