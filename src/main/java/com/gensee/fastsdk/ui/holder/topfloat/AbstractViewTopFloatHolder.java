/*
 * Keeps the title-bar state that live screens share: it tracks battery level and charging, swaps
 * the back icon between full and normal screen, and turns a back-button click into the Activity's
 * back handling. The protected view fields are never assigned here, so a subclass must fill them
 * before the receiver fires or clicks arrive. The battery receiver is built once and never
 * registered here; the caller registers it with getPowerFilter() and must unregister that same
 * instance.
 */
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
 * <pre>
 * desc   : 抽象一些常用的标题栏状态读取，比如电量
 * </pre>
 */
public abstract  class AbstractViewTopFloatHolder extends TopFloatHolder {

    protected View linPower;

    protected View titleBar;

    protected ImageView imgPower;
    protected ImageView imgBack;
    protected ImageView imgMore;
    protected TextView txtTitle;
    protected TextView txtPower;

    /**
     * 广播电量变化的接收器
     */
    private BroadcastReceiver powerReceiver;


    /**
     * 获取电量变化广播的过滤器
     */
    public IntentFilter getPowerFilter() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering with this filter delivers
        // the current battery state at once rather than waiting for the next change.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        return intentFilter;
    }

    /**
     * 获取更多的按钮
     */
    public ImageView getImgMore() {
        return imgMore;
    }

    /**
     * 显示红包记录的红点
     */
    public void showHongbaoRecordRed() {
    }

    /**
     * 获取电量变化监听，需要调用者手动的去注册/取消注册
     */
    public BroadcastReceiver getPowerReceiver() {
        // Built lazily and cached, so every call returns the same instance and a later unregister
        // matches the earlier register.
        if (null == powerReceiver) {
            powerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 0);
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    // Percentage is level over scale, e.g. level 45 and scale 100 give "45%"; the
                    // float cast keeps the division from truncating to 0.
                    txtPower.setText((int) (((float) level / scale) * 100) + "%");

                    // The charging icon takes priority; the level bands below only apply when not
                    // charging.
                    if (plugged == BatteryManager.BATTERY_STATUS_CHARGING) {
                        imgPower.setImageResource(ResManager.getDrawableId("icon_battery_charging"));
                    } else {
                        // The bands test the raw level, not the computed percentage, e.g. level 40
                        // picks icon_battery3 and anything above 87 picks icon_battery5.
                        if (level < 12) {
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
                }
            };
        }
        return powerReceiver;
    }

    /**
     * 统一实现全屏/恢复屏幕的处理
     *
     * @param isFull
     */
    @Override
    public void showFullScreen(boolean isFull) {
        // Full screen shows a plain back arrow, normal screen shows the exit icon.
        if (isFull) {
            imgBack.setImageResource(ResManager.getDrawableId("icon_back"));
        } else {
            imgBack.setImageResource(ResManager.getDrawableId("ic_exit_app"));
        }
    }

    public AbstractViewTopFloatHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The context must be an Activity, or this cast fails.
        if (v.getId() == ResManager.getId("imgBack")) {
            ((Activity) getContext()).onBackPressed();
        }
    }
}
