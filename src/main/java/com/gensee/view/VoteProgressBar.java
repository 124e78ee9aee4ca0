/*
 * A determinate horizontal ProgressBar for one vote option's share: the shorter constructors chain
 * to the three-argument one with the platform horizontal style, which then switches off
 * indeterminate mode.
 */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar showing the share of one vote option.
 */
public class VoteProgressBar extends ProgressBar {

    public VoteProgressBar(Context context) {
        this(context, null);
    }

    public VoteProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public VoteProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
    }
}
