/*
 * Adapts the base publishing fragment for landscape use. It names the landscape root layout and,
 * once the base view is built, fixes the local preview to a 16:9 landscape shape. It then binds
 * the line-change and close-chat controls, with this fragment as their click listener, and wraps
 * the indicator area in a LandIdcHolder.
 */
package com.gensee.fastsdk.ui.landscape;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gensee.fastsdk.ui.BasePubFragment;
import com.gensee.fastsdk.ui.holder.chat.LandIdcHolder;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.view.ILocalVideoView;

public class LandscapePubFragment extends BasePubFragment {
    @Override
    protected String getRootViewLayoutName() {
        return "gs_fragment_land_pub";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        localVideoView.setOrientation(ILocalVideoView.ORIENTATION_LANDSCAPE_16_9);

        iv_change_line_land = view.findViewById(ResManager.getId("gs_iv_change_line_land"));
        iv_change_line_land.setOnClickListener(this);
        iv_close_chat = (ImageView) view.findViewById(ResManager.getId("gs_iv_close_chat"));
        iv_close_chat.setOnClickListener(this);
        landIdcHolder = new LandIdcHolder(view.findViewById(ResManager.getId("gs_idc_ly")), null);
        return view;
    }
}
