package com.gensee.fastsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GenseeVod;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.stub.site.StubSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The recording screen as GenseeVod.startVod opens it, for a recording of the site and a downloaded one. */
@RunWith(RobolectricTestRunner.class)
public class VodScreenTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private StubSite site;
    private ActivityController<Activity> host;
    private ActivityController<VodActivity> controller;

    @Before
    public void setUp() throws Exception {
        site = new StubSite(0);
        StubSite.Recording rec = site.addRecording("87654321");
        rec.vodPwd = "555";
        rec.subject = "Optics, lesson 1";
        site.start();
        // startVod wants an activity: it starts the screen without FLAG_ACTIVITY_NEW_TASK
        host = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        host.pause().stop().destroy();
        site.stop();
    }

    /** Builds the screen startVod started and waits until the recording has played its first second. */
    private VodActivity open() throws InterruptedException {
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(VodActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(VodActivity.class, intent).setup();
        VodActivity activity = controller.get();
        long end = System.currentTimeMillis() + 30000;
        while (!"00:00:01".equals(text(activity, "gs_vod_position_tv"))) {
            assertTrue("the recording never played", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("00:01:00", text(activity, "gs_vod_duration_tv"));
        assertTrue(activity.findViewById(ResManager.getId("gs_vod_play_iv")).isSelected());
        return activity;
    }

    private static String text(VodActivity activity, String id) {
        return ((TextView) activity.findViewById(ResManager.getId(id))).getText().toString();
    }

    @Test
    public void playsARecordingOfTheSite() throws Exception {
        InitParam p = new InitParam();
        p.setDomain(site.getDomain());
        p.setNumber("87654321");
        p.setNickName("viewer");
        p.setJoinPwd("555");
        GenseeVod.startVod(host.get(), p);
        VodActivity activity = open();
        assertEquals("Optics, lesson 1", text(activity, "gs_vod_title"));
    }

    @Test
    public void playsADownloadedRecording() throws Exception {
        GenseeVod.startVod(host.get(),
                new OfflinePlayParam(dir.newFolder("vod87654321").getPath()));
        open();
    }
}
