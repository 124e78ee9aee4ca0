package com.gensee.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gensee.chat.gif.SpanResource;

/**
 * Chat text: the rich (html) form of a message with its emotion codes shown as icons.
 */
public class MyTextViewEx extends TextView {

    public MyTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows rich, or text when there is no rich form.
     */
    public void setChatContent(String text, String rich) {
        // isEmpty treats null and an empty string alike, so both fall back to text; a null text
        // shows nothing.
        if (TextUtils.isEmpty(rich)) {
            setText(SpanResource.toSpannable(getContext(), text == null ? "" : text, emotionSize()));
        } else {
            setRichText(rich);
        }
    }

    public void setRichText(String html) {
        CharSequence text = Html.fromHtml(html == null ? "" : html);
        setText(SpanResource.toSpannable(getContext(), text, emotionSize()));
    }

    private int emotionSize() {
        // Icons are 1.3 times the text size, truncated: 40px text gives 52px icons.
        return (int) (getTextSize() * 1.3f);
    }
}
