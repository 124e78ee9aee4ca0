package com.gensee.fastsdk.ui.holder.topfloat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.fastsdk.util.ResManager;

/**
 * Top bar holder that adds back, title, more and battery indicators on top of TopFloatHolder.
 */
public abstract class AbstractViewTopFloatHolder extends TopFloatHolder {

    protected ImageView imgBack;
    protected TextView txtTitle;
    protected ImageView imgMore;
    protected View titleBar;

    protected TextView txtPower;
    protected View linPower;
    protected ImageView imgPower;

    private BroadcastReceiver powerReceiver;

    public AbstractViewTopFloatHolder(View rootView, Object view) {
        super(rootView, view);
    }

    /**
     * Battery changes are a sticky broadcast, so registering with this filter delivers the current
     * state at once.
     */
    public IntentFilter getPowerFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        return intentFilter;
    }

    public ImageView getImgMore() {
        return imgMore;
    }

    public void showHongbaoRecordRed() {
    }

    /**
     * Created lazily and reused, so registering and unregistering use the same instance.
     */
    public BroadcastReceiver getPowerReceiver(){
        if (powerReceiver ==null){
            powerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 0);
                    int status = intent.getIntExtra("status", 0);
                    // If scale is missing (0), the float division yields infinity or NaN and the
                    // int cast gives a meaningless percent.
                    int percent = (int) ((level / (float) scale) * 100);
                    String powerStr = percent + "%";
                    txtPower.setText(powerStr);

                    // Charging takes priority over level. The icon bands use the raw level, not
                    // percent, so they match only when scale is 100: below 12, 12–36, 37–61,
                    // 62–87, above 87.
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                        imgPower.setImageResource(ResManager.getDrawableId("icon_battery_charging"));
                    } else if (level < 12) {
                        imgPower.setImageResource(ResManager.getDrawableId("icon_battery1"));
                    } else if (level >= 12 && level < 37) {
                        imgPower.setImageResource(ResManager.getDrawableId("icon_battery2"));
                    } else if (level >= 37 && level < 62) {
                        imgPower.setImageResource(ResManager.getDrawableId("icon_battery3"));
                    } else if (level >= 62 && level <= 87) {
                        imgPower.setImageResource(ResManager.getDrawableId("icon_battery4"));
                    } else {
                        imgPower.setImageResource(ResManager.getDrawableId("icon_battery5"));
                    }
                }
            };
        }
        return powerReceiver;
    }
    @Override
    public void showFullScreen(boolean isFull) {
        // In full screen the back icon is shown; otherwise the exit icon.
        if (isFull) {
            imgBack.setImageResource(ResManager.getDrawableId("icon_back"));
        } else {
            imgBack.setImageResource(ResManager.getDrawableId("ic_exit_app"));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResManager.getId("imgBack")) {
            // Assumes the holder's context is an Activity; any other context makes this cast
            // throw.
            Activity activity = (Activity) getContext();
            activity.onBackPressed();
        }
    }

}
