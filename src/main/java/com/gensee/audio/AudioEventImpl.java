/*
 * Room data for the five seat keys updates a set of seats that this user holds, under a lock. The
 * mic is opened when the first seat is taken and closed when the last one is lost; the routine is
 * called only after the lock is released. The set is emptied on setUserId and on release, so a new
 * user starts with no seats. Every other engine event is passed to the audio callback when one is
 * set and dropped otherwise; the context query returns whatever setContext last stored.
 */
package com.gensee.audio;

import android.content.Context;

import com.gensee.callback.IAudioCallBack;
import com.gensee.common.RTConstant;
import com.gensee.room.AbsModule;
import com.gensee.routine.IRTEvent;
import com.gensee.utils.GenseeLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Forwards audio events to the audio callback, answers the engine's context query, and opens or
 * closes the local mic when this user takes or leaves a speaking seat (rostrum or asker keys).
 */
public class AudioEventImpl extends AbsModule implements IRTEvent.IAudioEvent {
    private static final String TAG = "AudioEventImpl";
    private IAudioCallBack audioCallBack;
    private Context context;
    /**
     * Speaking seats this user holds now; the mic stays open while any is held.
     */
    private final Set<String> selfSeats = new HashSet<String>();

    public void setAudioCallBack(IAudioCallBack audioCallBack) {
        this.audioCallBack = audioCallBack;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected String onGetLogTag() {
        return TAG;
    }

    @Override
    public void setUserId(long userId) {
        // The held seats belong to the previous user id, so they are dropped.
        super.setUserId(userId);
        synchronized (selfSeats) {
            selfSeats.clear();
        }
    }

    @Override
    public void onRoomData(String key, long value, long selfUserId) {
        // Any key other than a seat key leaves the set and the mic untouched.
        if (!isSeatKey(key)) {
            return;
        }
        boolean open = false;
        boolean close = false;
        synchronized (selfSeats) {
            // A selfUserId of 0 never counts as taking a seat; such an update only removes the key
            // if it was held.
            if (selfUserId != 0 && value == selfUserId) {
                boolean wasEmpty = selfSeats.isEmpty();
                // The mic opens only on the first seat. Taking the rostrum into an empty set opens
                // it; taking an asker seat while the rostrum is held adds the key without a second
                // open. The same key reported twice makes add return false, so nothing happens.
                open = selfSeats.add(key) && wasEmpty;
            } else if (selfSeats.remove(key)) {
                // The mic closes only when the last seat goes. With {rostrum, asker}, losing the
                // asker seat leaves {rostrum} and no close; losing the rostrum then empties the
                // set and closes the mic.
                close = selfSeats.isEmpty();
            }
        }
        GenseeLog.d(TAG, "onRoomData key = " + key + " value = " + value + " open = " + open
                + " close = " + close);
        // The routine is called outside the synchronized block, so the lock is never held while
        // opening or closing the mic.
        if (open) {
            getRoutine().audioOpenMic(null);
        } else if (close) {
            getRoutine().audioCloseMic(null);
        }
    }

    private static boolean isSeatKey(String key) {
        return RTConstant.RTRoomDataKey.KEY_USER_ROSTRUM.equals(key)
                || RTConstant.RTRoomDataKey.KEY_USER_ASKER.equals(key)
                || RTConstant.RTRoomDataKey.KEY_USER_ASKER_1.equals(key)
                || RTConstant.RTRoomDataKey.KEY_USER_ASKER_2.equals(key)
                || RTConstant.RTRoomDataKey.KEY_USER_ASKER_3.equals(key);
    }

    @Override
    public void release() {
        synchronized (selfSeats) {
            selfSeats.clear();
        }
    }

    @Override
    public void onAudioJoinConfirm(boolean value) {
        GenseeLog.d(TAG, "onAudioJoinConfirm value = " + value);
        if (null != audioCallBack) {
            audioCallBack.onAudioJoinConfirm(value);
        }
    }

    @Override
    public void onAudioMicAvailable(boolean available) {
        if (null != audioCallBack) {
            audioCallBack.onAudioMicAvailable(available);
        }
    }

    @Override
    public void onAudioMicOpened() {
        GenseeLog.d(TAG, "onAudioMicOpened");
        if (null != audioCallBack) {
            audioCallBack.onAudioMicOpened();
        }
    }

    @Override
    public void onAudioMicClosed() {
        GenseeLog.d(TAG, "onAudioMicClosed");
        if (null != audioCallBack) {
            audioCallBack.onAudioMicClosed();
        }
    }

    @Override
    public void onAudioMicLevel(short level) {
        if (null != audioCallBack) {
            audioCallBack.onAudioMicLevel(level);
        }
    }

    @Override
    public void onAudioMicVolume(short volume) {
        if (null != audioCallBack) {
            audioCallBack.onAudioMicVolume(volume);
        }
    }

    @Override
    public void onAudioSpeakerAvailable(boolean available) {
        if (null != audioCallBack) {
            audioCallBack.onAudioSpeakerAvailable(available);
        }
    }

    @Override
    public void onAudioSpeakerOpened() {
        if (null != audioCallBack) {
            audioCallBack.onAudioSpeakerOpened();
        }
    }

    @Override
    public void onAudioSpeakerClosed() {
        if (null != audioCallBack) {
            audioCallBack.onAudioSpeakerClosed();
        }
    }

    @Override
    public void onAudioSpeakerLevel(short level) {
        if (null != audioCallBack) {
            audioCallBack.onAudioSpeakerLevel(level);
        }
    }

    @Override
    public void onAudioSpeakerLevel(short level, long userId) {
        if (null != audioCallBack) {
            audioCallBack.onAudioSpeakerLevel(level, userId);
        }
    }

    @Override
    public void onAudioSpeakerVolume(short volume) {
        if (null != audioCallBack) {
            audioCallBack.onAudioSpeakerVolume(volume);
        }
    }

    @Override
    public Context onGetContext() {
        // Answers the engine's context query; it is null until setContext is called.
        return context;
    }

    @Override
    public void onAudioStreamPlayStatus(int status) {
        if (null != audioCallBack) {
            audioCallBack.onAudioStreamPlayStatus(status);
        }
    }
}
