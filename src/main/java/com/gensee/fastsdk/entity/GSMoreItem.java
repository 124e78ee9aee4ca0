package com.gensee.fastsdk.entity;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A button the host adds to the watch screen's "more" menu (GSFastConfig.addExtraMoreItem): its
 * text, icon and click listener; the menu gives it a view id when it builds the row.
 */
public class GSMoreItem {

    private final CharSequence text;
    private final Drawable icon;
    private final View.OnClickListener onClickListener;
    /**
     * Stays 0 until setId is called. The menu assigns it when it builds the row, so it cannot be
     * relied on before then.
     */
    private int id;

    /**
     * Text, icon and listener are fixed at construction. Only the id can change later.
     */
    public GSMoreItem(CharSequence text, Drawable icon, View.OnClickListener onClickListener) {
        this.text = text;
        this.icon = icon;
        this.onClickListener = onClickListener;
    }

    public CharSequence getText() {
        return text;
    }

    public Drawable getIcon() {
        return icon;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
