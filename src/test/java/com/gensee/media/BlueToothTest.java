/*
 * Drives the BlueToother singleton under Robolectric through init and release for each SDK flag
 * and through system Bluetooth broadcasts, then checks the SCO start and stop calls, the audio
 * mode and which receivers are registered. setUp gives BlueToother a context whose AudioManager
 * logs SCO start and stop into sco, grants both Bluetooth permissions, turns the adapter on and
 * makes SCO usable off call. Broadcasts go through send, which runs the main looper and then
 * drains the shared ThreadPool, so assertions see what receivers handed off. Because the singleton
 * outlives each test, tearDown releases both SDKs and drains the pool.
 */
package com.gensee.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;

import com.gensee.utils.ThreadPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BlueToothTest {
    /**
     * The flags are bits: tearDown releases both at once with PLAYER | RT, while tests init and
     * release them one by one to check that SCO stays up while either SDK still holds it.
     */
    private static final int PLAYER = BlueToother.SDK_FLAG_PLAYER;
    private static final int RT = BlueToother.SDK_FLAG_RT;

    /**
     * Shared by every test in the process, so whatever one test leaves registered or running is
     * seen by the next unless tearDown releases it.
     */
    private final BlueToother bt = BlueToother.getIns();
    /** SCO start/stop calls, recorded by the AudioManager that ctx hands out. */
    private final List<String> sco = new ArrayList<String>();
    private Application app;
    private AudioManager audio;
    private Context ctx;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Only the two SCO calls are overridden, so they are logged instead of acting, and every
        // other AudioManager method keeps its inherited behaviour.
        final AudioManager recording = new AudioManager(app) {
            @Override
            public void startBluetoothSco() {
                sco.add("start");
            }

            @Override
            public void stopBluetoothSco() {
                sco.add("stop");
            }
        };
        // getApplicationContext returns the wrapper itself, so code that switches to the
        // application context still gets the recording AudioManager; any other service name falls
        // through to the real application.
        ctx = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Object getSystemService(String name) {
                return AUDIO_SERVICE.equals(name) ? recording : super.getSystemService(name);
            }
        };
        // a phone with Bluetooth on, SCO usable off call, and both permissions BlueToother checks
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // requestedPermissions and requestedPermissionsFlags are parallel arrays: the flag at each
        // index says whether the permission at that index is granted.
        info.requestedPermissions = new String[] { Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN };
        info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED,
                PackageInfo.REQUESTED_PERMISSION_GRANTED };
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
    }

    @After
    public void tearDown() throws Exception {
        // Releasing both bits covers tests that end with one or both SDKs still inited; the pool
        // is then drained so its work cannot spill into the next test.
        bt.release(PLAYER | RT);
        flushPool();
    }

    /**
     * Queues a marker task on the shared ThreadPool and blocks until it runs; the tests take that
     * as the point where work BlueToother queued earlier is done.
     */
    private static void flushPool() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // Fails the test rather than hanging when the pool does not reach the marker within 30 s.
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /** Sends a broadcast, lets the receivers run, then waits for the work they hand to the pool. */
    private void send(Intent intent) throws InterruptedException {
        app.sendBroadcast(intent);
        // Robolectric delivers broadcasts on the main looper, so without idling the receivers
        // would not have run yet and flushPool would wait for nothing.
        shadowOf(Looper.getMainLooper()).idle();
        flushPool();
    }

    /**
     * Stands in for the system's SCO audio state broadcast, carrying the given state as its extra.
     */
    private void scoState(int state) throws InterruptedException {
        send(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state));
    }

    /**
     * Counts registered receivers whose filter lists the action, which shows both that a receiver
     * was registered and that repeated init did not register it twice.
     */
    private int receiversFor(String action) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void headsetCallRoutesAudioThroughSco() throws Exception {
        // One init with the player flag alone is enough to request SCO once and to listen for both
        // SCO state updates and headset disconnects.
        bt.init(ctx, PLAYER);
        assertEquals("[start]", sco.toString());
        assertEquals(1, receiversFor(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        assertEquals(1, receiversFor(BluetoothDevice.ACTION_ACL_DISCONNECTED));

        // CONNECTING is not yet connected; only the CONNECTED state makes isConnected true, turns
        // SCO on and switches to communication mode.
        scoState(AudioManager.SCO_AUDIO_STATE_CONNECTING);
        assertFalse(bt.isConnected());
        scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        assertTrue(bt.isConnected());
        assertTrue(audio.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // Disconnect drops the connected flag and puts the mode back to normal.
        scoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
        assertFalse(bt.isConnected());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        scoState(AudioManager.SCO_AUDIO_STATE_ERROR);
        // By now exactly one stop has been logged, after the disconnect and error states.
        assertEquals("[start, stop]", sco.toString());

        // Releasing the last SDK calls stop once more even though SCO is already down, and leaves
        // SCO off.
        bt.release(PLAYER);
        assertEquals("[start, stop, stop]", sco.toString());
        assertFalse(audio.isBluetoothScoOn());
    }

    @Test
    public void scoStaysUpUntilEverySdkReleased() throws Exception {
        bt.init(ctx, PLAYER);
        scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        // the second SDK joins the running session without starting SCO again
        bt.init(ctx, RT);
        assertEquals("[start]", sco.toString());

        // With RT still inited, releasing the player neither stops SCO nor clears the connected
        // state.
        bt.release(PLAYER);
        assertEquals("[start]", sco.toString());
        assertTrue(bt.isConnected());
        bt.release(RT);
        assertEquals("[start, stop]", sco.toString());
        assertFalse(bt.isConnected());

        // no SDK left: a headset connecting starts nothing
        assertEquals(0, receiversFor(BluetoothDevice.ACTION_ACL_CONNECTED));
        // The broadcast is sent anyway; with no receiver left it must not start SCO.
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        assertEquals("[start, stop]", sco.toString());

        // released, so the next init starts SCO again
        bt.init(ctx, PLAYER);
        assertEquals("[start, stop, start]", sco.toString());
    }

    @Test
    public void noScoWithoutPermissionAdapterOrOffCallSupport() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        bt.init(ctx, PLAYER);
        bt.release(PLAYER);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        shadowOf(audio).setIsBluetoothScoAvailableOffCall(false);
        bt.init(ctx, PLAYER);
        bt.release(PLAYER);
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);

        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Only BLUETOOTH is granted here, so the BLUETOOTH_ADMIN check fails; this last condition
        // is left as is because the test ends.
        info.requestedPermissions = new String[] { Manifest.permission.BLUETOOTH };
        info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
        bt.init(ctx, PLAYER);
        bt.release(PLAYER);

        assertFalse(sco.contains("start"));
        assertEquals(0, receiversFor(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
    }

    @Test
    public void headsetGoneOrAdapterOffReleasesEverySdk() throws Exception {
        bt.init(ctx, PLAYER);
        bt.init(ctx, RT);
        scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        // Clearing the log leaves only what the disconnect itself causes: a single stop, even with
        // two SDKs inited.
        sco.clear();
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        assertEquals("[stop]", sco.toString());
        assertFalse(audio.isBluetoothScoOn());
        assertFalse(bt.isConnected());

        // Only RT is inited again; turning the adapter off then stops SCO once more, the same way
        // the headset disconnect did.
        bt.init(ctx, RT);
        scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        sco.clear();
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals("[stop]", sco.toString());
        assertFalse(bt.isConnected());

        // both SDKs still use SCO once the headset is back: the player leaving keeps it up
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        bt.release(PLAYER);
        // The player was not inited again after the disconnect, yet releasing it still leaves SCO
        // connected.
        assertTrue(bt.isConnected());
    }

    @Test
    public void headsetConnectRetriesUntilScoConnects() throws Exception {
        bt.init(ctx, PLAYER);
        bt.init(ctx, RT);
        // A headset connecting while SCO is not connected schedules a retry on the main looper.
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        // nothing connected yet: init ran again and a retry is due in 3 s
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // Advancing the fake clock by 3000 ms fires that retry, and flushPool waits for the work
        // it queues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        flushPool();
        // each receiver is registered once, however often init runs
        assertEquals(1, receiversFor(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        assertEquals(1, receiversFor(BluetoothDevice.ACTION_ACL_CONNECTED));

        scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        assertTrue(bt.isConnected());
        // A ZERO next-task time means nothing is pending, so reaching CONNECTED cancelled the
        // retry.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // the retry kept both SDKs: the player leaving keeps SCO up for the other
        bt.release(PLAYER);
        assertTrue(bt.isConnected());

        // a headset whose SCO never connects: the retries stop after a while
        bt.init(ctx, PLAYER);
        scoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        // Twenty 3 s steps give 60 s of fake time; the test only requires the retries to have
        // stopped by the end of them.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            flushPool();
        }
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
