/*
 * Drives the visibility of a loading overlay: a container with a progress panel and a
 * network-disconnected panel, plus a separate "no video" view passed in as the constructor value.
 * showLinLoadPb and showLinLoadNetDisconnected each reveal the container through show(true), then
 * leave exactly one of the two panels visible and hide the no-video view. show(false) hides the
 * container and both panels but leaves the no-video view as it was.
 */
package com.gensee.fastsdk.ui.holder;

import android.view.View;
import android.view.ViewGroup;

import com.gensee.fastsdk.util.ResManager;

public class LoadingViewHolder extends BaseHolder {
	
	protected View linLoadView;// 视频未就绪时显示

	protected View linLoadPro;// 视频未就绪时显示
	protected View linLoadNetDisconnected;
	protected View linloadPb;
	private View llHaveNoVideo;
	
	public LoadingViewHolder(View rootView, Object value) {
		super(rootView, value);
	}

	@Override
	protected void initData(Object value) {
		
	}

	@Override
	protected void initComp(Object value) {
		linLoadView = findViewById(ResManager.getId("linLoadView"));
		linLoadPro = findViewById(ResManager.getId("linLoadPro"));
		linloadPb = findViewById(ResManager.getId("lyProgressBar"));
		linLoadNetDisconnected = findViewById(ResManager.getId("linLoadNetDisconnected"));
		// value is cast to View, so a non-View value throws ClassCastException; a null value makes
		// show(true) and both show methods throw NullPointerException.
		llHaveNoVideo = (View) value;
	}
	
	public void showLinLoadPb() {
		show(true);
		linloadPb.setVisibility(View.VISIBLE);
		linLoadNetDisconnected.setVisibility(View.GONE);
		llHaveNoVideo.setVisibility(View.GONE);
	}
	
	public void showLinLoadNetDisconnected() {
		show(true);
		linloadPb.setVisibility(View.GONE);
		linLoadNetDisconnected.setVisibility(View.VISIBLE);
		llHaveNoVideo.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	public void setLinLoadProLayoutParams(ViewGroup.LayoutParams lp) {
		linLoadPro.setLayoutParams(lp);
	}
	
	@Override
	public void show(boolean isShow) {
		if (isShow) {
			if (View.VISIBLE != linLoadView.getVisibility()) {
				linLoadView.setVisibility(View.VISIBLE);
			}
			llHaveNoVideo.setVisibility(View.GONE);
		} else {
			if (View.GONE != linLoadView.getVisibility()) {
				linLoadView.setVisibility(View.GONE);
			}
			if (View.GONE != linLoadNetDisconnected.getVisibility()) {
				linLoadNetDisconnected.setVisibility(View.GONE);
			}
			if (View.GONE != linloadPb.getVisibility()) {
				linloadPb.setVisibility(View.GONE);
			}
		}
	}

	public void bringToFront() {
		rootView.bringToFront();
	}

	public void setLinLoadNetDisconnectedVisible(boolean visible) {
		// This only toggles the disconnected panel and leaves the container and the progress panel
		// alone, so it can show both panels at once.
		linLoadNetDisconnected.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
