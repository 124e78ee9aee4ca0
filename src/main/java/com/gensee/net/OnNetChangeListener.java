/*
 * A single-method callback that receives an Android Context with each network-change call.
 */
package com.gensee.net;

import android.content.Context;

public interface OnNetChangeListener {

    void onNetChange(Context context);
}
