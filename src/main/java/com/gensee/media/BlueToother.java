/*
 * Routes call audio to a Bluetooth headset over SCO on behalf of one or more SDK users, each
 * recorded as one bit in a shared flag set. init records the caller's bit and, on the first start
 * that has both permissions and an enabled adapter, registers two receivers and starts SCO. The
 * SCO receiver tracks the audio state and switches the audio mode, while the status receiver
 * reacts to headset links and adapter changes. A headset connection starts a retry loop on a
 * main-thread handler that re-runs init every 3 s until SCO connects; a lost link or adapter off
 * releases with flag 0. release clears a bit and tears everything down only when no bit remains.
 */
package com.gensee.media;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;

public class BlueToother {

    private final static String TAG = "BlueToother";
    /**
     * Eager singleton, so every SDK shares one flag set, one SCO state and one set of receivers
     * through getIns.
     */
    private static BlueToother ins = new BlueToother();
    private AudioManager manager = null;
    /**
     * Last SCO audio state from the broadcast, reset to 0 by release; init proceeds only at 0,
     * which equals SCO_AUDIO_STATE_DISCONNECTED, so a disconnected broadcast also lets init run
     * again.
     */
    private int state = 0;
    /**
     * Set by init only when both permissions are granted; release reads it to decide whether SCO
     * has to be stopped, then clears it.
     */
    private boolean isEnabled = false;
    private IBlueToothState mStateCallback;

    /**
     * Bits combine, e.g. both SDKs calling init gives sdkFlags 0x0003, and
     * release(SDK_FLAG_PLAYER) leaves 0x0002, so SCO keeps running.
     */
    public static final int SDK_FLAG_PLAYER = 0x0001;
    public static final int SDK_FLAG_RT = 0x0002;

    private int sdkFlags = 0;

    public static BlueToother getIns() {
        return ins;
    }

    private BlueToother() {
    }

    /**
     * The bit is recorded before the state check, so an SDK that arrives while SCO is already up
     * is still counted for release; a repeat call while state is still 0 runs again, but the
     * receiver check below keeps registration single.
     */
    public void init(final Context ctx, int sdkFlag) {
        sdkFlags |= sdkFlag;
        if (ctx == null || state != 0) {
            return;
        }

        // The application context outlives the caller, and the receivers are registered and later
        // unregistered against it.
        final Context context = ctx.getApplicationContext();

        manager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        try {
            boolean permssion = false;

            PackageManager pm = context.getPackageManager();
            String pkgName = context.getPackageName();
            // Both permissions are required; without them isEnabled keeps its previous value,
            // which is false after construction and after any release.
            permssion = PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.BLUETOOTH",
                    pkgName)
                    && PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.BLUETOOTH_ADMIN",
                    pkgName);


            if (permssion) {
                BluetoothAdapter adapter = null;

                // BluetoothManager only exists from API 18, so older releases fall back to the
                // default adapter.
                if (Build.VERSION.SDK_INT <= 17) {
                    adapter = BluetoothAdapter.getDefaultAdapter();
                } else {
                    BluetoothManager btMgr = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    if (btMgr != null) {
                        adapter = btMgr.getAdapter();
                    }
                }

                isEnabled = adapter != null && adapter.isEnabled();
            }

            GenseeLog.d(TAG, "init isEnable = " + isEnabled + " permssion = " + permssion);

