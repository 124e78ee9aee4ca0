/*
 * Shows a two-choice quality picker, SD and HD, as a drop-down popup. The current choice passed to
 * the constructor is highlighted. A tap reports the chosen quality to the OnQualityClick callback,
 * true for HD, and then closes the popup.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.fastsdk.util.ResManager;

public class PopQuality extends PopupWindow implements View.OnClickListener {

    private OnQualityClick onQualityClick;
    private TextView tvSd, tvHd;
    private float density = 0;
    /**
     * Read only in the constructor to pick which label to highlight; the other label keeps its
     * layout colour.
     */
    private boolean isHD = true;

    public PopQuality(Context context) {
        super(context);
    }

    public PopQuality(Context context, OnQualityClick onQualityClick, boolean isHD) {
        this(context);
        this.onQualityClick = onQualityClick;
        this.isHD = isHD;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(ResManager.getLayoutId("pop_quality_layout"), null);
        view.findViewById(ResManager.getId("ll_sd")).setOnClickListener(this);
        view.findViewById(ResManager.getId("ll_hd")).setOnClickListener(this);

        tvSd = (TextView) view.findViewById(ResManager.getId("tv_sd"));
        tvHd = (TextView) view.findViewById(ResManager.getId("tv_hd"));
        if (isHD) {
            tvHd.setTextColor(context.getResources().getColor(ResManager.getColorId("pop_quality_text_select")));
        } else {
            tvSd.setTextColor(context.getResources().getColor(ResManager.getColorId("pop_quality_text_select")));
        }
        setContentView(view);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        setOutsideTouchable(false);
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View v) {
        // Without a callback, taps neither report a choice nor dismiss the popup.
        if (onQualityClick == null) {
            return;
        }

        if (v.getId() == ResManager.getId("ll_sd")) {
            onQualityClick.onQuality(false);
        } else if (v.getId() == ResManager.getId("ll_hd")) {
            onQualityClick.onQuality(true);
        }
        dismiss();
    }

    /**
     * Reads the display density once and reuses it on later calls.
     */
    private float getDensity(Context context) {
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }

        return density;
    }

    /**
     * Moves the popup one anchor width to the left of the anchor's left edge and 11.5 dp up; at
     * density 3 the y offset is (int)(-34.5) = -34 px.
     */
    public void showWindow(View view) {
        showAsDropDown(view, -view.getWidth(), (int) (-11.5 * getDensity(view.getContext())));
    }

    public interface OnQualityClick {
        void onQuality(boolean isHD);
    }
}
