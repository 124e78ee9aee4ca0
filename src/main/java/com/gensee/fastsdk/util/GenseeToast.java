package com.gensee.fastsdk.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class GenseeToast {

    /**
     * A toast of white text on the given background drawable, in the middle of the screen when
     * bCenter; duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1).
     */
    public static void showToast(Context context, String text, boolean bCenter, int bgResId, int duration) {
        // The own view replaces the toast's default look; padding is 12 dp on the sides and 6 dp
        // above and below.
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(bgResId);
        int padding = GenseeUtils.dp2px(context, 12);
        tv.setPadding(padding, padding / 2, padding, padding / 2);

        Toast toast = new Toast(context);
        toast.setView(tv);
        toast.setDuration(duration);
        // Without bCenter the toast keeps the system's default position.
        if (bCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
