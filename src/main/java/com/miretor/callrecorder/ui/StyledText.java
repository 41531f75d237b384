/*
 * Builds styled text by appending pieces and covering just each new piece with one span, returning
 * itself so calls can chain. Null or empty text is skipped, so no zero-length span is ever set.
 * Appending a date writes a relative time and lowercases its first letter when it follows existing
 * text.
 */
package com.miretor.callrecorder.ui;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.miretor.callrecorder.util.TimeUtils;

import java.util.Date;
import java.util.Locale;

public class StyledText extends SpannableStringBuilder {

    public StyledText append(CharSequence text, Object what) {
        if (!TextUtils.isEmpty(text)) {
            append(text);
            if (what != null) {
                int end = length();
                // Example: with 6 characters already present and 4 appended, the span covers 6 to
                // 10; exclusive-exclusive keeps text added later at either edge outside the span.
                int start = end - text.length();
                setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    @Override
    public StyledText append(char text) {
        super.append(text);
        return this;
    }

    @Override
    public StyledText append(CharSequence text) {
        // Null is ignored rather than appended.
        if (text != null)
            super.append(text);
        return this;
    }

    public StyledText append(char text, Object what) {
        append(text);
        if (what != null) {
            int end = length();
            // The character just appended is the last one, so the span runs from length()-1 to
            // length().
            int start = end - 1;
            setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public StyledText bold(CharSequence text) {
        return append(text, new StyleSpan(Typeface.BOLD));
    }

    public StyledText background(CharSequence text, int color) {
        return append(text, new BackgroundColorSpan(color));
    }

    public StyledText foreground(CharSequence text, int color) {
        return append(text, new ForegroundColorSpan(color));
    }

    public StyledText foreground(char text, int color) {
        return append(text, new ForegroundColorSpan(color));
    }

    public StyledText monospace(CharSequence text) {
        return append(text, new TypefaceSpan("monospace"));
    }

    public StyledText url(CharSequence url, final View.OnClickListener listener) {
        // The span's click is replaced by the listener, so the text looks like a link but the
        // span's default action does not run.
        return append(url, new URLSpan(url.toString()) {

            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        });
    }

    public StyledText url(CharSequence url) {
        return append(url, new URLSpan(url.toString()));
    }

    public StyledText append(Date date) {
        CharSequence relativeDate = TimeUtils.getRelativeTime(date);
        int relativeLength = relativeDate.length();
        // Example: after "Opened ", a relative time of "Yesterday" would be written as
        // "yesterday"; at the very start of the text, or when the first letter is not uppercase,
        // it goes in unchanged.
        if (length() > 0 && relativeLength > 0
                && Character.isUpperCase(relativeDate.charAt(0)))
            append(relativeDate.subSequence(0, 1).toString().toLowerCase(
                    Locale.getDefault())).append(
                    relativeDate.subSequence(1, relativeLength));
        else
            append(relativeDate);
        return this;
    }
}
