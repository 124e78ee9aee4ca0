package com.gensee.as;

import android.content.Context;

/**
 * Implemented by AsEventImpl, which forwards both calls to its own listener.
 */
public interface OnAsServiceListener {

    void showAsStopConfirmDialog(Context context);

    void onAsRotationChanged(int rotationMode);
}
