/*
 * Base list adapter over any list. Subclasses supply the row view and its holder. getView creates
 * the view and holder once, keeps the holder in the view's tag, reuses it when the view is
 * recycled, and then binds the row's position.
 */
package com.gensee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAdapter extends BaseAdapter {
    protected List<?> list = new ArrayList<Object>();

    public void notifyData(List<?> list) {
        // A null list becomes an empty one, so getCount never fails. The caller's list is kept as
        // is, so later changes to it show after the next notify.
        this.list = list == null ? new ArrayList<Object>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractViewHolder holder;
        if (convertView == null) {
            convertView = createView(parent.getContext());
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view's tag must be the holder that createViewHolder made for it.
            holder = (AbstractViewHolder) convertView.getTag();
        }
        holder.initValue(position);
        return convertView;
    }

    protected abstract View createView(Context context);

    protected abstract AbstractViewHolder createViewHolder(View view);
}
