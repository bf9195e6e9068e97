package com.belrevo.lock.view.window;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView for dialog lines whose marquee scrolls without holding focus.
 */
class MarqueeTextView extends TextView {
    MarqueeTextView(MessageDialog.TextContainer textContainer, Context context) {
        super(context);
    }
    // Always report focus so the marquee keeps scrolling
    @Override
    public boolean isFocused() {
        return true;
    }
}
