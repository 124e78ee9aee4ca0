/*
 * Portrait counterpart of the landscape publishing activity. It supplies the publish layout and
 * places a PublishFragment in the main content container. The fragment is created once in the
 * inherited basePubFragment field and reused on later calls.
 */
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
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        if (null == basePubFragment) {
            basePubFragment = new PublishFragment();
        }
        mFragmentTransaction.replace(ResManager.getId("gs_main_content_ly"), basePubFragment);
        // A failed commit, such as one made after state is saved, is only logged.
        try {
            mFragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
