/*
 * Runs one SDK entry from a host activity against a local site, chosen by the "start" system
 * property, and records the screen it opens. The site is filled with one room and two recordings
 * before it starts. The network is then reported as Wi-Fi, and the entry is called from a plain
 * activity. The activity the entry asked for is built from the recorded intent. The main looper is
 * pumped until a join or playback condition holds, and the run then prints the visible texts,
 * writes a PNG of the window and tears everything down in order.
 */
package com.gensee.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.GenseeVod;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.stub.site.StubSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/**
 * The example host app of the README's start command (-Dstart=watch, watch-portrait, publish,
 * publish-landscape, vod or vod-offline): a room and a recording on the stub web site, the SDK's
 * public entry called from the host's activity, the screen it starts, its texts and a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    @Test
    public void start() throws Exception {
        // With no property set, the watch screen is started.
        String what = System.getProperty("start", "watch");
        StubSite site = new StubSite(0);
        // The number, join password, account and account password set here must match the values
        // the switch below puts into InitParam for each mode.
        StubSite.Room room = site.addRoom("12345678");
        room.joinPwd = "333";
        room.account = "teacher";
        room.accountPwd = "888";
        room.subject = "Lesson 1";
        StubSite.Recording vod = site.addRecording("87654321");
        vod.subject = "Lesson 1";
        // Duration in milliseconds; the chapters below start at 0, 15000 and 30000, which splits
        // the 45 s into three 15 s chapters.
        vod.duration = 45 * 1000;
        // Each chapter gets a generated PNG page, so its name is visible in the saved screenshot.
        vod.addChapter("Intro", 0, page("Intro", Color.rgb(0x1e, 0x88, 0xe5)));
        vod.addChapter("Mirrors", 15000, page("Mirrors", Color.rgb(0x43, 0xa0, 0x47)));
        vod.addChapter("Lenses", 30000, page("Lenses", Color.rgb(0xfb, 0x8c, 0x00)));
        vod.addChat("teacher", "welcome to lesson 1", 500);
        vod.addChat("student", "hello", 1000);
        // the recording the host has downloaded (vod-offline)
        StubSite.Recording downloaded = site.addRecording("87650000");
        downloaded.subject = "Lesson 2";
        downloaded.duration = 20 * 1000;
        downloaded.addChapter("Prisms", 0, page("Prisms", Color.rgb(0x8e, 0x24, 0xaa)));
        downloaded.addChapter("Colours", 10000, page("Colours", Color.rgb(0xe5, 0x39, 0x35)));
        downloaded.addChat("teacher", "lesson 2, offline", 500);
        site.start();

        // the device is on Wi-Fi (on a mobile network the watch screens ask before joining)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // setup() creates, starts and resumes a bare Activity; the entries launch their screens
        // from it, and Robolectric records those starts instead of running them.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InitParam param = new InitParam();
        // The SDK is pointed at the local site's domain, so the room and recordings above are the
        // ones it finds.
        param.setDomain(site.getDomain());
        param.setNickName("viewer");
        GSFastConfig config = new GSFastConfig();
        // Polled after the screen is built; the vod cases leave it null because their condition
        // needs a view that only exists once the screen is set up.
        BooleanSupplier started;
        switch (what) {
            case "watch":
            case "watch-portrait":
                param.setNumber("12345678");
                param.setJoinPwd("333");
                // Plain "watch" uses the video+document layout, and "watch-portrait" uses the
                // portrait one.
                config.setWatchScreenMode("watch".equals(what) ? GSFastConfig.WATCH_SCREEN_MODE_VIDEO_DOC
                        : GSFastConfig.WATCH_SCREEN_MODE_PORTRAIT);
                PlayerLive.getIns().startLive(host, config, param);
                started = () -> PlayerLive.getIns().getLiveStatus() == PlayerLive.S_JOINED;
                break;
            case "publish":
            case "publish-landscape":
                param.setNumber("12345678");
                // Publishing logs in as the room's account, with the same name and password as
                // room.account and room.accountPwd.
                param.setNickName("teacher");
                param.setLoginAccount("teacher");
                param.setLoginPwd("888");
                config.setPublish(true);
                if ("publish-landscape".equals(what)) {
                    config.setPublishScreenMode(GSFastConfig.PUB_SCREEN_MODE_LANDSCAPE);
                    // The qualifier switches the configuration to landscape before the screen
                    // activity is built, so it inflates with landscape resources.
                    RuntimeEnvironment.setQualifiers("+land");
                }
                PlayerLive.getIns().startLive(host, config, param);
                started = () -> RTLive.getIns().isJoin();
                break;
            case "vod":
                param.setNumber("87654321");
                GenseeVod.startVod(host, param);
                started = null;
                break;
            case "vod-offline":
                // a downloaded recording as the host keeps it: a folder in the app's files
                File rec = new File(host.getFilesDir(), "vod/87650000");
                downloaded.download(rec);
                GenseeVod.startVod(host, new OfflinePlayParam(rec.getAbsolutePath()));
                started = null;
                break;
            default:
                // Any other value stops the run before any screen is opened.
                throw new IllegalArgumentException("start: watch, watch-portrait, publish, publish-landscape, vod or vod-offline");
        }

        // the device opens the screen the entry asked for
        Intent intent = shadowOf(host).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
        final Activity activity = screen.get();
        if (started == null) {
            // a recording has started once it has played into its first chapter
            final SeekBar bar = (SeekBar) activity.findViewById(ResManager.getId("gs_vod_seekbar"));
            // The bar is captured once, and its progress is read on every poll of the loop below.
            started = () -> bar.getProgress() >= 2000;
        }
        // Deadline of 15 s of wall time. Each round runs the tasks posted to the main looper, then
        // sleeps 20 ms so background threads can deliver.
        long end = System.currentTimeMillis() + 15000;
        while (!started.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + ": no join / recording start within 15 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // let the screen take in what came with the join
        for (int i = 0; i < 50; i++) {
            // There are 50 more rounds of idle plus 20 ms, about one second, for callbacks that
            // follow the join to reach the views.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View decor = activity.getWindow().getDecorView();
        // The label is "playing" for both vod modes and "joined" for the others.
        System.out.println("== " + what + ": " + cls.getSimpleName() + (what.startsWith("vod") ? " playing" : " joined") + " ==");
        printTexts(decor);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file is written to target/start-<mode>.png relative to the working directory, and
        // mkdirs creates target if needed.
        File png = new File("target", "start-" + what + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as " + png.getAbsolutePath());

        // The screen is taken down in lifecycle order. The looper is then idled so callbacks
        // posted during destroy run before the site stops.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        site.stop();
    }

    /** A chapter's page: its name on a plain coloured sheet, as a PNG. */
    private static byte[] page(String name, int color) {
        // A 640×480 sheet. The text is centred on x = 320, half the width, with its baseline at y
        // = 260.
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(64);
        paint.setTextAlign(Paint.Align.CENTER);
        new Canvas(b).drawText(name, 320, 260, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The texts of the shown text views, with their view names. */
    private static void printTexts(View v) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // A view without an id prints its bare text; any other view is prefixed with its
            // resource entry name and ": ".
            String name = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()) + ": ";
            System.out.println("  " + name + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            // Children are visited depth-first, in child order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
