package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.util.ResManager;

/**
 * Popup menu with a network-switch item and a diagnose item; each click forwards to the listener
 * and then always dismisses the popup.
 */
public class PopMore extends PopupWindow implements View.OnClickListener {
	private OnMoreItemClick itemClick;

	public interface OnMoreItemClick {
		public void onSelectIdc();

		public void onItemSendErrorMsg();

	}

	public PopMore(Context context) {
		super(context);
	}

	public PopMore(Context context, OnMoreItemClick click) {
		this(context);
		this.itemClick = click;
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(ResManager.getLayoutId("pop_more_layout"),
				null);
		View txtNetSwitch = root.findViewById(ResManager.getId("txtNetSwitch"));
		txtNetSwitch.setOnClickListener(this);
		// The network-switch item is hidden with GONE rather than INVISIBLE, so it takes no space
		// and the wrapped popup shrinks to fit.
		boolean isShownetSwitch = PlayerLive.getIns().isShownetSwitch();
		txtNetSwitch.setVisibility(isShownetSwitch ? View.VISIBLE : View.GONE);

		View txtDiagnose = root.findViewById(ResManager.getId("txtDiagnose"));
		txtDiagnose.setOnClickListener(this);

		setContentView(root);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		// A non-null background lets the popup dismiss on back press and on outside touch.
		setBackgroundDrawable(context.getResources().getDrawable(
				android.R.color.transparent));

		setOutsideTouchable(false);
		setFocusable(true);

		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	@Override
	public void onClick(View v) {
		// With no listener a click does nothing, and the popup stays open.
		if (itemClick == null) {
			return;
		}
		if (v.getId() == ResManager.getId("txtNetSwitch")) {
			itemClick.onSelectIdc();
		} else if (v.getId() == ResManager.getId("txtDiagnose")) {
			itemClick.onItemSendErrorMsg();
		}

		dismiss();
	}

	private float density = 0;

	/**
	 * Reads the screen density once and caches it; 0 marks "not yet read".
	 */
	private float getDensity(Context context) {
		if (density == 0) {
			density = context.getResources().getDisplayMetrics().density;
		}
		return density;
	}

	public void showWindow(View view, boolean isCameraOrFile) {
		// 计算弹框左上角位置
		int windowPos[] = new int[2];
		// 得到弹框的坐标
		windowPos[0] = view.getWidth() - getWidth();
		// Right-aligns the popup with the anchor and lifts it 11.5dp so it overlaps the anchor's
		// bottom edge; at density 2.0 that is -23 px.
		windowPos[1] = (int) (-11.5 * getDensity(view.getContext()));

		showAsDropDown(view, windowPos[0], windowPos[1]);
	}
}
