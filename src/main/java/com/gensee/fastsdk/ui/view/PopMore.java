/*
 * Shows a drop-down menu of player options: a video on/off toggle, a line-switch row, a diagnose
 * row and any caller-supplied GSMoreItem rows appended after them. The constructor builds every
 * row and registers the popup itself as each row's click listener. onClick sends built-in rows to
 * the OnMoreItemClick callbacks and other rows to the matching GSMoreItem's own listener, then
 * dismisses. The view ids generated for extra rows are written back into the GSMoreItem objects,
 * which is how onClick later finds them.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;

import java.util.List;

public class PopMore extends PopupWindow implements View.OnClickListener {

    /**
     * When null, onClick returns before dismissing, so taps leave the popup open.
     */
    private OnMoreItemClick itemClick;
    private TextView tvNetSwitch;
    private LinearLayout lyNetSwitch;
    /**
     * Zero means the density has not been read yet; getDensity fills it on first use.
     */
    private float density = 0;
    private List<GSMoreItem> GSMoreItems;

    public PopMore(Context context) {
        super(context);
    }

    public PopMore(Context context, OnMoreItemClick itemClick , List<GSMoreItem> GSMoreItems) {
        this(context);
        this.itemClick = itemClick;
        this.GSMoreItems = GSMoreItems;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout) layoutInflater.inflate(ResManager.getLayoutId("pop_more_layout"), null);

        // 视频开关
        LinearLayout viewCloseVideo = (LinearLayout) view.findViewById(ResManager.getId("txtCloseVideo"));
        viewCloseVideo.setVisibility(PlayerLive.getIns().isShowCloseVideo()?View.VISIBLE : View.GONE);
        TextView tv = (TextView) viewCloseVideo.getChildAt(0);
        // The toggle's selected state and label follow the stored KEY_VIDEO_CLOSED flag: when
        // video is closed the row offers to open it, otherwise to close it.
        boolean isVideoClose = PreferUtil.getIns().getBoolean("KEY_VIDEO_CLOSED");
        viewCloseVideo.setSelected(isVideoClose);
        if(isVideoClose) {
            tv.setText(ResManager.getStringId("gs_open_video"));
        } else {
            tv.setText(ResManager.getStringId("gs_close_video"));
        }
        viewCloseVideo.setOnClickListener(this);
        // 选路按钮
        lyNetSwitch = (LinearLayout) view.findViewById(ResManager.getId("lyNetSwitch"));
        lyNetSwitch.setOnClickListener(this);
        lyNetSwitch.setVisibility(PlayerLive.getIns().isShownetSwitch() ? View.VISIBLE
                : View.GONE);
        tvNetSwitch = (TextView) view.findViewById(ResManager.getId("tvNetSwitch"));
        // 设备诊断
        view.findViewById(ResManager.getId("txtDiagnose")).setOnClickListener(this);
        // A null list adds no extra rows, so every clickable row then has one of the three
        // built-in ids and onClick never reaches its loop over the list.
        if (null != GSMoreItems) {
            addExtraItem(context, view, GSMoreItems);
        }

        setContentView(view);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        setOutsideTouchable(false);
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Builds one LinearLayout row per item, in list order, each wrapping a centred TextView with
     * the item's text and left icon, styled from the pop_more resources. Rows reuse the layout
     * params of the built-in net-switch row and its text view, so they are sized like it, and are
     * added after the existing children of the menu.
     */
    private void addExtraItem(Context context,LinearLayout view,List<GSMoreItem> GSMoreItems) {
        for (int i = 0; i < GSMoreItems.size(); i++) {
            GSMoreItem GSMoreItem = GSMoreItems.get(i);
            LinearLayout lyExtraMore = new LinearLayout(context);
            lyExtraMore.setGravity(Gravity.CENTER);
            int idly = GenseeUtils.generateViewId();
            lyExtraMore.setId(idly);
            // Storing the generated id on the item is what lets onClick map a tapped row back to
            // this item.
            GSMoreItems.get(i).setId(idly);
            TextView tvExtraMore = new TextView(context);
            tvExtraMore.setText(GSMoreItem.getText());
            tvExtraMore.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(ResManager.getDimenId("pop_more_tv_drawable_padding")));
            tvExtraMore.setGravity(Gravity.CENTER_VERTICAL);
            tvExtraMore.setTextColor(context.getResources().getColor(ResManager.getColorId("pop_more_text")));
            // The size resource is read in pixels and applied with COMPLEX_UNIT_PX, so it is not
            // scaled a second time.
            tvExtraMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(ResManager.getDimenId("pop_more_tv_size")));
            tvExtraMore.setBackgroundResource(ResManager.getDrawableId("selector_pop_more_tv"));

            int padding = context.getResources().getDimensionPixelSize(ResManager.getDimenId("pop_more_tv_padding"));
           tvExtraMore.setPadding(padding, 0, padding, 0);

            tvExtraMore.setCompoundDrawablesWithIntrinsicBounds(GSMoreItem.getIcon(), null, null, null);
            lyExtraMore.addView(tvExtraMore,tvNetSwitch.getLayoutParams());
            lyExtraMore.setOnClickListener(this);
            view.addView(lyExtraMore, lyNetSwitch.getLayoutParams());
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClick == null) {
            return;
        }

        // Built-in rows are matched by resource id. Any other view is compared against every extra
        // item's stored id; an item without a listener is skipped, but the popup still dismisses.
        if (v.getId() == ResManager.getId("lyNetSwitch")) {
            itemClick.onSelectIdc();
        } else if (v.getId() == ResManager.getId("txtDiagnose")) {
            itemClick.onItemSendErrorMsg();
        } else if(v.getId() == ResManager.getId("txtCloseVideo")) {
            itemClick.onSelectCloseVideo(v);
        } else {
            for (GSMoreItem item : GSMoreItems) {
                if (item.getId() == v.getId() && null != item.getOnClickListener()) {
                    item.getOnClickListener().onClick(v);
                }
            }
        }

        dismiss();
    }

    /**
     * Caches the display density on the first call; later calls return the cached value even when
     * given a different context.
     */
    private float getDensity(Context context) {
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }

        return density;
    }

    public void showWindow(View view, boolean isCasting) {
        // Right-aligns the popup to the anchor and lifts it 11.5 dp; at density 2 the y offset is
        // -23 px. getWidth is WRAP_CONTENT here, so the content's measured width is used. isCasting
        // is not read.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAsDropDown(view, view.getWidth() - getContentView().getMeasuredWidth(), (int) (-11.5 * getDensity(view.getContext())));
    }

    public interface OnMoreItemClick {
        void onItemSendErrorMsg();

        void onSelectIdc();

        void onSelectCloseVideo(View v);
    }


}
