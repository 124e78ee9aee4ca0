package com.gensee.fastsdk.entity;

import android.graphics.drawable.Drawable;

/**
 * A button the host adds to the watch screen's "more" menu (GSFastConfig.addExtraMoreItem): its
 * text and icon; the menu gives it a view id when it builds the row.
 */
public class GSMoreItem {

    private final CharSequence text;
    private final Drawable icon;
    private int id;

    public GSMoreItem(CharSequence text, Drawable icon) {
        this.text = text;
        this.icon = icon;
    }

    public CharSequence getText() {
        return text;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
