/*
 * Drives GenseeVod.startVod from a plain host activity against a local StubSite that holds one
 * recording, then builds VodActivity from the intent the host was asked to start and checks what
 * the screen shows. setUp registers the recording and starts the site before any test runs.
 * tearDown destroys the recording screen, then the host, and stops the site last. Each test calls
 * startVod first and then open, which takes the host's next started activity as the recording
 * screen and waits for playback, so later checks read a screen that is already playing.
 */
package com.gensee.fastsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The recording screen as GenseeVod.startVod opens it, for a recording of the site and a downloaded one. */
@RunWith(RobolectricTestRunner.class)
public class VodScreenTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private StubSite site;
    private StubSite.Recording rec;
    /**
     * The activity startVod is handed in every test; tearDown always destroys it.
     */
    private ActivityController<Activity> host;
    /**
     * Stays null until open builds the screen, so tearDown only tears it down in tests that got
     * that far.
     */
    private ActivityController<VodActivity> controller;

    @Before
    public void setUp() throws Exception {
        site = new StubSite(0);
        rec = site.addRecording("87654321");
        // The same value the site test passes as join password.
        rec.vodPwd = "555";
        rec.subject = "Optics, lesson 1";
        // 45 s in milliseconds, which the screen shows as 00:00:45; the downloaded test lowers it
        // to 20 s before downloading.
        rec.duration = 45 * 1000;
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
    private VodActivity open(String duration) throws InterruptedException {
        // getNextStartedActivity takes the recorded intent off the shadow's queue, so each
        // startVod call pairs with one open.
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(VodActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(VodActivity.class, intent).setup();
        VodActivity activity = controller.get();
        // Polls for up to 30 s. Each round idles the main looper so posted UI updates run, and the
        // short sleep lets work off the main thread progress. The loop ends once the position
        // reads 00:00:01, and the assertion fails the test once the deadline passes.
        long end = System.currentTimeMillis() + 30000;
        while (!"00:00:01".equals(text(activity, "gs_vod_position_tv"))) {
            assertTrue("the recording never played", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Read only after the first second has played, in the same h:mm:ss form as the position,
        // e.g. 45000 ms as 00:00:45.
        assertEquals(duration, text(activity, "gs_vod_duration_tv"));
        // The test takes a selected play button as the playing state.
        assertTrue(activity.findViewById(ResManager.getId("gs_vod_play_iv")).isSelected());
        return activity;
    }

    private static String text(VodActivity activity, String id) {
        // Looks the view up by its resource name through ResManager; the cast fails if that id is
        // not a TextView.
        return ((TextView) activity.findViewById(ResManager.getId(id))).getText().toString();
    }

    @Test
    public void playsARecordingOfTheSite() throws Exception {
        InitParam p = new InitParam();
        // Number and join password match the recording added in setUp, so the screen opens it and
        // shows its subject as title.
        p.setDomain(site.getDomain());
        p.setNumber("87654321");
        p.setNickName("viewer");
        p.setJoinPwd("555");
        GenseeVod.startVod(host.get(), p);
        VodActivity activity = open("00:00:45");
        assertEquals("Optics, lesson 1", text(activity, "gs_vod_title"));
    }

    @Test
    public void playsADownloadedRecording() throws Exception {
        // Changed before download so the downloaded copy carries 20 s; open then expects 00:00:20.
        rec.duration = 20 * 1000;
        // Chapters start at 0 and 10000 ms, and both are listed by name in that order.
        rec.addChapter("Intro", 0, null);
        rec.addChapter("Mirrors", 10000, null);
        rec.addChat("teacher", "welcome", 500);
        File folder = dir.newFolder("vod87654321");
        // Writes the recording with its chapters and chat into the temporary folder, which
        // OfflinePlayParam then points the screen at.
        rec.download(folder);
        GenseeVod.startVod(host.get(), new OfflinePlayParam(folder.getPath()));
        VodActivity activity = open("00:00:20");
        assertEquals(Arrays.asList("Intro", "Mirrors"), rows(activity, "gs_vod_chapter_lv"));
        assertEquals(Arrays.asList("teacher: welcome"), rows(activity, "gs_vod_chat_lv"));
    }

    private static List<String> rows(VodActivity activity, String listId) {
        ListView lv = (ListView) activity.findViewById(ResManager.getId(listId));
        List<String> rows = new ArrayList<String>();
        // Each list item is cast to String, so the chapter and chat lists are expected to hold
        // their rows as plain texts, such as "teacher: welcome".
        for (int i = 0; i < lv.getCount(); i++) {
            rows.add((String) lv.getItemAtPosition(i));
        }
        return rows;
    }
}
