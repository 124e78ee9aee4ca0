package com.gensee.fastsdk.util;

import android.content.Context;

/**
 * Looks up the sdk's resources by name. The resources are merged into the host app, so the ids
 * are found with getIdentifier in the app's package; init must run before the first lookup.
 */
public class ResManager {

    private static ResManager ins;

    private static Context appContext;
    /**
     * The host app's package, where the merged resources live.
     */
    private static String packageName;
    // Skin type 0 of GSFastConfig; one resource set serves both skins so far.
    private static boolean isSkinTypeNight;

    /**
     * Lazily created; the instance holds no state, since init fills static fields.
     */
    public static synchronized ResManager getIns() {
        if (ins == null) {
            ins = new ResManager();
        }
        return ins;
    }

    /**
     * Fills static fields, so one init serves every caller; a second init replaces them.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        packageName = appContext.getPackageName();
    }

    public static void setIsSkinTypeNight(boolean night) {
        isSkinTypeNight = night;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so a misspelt name
     * gives 0, not an error. Before init appContext is null and this throws NullPointerException.
     */
    private static int getResId(String name, String type) {
        return appContext.getResources().getIdentifier(name, type, packageName);
    }

    public static int getId(String name) {
        return getResId(name, "id");
    }

    public static int getLayoutId(String name) {
        return getResId(name, "layout");
    }

    public static int getStringId(String name) {
        return getResId(name, "string");
    }

    public static int getColorId(String name) {
        return getResId(name, "color");
    }

    public static int getDrawableId(String name) {
        return getResId(name, "drawable");
    }

    public static int getDimenId(String name) {
        return getResId(name, "dimen");
    }

    public static int getAnimId(String name) {
        return getResId(name, "anim");
    }

    public static int getStyleId(String name) {
        return getResId(name, "style");
    }
}
