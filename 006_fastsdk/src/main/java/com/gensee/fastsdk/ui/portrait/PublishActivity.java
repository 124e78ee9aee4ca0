package com.gensee.fastsdk.ui.portrait;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.gensee.fastsdk.ui.BasePubLiveActivity;
import com.gensee.fastsdk.util.ResManager;

public class PublishActivity extends BasePubLiveActivity {
    @Override
    protected int getLayoutResID() {
        return ResManager.getLayoutId("gs_activity_publish");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void replaceFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Creates the fragment only once, so calling this again keeps the same instance and its
        // state.
        if (basePubFragment == null) {
            basePubFragment = new PublishFragment();
        }
        transaction.replace(ResManager.getId("gs_main_content_ly"), basePubFragment);
        // Commit failures are only printed; the activity continues without the fragment swap.
        try {
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
