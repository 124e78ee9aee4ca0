/*
 * Adapter for one page of the emotion grid. The constructor copies the entries of SpanResource's
 * emotion map into a list and keeps the slice from start up to end, clipped to the list size.
 * Paging follows the map's iteration order, so start and end index into that order. getView shows
 * each entry's Drawable in an ImageView of fixed height. A tap passes the entry's code and
 * Drawable to the SelectAvatarInterface.
 */
package com.gensee.fastsdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gensee.chat.gif.SpanResource;
import com.gensee.fastsdk.util.GenseeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of the emotion panel: the emotions [start, end) of SpanResource's table; a tap hands
 * the emotion's code and icon to SelectAvatarInterface.
 */
public class GridViewAvatarAdapter extends BaseAdapter {

    public interface SelectAvatarInterface {
        void selectAvatar(String sAvatar, Drawable drawable);
    }

    /**
     * Row height in dp, turned into pixels with dp2px each time a new view is made.
     */
    private static final int ITEM_SIZE_DP = 40;

    private final Context context;
    private final SelectAvatarInterface selectAvatarInterface;
    private final List<Map.Entry<String, Drawable>> emotions;

    /**
     * start must lie between 0 and the table size. A start past the last emotion makes subList
     * throw instead of giving an empty page.
     */
    public GridViewAvatarAdapter(Context context, SelectAvatarInterface selectAvatarInterface, int start, int end) {
        this.context = context;
        this.selectAvatarInterface = selectAvatarInterface;
        // Each adapter builds its own copy of the entries, and subList then gives a view over that
        // copy.
        List<Map.Entry<String, Drawable>> all = new ArrayList<>(SpanResource.getBrowMap(context).entrySet());
        // the last page may ask past the end of the table
        emotions = all.subList(start, Math.min(end, all.size()));
    }

    @Override
    public int getCount() {
        return emotions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the emotion's code String, not its Drawable.
        return emotions.get(position).getKey();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its size and scale type; only the image and click listener are
        // replaced below. The cast expects the grid to hand back only ImageViews this adapter
        // made.
        ImageView iv = (ImageView) convertView;
        if (iv == null) {
            iv = new ImageView(context);
            iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    GenseeUtils.dp2px(context, ITEM_SIZE_DP)));
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        final Map.Entry<String, Drawable> emotion = emotions.get(position);
        iv.setImageDrawable(emotion.getValue());
        // A new listener is bound each time and captures this position's entry. A recycled view
        // therefore never reports the emotion it showed before.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAvatarInterface.selectAvatar(emotion.getKey(), emotion.getValue());
            }
        });
        return iv;
    }
}
