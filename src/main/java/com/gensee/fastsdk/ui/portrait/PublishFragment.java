/*
 * Portrait variant of the base publishing fragment. After the base view is built, it sets the
 * local preview to a 9:16 portrait shape, binds the line-change control with this fragment as
 * click listener, and wraps the indicator area in an IdcWhiteHolder.
 */
package com.gensee.fastsdk.ui.portrait;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.fastsdk.ui.BasePubFragment;
import com.gensee.fastsdk.ui.holder.idc.IdcWhiteHolder;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.view.ILocalVideoView;

public class PublishFragment extends BasePubFragment {
    @Override
    protected String getRootViewLayoutName() {
        return "gs_fragment_publish";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        localVideoView.setOrientation(ILocalVideoView.ORIENTATION_PORTRAIT_9_16);
        iv_change_line = view.findViewById(ResManager.getId("gs_iv_change_line"));
        iv_change_line.setOnClickListener(this);
        idcWhiteHolder = new IdcWhiteHolder(view.findViewById(ResManager.getId("gs_ly_idc")), null);
        return view;
    }
}
