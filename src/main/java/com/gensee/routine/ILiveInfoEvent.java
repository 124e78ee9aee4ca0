/*
 * A single-method listener through which live information arrives as a LiveInfo object.
 */
package com.gensee.routine;

import com.gensee.entity.LiveInfo;

public interface ILiveInfoEvent {

    void onLiveInfo(LiveInfo liveInfo);
}
