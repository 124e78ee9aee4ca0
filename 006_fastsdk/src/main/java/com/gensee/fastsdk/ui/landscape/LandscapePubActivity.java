package com.gensee.fastsdk.ui.landscape;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.gensee.fastsdk.ui.BasePubLiveActivity;
import com.gensee.fastsdk.util.ResManager;

public class LandscapePubActivity extends BasePubLiveActivity {

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Set after super.onCreate so the user's rotation setting decides orientation for this
        // screen.
        super.onCreate(savedInstanceState, persistentState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    protected int getLayoutResID() {
        return ResManager.getLayoutId("gs_activity_land_pub");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void replaceFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Reuses an existing fragment so a repeated call swaps the same instance back in instead
        // of creating a new one.
        if (basePubFragment == null) {
            basePubFragment = new LandscapePubFragment();
        }
        transaction.replace(ResManager.getId("gs_main_content_ly"), basePubFragment);
        // A commit that throws, for example after state is saved, is logged and the content area
        // keeps its previous fragment.
        try {
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fragment may not exist yet when configuration changes before replaceFragment runs.
        if (basePubFragment != null) {
            basePubFragment.getLocalVideoView().setOrientation(newConfig.orientation);
        }
    }
}
