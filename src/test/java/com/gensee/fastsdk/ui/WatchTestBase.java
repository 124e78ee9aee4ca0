/*
 * Sets up what each watch-screen test needs and holds the helpers they share. setUp starts a
 * StubSite with room 12345678, whose join password is 333, and puts the device on Wi-Fi. open
 * calls PlayerLive.startLive as the app would, takes the activity intent it launched, and builds
 * that activity, keeping its controller so tearDown can destroy it and wait for the engine before
 * stopping the site. The room answers on background threads, so idleUntil and engineIdle keep
 * running the main looper until a condition holds or the engine has drained its queue. View and
 * text helpers resolve ids by name through ResManager and fail the test when an id is missing.
 */
package com.gensee.fastsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.room.RTRoom;
import com.gensee.routine.State;
import com.gensee.stub.site.StubSite;
import com.gensee.taskret.OnTaskRet;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the watch screen tests share: a room of the stub site, a device on Wi-Fi, the screen as the
 * app opens it through PlayerLive.startLive, and the waits and view helpers.
 */
abstract class WatchTestBase {
    protected StubSite site;
    protected StubSite.Room room;
    /**
     * Set by open and replaced by tests that rebuild the screen; it is null when a test never
     * opened one, and then tearDown skips destroying it.
     */
    protected ActivityController<? extends BaseWatchActivity> controller;

    @Before
    public void setUp() throws Exception {
        site = new StubSite(0);
        room = site.addRoom("12345678");
        // open(config, screen) joins with this password; any other password makes the site refuse
        // the join.
        room.joinPwd = "333";
        site.start();
        // On Wi-Fi the screen joins without the mobile-network prompt that
        // mobileNetworkAsksBeforeJoining checks.
        network(ConnectivityManager.TYPE_WIFI, 0);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // onDestroy releases PlayerLive and leaves the room
            controller.pause().stop().destroy();
            // Waits for the engine so the leave started by onDestroy has finished before the site
            // is stopped.
            engineIdle();
        }
        site.stop();
    }

    /** The device's network (type < 0: none). */
    static void network(int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network; otherwise a connected, available NetworkInfo
        // of the given type and subtype is reported.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
    }

    /** The device's network changes (type < 0: none) and the system says so. */
    static void networkChanges(int type, int subType) {
        network(type, subType);
        // network alone only changes what ConnectivityManager reports; the broadcast tells
        // registered receivers, and the idle runs them.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GSFastConfig watchMode(int mode) {
        GSFastConfig config = new GSFastConfig();
        // The tests pair mode 0 with LiveActivity and mode 1 with WatchActivity, and open asserts
        // that startLive launched the matching class.
        config.setWatchScreenMode(mode);
        return config;
    }

    /** As the app: startLive, then the screen it started, created and resumed (it joins at once). */
    <T extends BaseWatchActivity> T open(GSFastConfig config, Class<T> screen, String joinPwd) {
        InitParam p = new InitParam();
        p.setDomain(site.getDomain());
        p.setNumber("12345678");
        p.setNickName("viewer");
        p.setJoinPwd(joinPwd);
        Application app = RuntimeEnvironment.getApplication();
        PlayerLive.getIns().startLive(app, config, p);
        // This takes the intent startLive launched off Robolectric's queue; it is null if nothing
        // was started, and the assertion fails if another screen was chosen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        // Stored before setup so that tearDown still destroys the screen if setup throws.
        controller = c;
        return c.setup().get();
    }

    <T extends BaseWatchActivity> T open(GSFastConfig config, Class<T> screen) {
        return open(config, screen, "333");
    }

    <T extends BaseWatchActivity> T joined(GSFastConfig config, Class<T> screen) throws Exception {
        T a = open(config, screen);
        // The engineIdle after S_JOINED also lets messages the engine sent right after the join
        // reach the screen.
        idleUntil(() -> PlayerLive.getIns().getLiveStatus() == PlayerLive.S_JOINED);
        engineIdle();
        return a;
    }

    LiveActivity live() throws Exception {
        return joined(watchMode(0), LiveActivity.class);
    }

    /** Runs the main looper until cond holds; the room answers on background threads. */
    static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        // The condition is checked after each idle, so one that already holds returns after a
        // single pass. The 10 ms sleep gives background threads time between passes, up to a
        // 30-second deadline.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits until the engine has sent everything asked of it so far, then runs the main looper. */
    static void engineIdle() throws InterruptedException {
        final BlockingQueue<Boolean> done = new LinkedBlockingQueue<Boolean>();
        // A request named "idle" is passed to the engine; its result arriving is taken as the sign
        // that the requests before it were handled.
        RTRoom.getIns().getRoutine().createRTRoutine("idle", new OnTaskRet() {
            public void onTaskRet(boolean ret, int id, String desc) {
                done.add(ret);
            }
        });
        // Only the arrival of the result is checked, not whether ret is true; a null after 30
        // seconds fails the test.
        assertNotNull(done.poll(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View view(View root, String id) {
        View v = root.findViewById(ResManager.getId(id));
        // The id's name is the failure message, so a missing view names itself.
        assertNotNull(id, v);
        return v;
    }

    static View view(Activity a, String id) {
        return view(a.getWindow().getDecorView(), id);
    }

    static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    static String text(Activity a, String id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static boolean shown(Activity a, String id) {
        return view(a, id).isShown();
    }

    static String str(String name) {
        // Resolving the string by name compares against the app's own resources rather than a
        // copied literal.
        return RuntimeEnvironment.getApplication().getString(ResManager.getStringId(name));
    }

    static void click(View root, String id) {
        assertTrue(id, view(root, id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, String id) {
        click(a.getWindow().getDecorView(), id);
    }

    /** The message of the dialog on screen, or null when none is showing. */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Also null when the latest dialog has already been dismissed, not only when none was ever
        // shown.
        return d == null || !d.isShowing() ? null : text(d.getWindow().getDecorView(), "gs_message");
    }

    static void dialogButton(String id) {
        // Acts on the latest dialog even if it has been dismissed, and fails with a
        // NullPointerException when no dialog was ever shown.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    static long me() {
        return PlayerLive.getIns().getSelf().getId();
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The host starts the live: the server tells the room it is publishing. */
    static void hostStarts() throws InterruptedException {
        // Calls the room's publish handler directly, as if the server had sent the state.
        RTRoom.getIns().OnRoomPublish(State.S_RUNNING);
        engineIdle();
    }
}
