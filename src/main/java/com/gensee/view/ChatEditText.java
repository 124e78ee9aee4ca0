/*
 * An EditText for chat input that turns emotion codes into inline icon spans after every edit and
 * builds the text to send. getChatText returns the typed text, run through the sensitive-word
 * filter when one is set and the text is not empty. getRichText HTML-escapes that result and wraps
 * it in a span element.
 */
package com.gensee.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.gensee.chat.gif.SpanResource;

/**
 * Chat input: emotion codes typed or inserted show as icons. getChatText/getRichText give the
 * plain and the html form to send, passed through the sensitive-word filter when one is set.
 */
public class ChatEditText extends EditText {
    private OnSensitiveWordFilter onSensitiveWordFilter;

    public interface OnSensitiveWordFilter {
        String onFilter(String content);
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, whether typed, pasted or set from code. Icons are sized
                // at 1.3 times the text size; for example, 16 px text gives (int) 20.8 = 20 px
                // icons.
                SpanResource.setSpans(getContext(), s, (int) (getTextSize() * 1.3f));
            }
        });
    }

    public void setOnSensitiveWordFilter(OnSensitiveWordFilter onSensitiveWordFilter) {
        this.onSensitiveWordFilter = onSensitiveWordFilter;
    }

    public String getChatText() {
        String text = getText().toString();
        // Empty text skips the filter, and whatever the filter returns replaces the text.
        if (onSensitiveWordFilter != null && !TextUtils.isEmpty(text)) {
            text = onSensitiveWordFilter.onFilter(text);
        }
        return text;
    }

    public String getRichText() {
        // htmlEncode escapes markup characters so they are sent as literal text. For example,
        // "a<b" becomes "<span>a&lt;b</span>".
        return "<span>" + TextUtils.htmlEncode(getChatText()) + "</span>";
    }
}