            // SCO is started only when the platform allows it outside a phone call.
            if (isEnabled && manager.isBluetoothScoAvailableOffCall()) {
                // Both receivers are registered on the first start only and stay until the last SDK
                // releases.
                if (null == receiver) {
                    receiverContext = context;
                    // Passing the null field makes rigister build the receiver and store it, so
                    // the null check above fails on later starts.
                    rigister(context, receiver);
                    registerBlueStatusBroadcastReceiver(context);
                }
                // Starting SCO is asynchronous; the outcome arrives as
                // ACTION_SCO_AUDIO_STATE_UPDATED in the receiver built by rigister.
                manager.startBluetoothSco();
            }
        } catch (Throwable e) {
            // Any failure, including a security exception, is swallowed, leaving state and the
            // registration as they were.
            e.printStackTrace();
        }
    }

    /**
     * Builds and registers the SCO receiver only when given null, and stores it in the field
     * afterwards so init and release can see it.
     */
    private void rigister(Context context, BroadcastReceiver receiver) {
        if (null == receiver) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {

                        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
                        int preState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, 0);

                        // Writing the outer field keeps isConnected, init's state check and the
                        // retry loop in step with the broadcast.
                        BlueToother.this.state = state;

                        GenseeLog.d(TAG, "onReceive onReceive " + state + " preState = " + preState);

                        switch (state) {
                            case AudioManager.SCO_AUDIO_STATE_ERROR:
                                GenseeLog.d(TAG, "onReceive SCO_AUDIO_STATE_ERROR " + state + " preState = " + preState);
                                // The error value (-1) stays in state, so init will not restart
                                // SCO until a release resets state to 0.
                                manager.stopBluetoothSco();
                                break;
                            case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                                GenseeLog.d(TAG, "onReceive SCO_AUDIO_STATE_CONNECTED " + state
                                        + " preState = " + preState);
                                // Routing is switched on a pool thread rather than the broadcast
                                // thread, and the pending retry is cancelled once SCO is up.
                                ThreadPool.getInstance().execute(new Runnable() {

                                    @Override
                                    public void run() {

                                        manager.setBluetoothScoOn(true);
                                        manager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                                        // The handler exists only after a retry loop has started,
                                        // so a connection reached without one skips the cancel.
                                        if (null != mHandler && null != mTryConnectBlueRunnable) {
                                            mHandler.removeCallbacks(mTryConnectBlueRunnable);
                                        }

                                        GenseeLog.d(TAG, "onReceive SCO_AUDIO_STATE_CONNECTED startBlue");
                                    }
                                });
                                break;
                            case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                                GenseeLog.d(TAG, "onReceive SCO_AUDIO_STATE_CONNECTING " + state
                                        + " preState = " + preState);
                                break;
                            case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                                GenseeLog.d(TAG, "onReceive SCO_AUDIO_STATE_DISCONNECTED " + state
                                        + " preState = " + preState);
                                // Only the audio mode is restored here; the SCO routing flag is
                                // cleared by release.
                                manager.setMode(AudioManager.MODE_NORMAL);
                                break;
                        }
                    }
                }
            };

            IntentFilter f = new IntentFilter();
            f.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            context.registerReceiver(receiver, f);
            this.receiver = receiver;
        }
    }

    /**
     * Created once and reused, so the same instance can be cancelled with removeCallbacks by the
     * connected broadcast or release.
     */
    Runnable mTryConnectBlueRunnable = null;
    // 10 retries, 3 s apart, after each headset connection
    private static final int MAX_TRIES = 10;
    /**
     * Reset to 0 on each headset connection; the check below posts while tries runs 0 to 9, so one
     * connection yields at most ten delayed retries.
     */
    private int tries = 0;

    /**
     * Re-runs init on a pool thread, then every 3000 ms releases and retries until a SCO connected
     * broadcast removes the callback or MAX_TRIES retries have run.
     */
    private void tryConnectBlueTooth(final Context context) {
        // Created lazily on the main looper so posts from pool threads run their retries on the
        // main thread.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                GenseeLog.d(TAG, "tryConnectBlueTooth begin");
                // The flags passed back are already recorded, so this only restarts SCO, and only
                // if state is 0.
                BlueToother.this.init(context, sdkFlags);
                GenseeLog.d(TAG, "tryConnectBlueTooth end");

                if (null == mTryConnectBlueRunnable) {
                    mTryConnectBlueRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // A retry that comes after SCO connected leaves the link alone.
                            if (isConnected()) {
                                return;
                            }
                            // The release with no flag stops SCO but keeps every SDK recorded;
                            // that lets the following init pass its state check.
                            BlueToother.this.release(0);
                            // Re-entering the loop runs init again and posts the next retry until
                            // tries reaches MAX_TRIES.
                            tryConnectBlueTooth(context);
                        }
                    };
                }

                // retry until SCO reports connected, which removes this callback
                if (tries++ < MAX_TRIES) {
                    // Example: after the tenth post tries is 10, so the eleventh attempt still
                    // runs init but schedules nothing further.
                    mHandler.postDelayed(mTryConnectBlueRunnable, 3000);
                }
            }
        });
    }

    /**
     * Set by rigister and cleared by the last release; its presence marks that both receivers are
     * registered.
     */
    private BroadcastReceiver receiver;
    /**
     * Context used for registration, kept so release unregisters against the same one.
     */
    private Context receiverContext;

    /**
     * Its filter lists only adapter state, ACL connected and ACL disconnected, so those are the
     * branches this registration delivers to.
     */
    private BroadcastReceiver blueStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                GenseeLog.d(TAG, "Aaction name = " + action);

                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    GenseeLog.d(TAG, "ACTION_FOUND device name = " + device.getName());
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
                        .equals(action)) {
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    // 设备已经连接
                    tries = 0;
                    // The application context is passed so retries do not hold the context handed
                    // to the receiver.
                    tryConnectBlueTooth(context.getApplicationContext());
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    // Release is done on a pool thread with no flag, so SCO is torn down whichever
                    // SDKs were using it, and they stay recorded for the next connection.
                    ThreadPool.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            BlueToother.this.release(0);
                        }
                    });
                } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED
                        .equals(action)) {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // -1 marks a missing extra and matches neither branch below.
                    int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    int preStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);

                    GenseeLog.d(TAG, "ACTION_STATE_CHANGED device status = " + status + " preStatus = " + preStatus);

                    // Turning on or on takes no action; only STATE_OFF releases.
                    if (status == BluetoothAdapter.STATE_TURNING_ON ||
                            status == BluetoothAdapter.STATE_ON) {

                    } else if (BluetoothAdapter.STATE_OFF == status) {
                        ThreadPool.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                BlueToother.this.release(0);
                            }
                        });
                    }
                }
            }
        }
    };


    /**
     * The field is assigned once at construction, so the check passes; init calls this only
     * together with the first receiver registration.
     */
    public void registerBlueStatusBroadcastReceiver(Context context) {
        if (null != blueStatusReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            context.registerReceiver(blueStatusReceiver, intentFilter);
        }

    }

    /**
     * True only between a connected broadcast and the next broadcast or release.
     */
    public boolean isConnected() {
        return state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
    }

    /**
     * Does nothing until init has fetched the AudioManager.
     */
    public void setBluetoothScoOn(boolean isOn) {
        if (manager != null) {
            manager.setBluetoothScoOn(isOn);
        }
    }

    /**
     * Clears the given flag; SCO is stopped only when no flag remains, or for a flag of 0 (a lost
     * link or a retry), and state is reset to 0 so init can run again. The receivers and a pending
     * retry go only with the last flag.
     */
    public void release(int sdkFlag) {
        // Example: flags 0x0003 and release(1) gives 0x0002, and neither condition below holds;
        // release(0) leaves the flags unchanged but still stops SCO.
        sdkFlags &= ~sdkFlag;
        GenseeLog.d(TAG, "release flags = " + sdkFlags);

        if (sdkFlags == 0 || sdkFlag == 0) {
            try {
                // Resetting state lets the next init pass its check.
                state = 0;
                if (isEnabled && manager != null) {
                    manager.setBluetoothScoOn(false);
                    manager.stopBluetoothSco();
                }
                isEnabled = false;
                // With flag 0 and SDKs still recorded the receivers stay, so a later headset
                // connection can restart SCO.
                if (sdkFlags == 0 && null != receiver) {
                    receiverContext.unregisterReceiver(receiver);
                    receiverContext.unregisterReceiver(blueStatusReceiver);
                    receiver = null;
                    if (null != mHandler) {
                        // Cancels a retry still queued for the main thread.
                        mHandler.removeCallbacks(mTryConnectBlueRunnable);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private Handler mHandler;

    private IBlueToothState blueToothState;

    /**
     * Callback for adapter on and off notifications.
     */
    public interface IBlueToothState {

        void onBlueTurnOn();

        void onBlueTurnOff();

    }

    public void setOnBlueToothState(IBlueToothState blueToothState) {
        // Replaces any callback set earlier.
        this.blueToothState = blueToothState;
    }
}
