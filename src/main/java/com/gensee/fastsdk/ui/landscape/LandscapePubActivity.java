/*
 * Hosts the landscape publishing screen by supplying its activity layout, letting rotation follow
 * the user's orientation setting, and placing a LandscapePubFragment in the main content
 * container. The fragment is kept in the inherited basePubFragment field, so it is created once
 * and reused on later calls. Orientation changes are passed on to that fragment's local video
 * view.
 */
package com.gensee.fastsdk.ui.landscape;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.gensee.fastsdk.ui.BasePubLiveActivity;
import com.gensee.fastsdk.util.ResManager;

public class LandscapePubActivity extends BasePubLiveActivity {

    @Override
    protected int getLayoutResID() {
        return ResManager.getLayoutId("gs_activity_land_pub");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void replaceFragment() {
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        if (null == basePubFragment) {
            basePubFragment = new LandscapePubFragment();
        }
        mFragmentTransaction.replace(ResManager.getId("gs_main_content_ly"), basePubFragment);
        // If the commit throws, for example because the activity has already saved its state, the
        // error is only logged and the fragment is not placed.
        try {
            mFragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Before a fragment exists, the field is null and the change is skipped.
        if (null != basePubFragment){
            basePubFragment.getLocalVideoView().setOrientation(newConfig.orientation);
        }
    }
}
