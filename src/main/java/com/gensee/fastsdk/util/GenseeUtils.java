package com.gensee.fastsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;

import com.gensee.room.RTRoom;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ILocalVideoView;

import java.util.Locale;

public class GenseeUtils {

    private static final String TAG = "GenseeUtils";
    private static final String DIAGNOSE_DESC = "Android FastSdk Diagnose";

    public static boolean checkPackagePermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps at most maxLen characters of a name or title; a longer text is cut and ends with "...".
     */
    public static String formatText(String text, int maxLen) {
        // Null comes back as null and a text of exactly maxLen is kept whole; a cut result is
        // maxLen + 3 characters.
        if (text == null || text.length() <= maxLen) {
            return text;
        }
        return text.substring(0, maxLen) + "...";
    }

    /**
     * Nickname as the chat and Q&A rows show it: no name shows as empty, a long one is cut like
     * the publisher's rows (12 characters).
     */
    public static String filterNickName(String nickName) {
        if (nickName == null) {
            return "";
        }
        // Trimmed before counting, so outer spaces do not use up the 12.
        return formatText(nickName.trim(), 12);
    }

    /**
     * Amount in fen as yuan with two decimals, 150 gives "1.50"; callers add the "¥".
     */
    public static String getRMBText(int fen) {
        // Locale.US keeps the '.' and ASCII digits whatever the device language.
        return String.format(Locale.US, "%d.%02d", fen / 100, fen % 100);
    }

    public static String getTimeHHMMSS(int seconds) {
        // 3725 gives "01:02:05"; hours are not capped, so 100 hours shows as "100:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Screen orientation (Configuration.ORIENTATION_PORTRAIT or LinearLayout.VERTICAL, both 1) to
     * the capture orientation of ILocalVideoView; anything else is landscape.
     */
    public static int getVideoCaptureOrientation(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT ? ILocalVideoView.ORIENTATION_PORTRAIT
                : ILocalVideoView.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dp2px(Context context, int dp) {
        // Rounds to the nearest pixel: 15 dp at density 1.5 is 22.5, giving 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int generateViewId() {
        // View.generateViewId needs API level 17.
        return View.generateViewId();
    }

    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        // Walks the wrapper chain down to an Activity; null when the view's context has none.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Zips the logs and uploads them to the site's diagnose address (device diagnosis in the more
     * menu). The upload runs on the room's worker thread.
     */
    public static void directSendLog(Context context, final boolean bOnlyReportStack) {
        // Returns at once; the upload result is only logged.
        RTRoom.getIns().postPool(new Runnable() {
            @Override
            public void run() {
                String ret = RTRoom.getIns().reportDiagonse(DIAGNOSE_DESC, bOnlyReportStack, true);
                GenseeLog.i(TAG, "directSendLog ret = " + ret);
            }
        });
    }

    /**
     * The publisher's report-bug button: the same upload with the whole log.
     */
    public static void selfSendLog(Context context) {
        directSendLog(context, false);
    }
}
