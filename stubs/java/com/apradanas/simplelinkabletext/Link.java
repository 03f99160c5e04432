// Replacement for SimpleLinkableText (com.apradanas.simplelinkabletext), which no registry serves:
// a pattern and how its matches look (color, style, underline) and what a tap on one does.
package com.apradanas.simplelinkabletext;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Link {

    public enum TextStyle {
        NORMAL(Typeface.NORMAL), BOLD(Typeface.BOLD), ITALIC(Typeface.ITALIC), BOLD_ITALIC(Typeface.BOLD_ITALIC);

        final int typefaceStyle;

        TextStyle(int typefaceStyle) {
            this.typefaceStyle = typefaceStyle;
        }
    }

    public interface OnClickListener {
        void onClick(String text);
    }

    private final Pattern pattern;
    private boolean underlined;
    private TextStyle textStyle = TextStyle.NORMAL;
    private int textColor;
    private OnClickListener clickListener;

    public Link(Pattern pattern) {
        this.pattern = pattern;
    }

    public Link setUnderlined(boolean underlined) {
        this.underlined = underlined;
        return this;
    }

    public Link setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
        return this;
    }

    public Link setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Link setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Spans every match of each link in text; adds each span to added. Returns whether any
     * span is clickable. A color of 0 leaves the text's own color.
     */
    static boolean apply(Spannable text, List<Link> links, List<Object> added) {
        boolean clickable = false;
        for (final Link link : links) {
            Matcher matcher = link.pattern.matcher(text);
            while (matcher.find()) {
                final String matched = matcher.group();
                int start = matcher.start();
                int end = matcher.end();
                if (link.textColor != 0) {
                    setSpan(text, new ForegroundColorSpan(link.textColor), start, end, added);
                }
                if (link.textStyle != TextStyle.NORMAL) {
                    setSpan(text, new StyleSpan(link.textStyle.typefaceStyle), start, end, added);
                }
                if (link.underlined) {
                    setSpan(text, new UnderlineSpan(), start, end, added);
                }
                if (link.clickListener != null) {
                    clickable = true;
                    setSpan(text, new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            link.clickListener.onClick(matched);
                        }

                        // Left empty: Android's own ClickableSpan sets the link color and
                        // underline here. Keeping that would add both to every clickable match,
                        // even where setTextColor and setUnderlined chose neither.
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // color and underline come from the spans above
                        }
                    }, start, end, added);
                }
            }
        }
        return clickable;
    }

    private static void setSpan(Spannable text, Object span, int start, int end, List<Object> added) {
        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        added.add(span);
    }
}
