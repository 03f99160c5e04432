// Replacement for SimpleLinkableText (com.apradanas.simplelinkabletext), which no registry serves:
// a TextView whose build() spans the matches of its links in its text (color, style, underline,
// and a ClickableSpan handing the matched text to the link's listener, with LinkMovementMethod).
package com.apradanas.simplelinkabletext;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LinkableTextView extends TextView {

    private final List<Link> links = new ArrayList<>();
    private String text = "";

    public LinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkableTextView setText(String text) {
        this.text = text;
        super.setText(text);
        return this;
    }

    public LinkableTextView addLinks(List<Link> links) {
        // A link already held is not added twice, so rebinding a row with the same list is safe.
        for (Link link : links) {
            if (!this.links.contains(link)) {
                this.links.add(link);
            }
        }
        return this;
    }

    public LinkableTextView build() {
        SpannableString spannable = new SpannableString(text);
        if (Link.apply(spannable, links, new ArrayList<Object>())) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        super.setText(spannable);
        return this;
    }
}
