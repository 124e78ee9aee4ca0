/*
 * Row holder: views are looked up once in initView, and values are bound per position in
 * initValue.
 */
package com.gensee.adapter;

import android.view.View;

public abstract class AbstractViewHolder {

    public AbstractViewHolder(View view) {
        initView(view);
    }

    public abstract void initView(View view);

    public abstract void initValue(int position);
}
