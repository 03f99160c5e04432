// Replacement for SimpleLinkableText (com.apradanas.simplelinkabletext), which no registry serves:
// an EditText that restyles the matches of its links after each change of its text.
package com.apradanas.simplelinkabletext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class LinkableEditText extends EditText {

    private final List<Link> links = new ArrayList<>();
    private final List<Object> spans = new ArrayList<>();

    public LinkableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                restyle(s);
            }
        });
    }

    public LinkableEditText addLink(Link link) {
        links.add(link);
        restyle(getText());
        return this;
    }

    private void restyle(Editable text) {
        for (Object span : spans) {
            text.removeSpan(span);
        }
        spans.clear();
        Link.apply(text, links, spans);
    }
}
