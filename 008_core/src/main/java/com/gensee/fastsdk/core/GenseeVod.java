package com.gensee.fastsdk.core;

import android.content.Context;
import android.content.Intent;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.fastsdk.ui.VodActivity;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;

public class GenseeVod {
    /**
     * Preferences and resources must be initialised before the activity starts, because
     * VodActivity reads them.
     */
    public static void startVod(Context context, InitParam param) {
        PreferUtil.initPref(context.getApplicationContext());
        // Stores 1 for TRAINING and 0 for every other service type.
        PreferUtil.getIns().putInt("KEY_SERVICE_TYPE", param.getServiceType() == ServiceType.TRAINING ? 1 : 0);
        ResManager.getIns().init(context);

        Intent intent = new Intent();
        intent.putExtra("VOD_JOIN_PARAM", param);
        intent.setClass(context, VodActivity.class);
        context.startActivity(intent);
    }
}
