/*
 * Emotion icons are looked up once per process into an insertion-ordered map of code to drawable.
 * setSpans first removes the text's existing image spans. It then places a fresh icon of the
 * requested size over every occurrence of each code, and toSpannable does the same on a new copy
 * of the text.
 */
package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat emotion table: each code written in the chat text (e.g. "[微笑]") and its icon, the
 * drawable "gs_emotion_" + name of the app. Codes whose icon is missing are left out.
 */
public class SpanResource {
    /**
     * Each pair is the code as written in chat text and the suffix of its drawable name.
     */
    private static final String[][] EMOTIONS = {
            {"[微笑]", "smile"}, {"[大笑]", "laugh"}, {"[害羞]", "shy"}, {"[难过]", "sad"},
            {"[大哭]", "cry"}, {"[生气]", "angry"}, {"[惊讶]", "surprise"}, {"[疑问]", "question"},
            {"[再见]", "bye"}, {"[睡觉]", "sleep"}, {"[鼓掌]", "applause"}, {"[赞]", "good"},
            {"[握手]", "handshake"}, {"[胜利]", "victory"}, {"[OK]", "ok"}, {"[爱心]", "heart"},
            {"[鲜花]", "flower"}, {"[礼物]", "gift"}};

    private static Map<String, Drawable> browMap;

    /**
     * Synchronized so that concurrent first calls build the map only once. After that, the cached
     * map is returned without reading resources again.
     */
    public static synchronized Map<String, Drawable> getBrowMap(Context context) {
        if (browMap == null) {
            // The application context is used when there is one, so the statically cached
            // drawables come from the app rather than from the calling context.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            Map<String, Drawable> map = new LinkedHashMap<String, Drawable>();
            for (String[] emotion : EMOTIONS) {
                int id = app.getResources().getIdentifier("gs_emotion_" + emotion[1], "drawable", app.getPackageName());
                // getIdentifier returns 0 when no such drawable exists, so that code gets no icon.
                if (id != 0) {
                    map.put(emotion[0], app.getResources().getDrawable(id));
                }
            }
            browMap = map;
        }
        return browMap;
    }

    /**
     * Puts the icon of every known code in text over the code, scaled to size pixels.
     */
    public static Spannable toSpannable(Context context, CharSequence text, int size) {
        SpannableString span = new SpannableString(text);
        setSpans(context, span, size);
        return span;
    }

    public static void setSpans(Context context, Spannable span, int size) {
        String text = span.toString();
        // Clearing old image spans first means that calling this again on the same text does not
        // stack icons.
        for (ImageSpan old : span.getSpans(0, span.length(), ImageSpan.class)) {
            span.removeSpan(old);
        }
        for (Map.Entry<String, Drawable> entry : getBrowMap(context).entrySet()) {
            String code = entry.getKey();
            int index = text.indexOf(code);
            // Each search resumes right after the previous match, so "[赞][赞]" gets two icons.
            while (index >= 0) {
                // A new drawable is made for every occurrence, because setBounds on one shared
                // drawable would resize every span that uses it.
                Drawable drawable = entry.getValue().getConstantState().newDrawable(context.getResources());
                drawable.setBounds(0, 0, size, size);
                span.setSpan(new ImageSpan(drawable), index, index + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = text.indexOf(code, index + code.length());
            }
        }
    }
}
