package com.gensee.fastsdk.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides of the title bar: out at the top and back in from the top.
 */
public class AnimationUtils {

    /**
     * Both slides take 300 ms.
     */
    private static final long DURATION = 300;

    /**
     * Moves the view up by its own height and leaves it GONE.
     */
    public static void enterBottom2Up(final View view) {
        // Without fill-after the view would jump back at the end, so it is set GONE then.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        anim.setDuration(DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Moves a visible view down from one height above into its place.
     */
    public static void enterUp2Bottom(View view) {
        // Visibility is not changed here; the caller makes the view VISIBLE first.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        anim.setDuration(DURATION);
        view.startAnimation(anim);
    }
}
