/*
 * Base for live-room video holders: subclasses must handle the lifecycle, orientation, room join
 * and reconnect, mic opening and close-video selection, while release, hand-raise display and
 * hardware decoding do nothing unless overridden.
 */
package com.gensee.fastsdk.ui.holder.video;

import android.view.View;

import com.gensee.media.IVideoIndication;

public abstract class AbstractLiveVideoHolder extends AbstractVideoHolder {

    public AbstractLiveVideoHolder(View rootView, Object value) {
        super(rootView, value);
    }

    /**
     * Ignores the value; subclasses that need setup override this.
     */
    @Override
    protected void initComp(Object value) {
    }

    public abstract void onStop();

    public abstract void onResume();

    public abstract void onDestroy();

    public void release() {
    }

    public abstract void setOrientation(int orientation);

    public abstract void onRoomJoinSuccess();

    public abstract void onRoomReconnect();

    public abstract void onMicOpen();

    public abstract void onSelectCloseVideo(View v);

    public void setImageHandVisible(boolean bVisible) {
    }

    public void updateHand(String name, boolean handUp) {
    }

    /**
     * Returns null unless a subclass overrides it, so callers must check before using the view.
     */
    public IVideoIndication getVideoView() {
        return null;
    }

    public void setHardwareDecode(boolean bHardDecode) {

    }
}
