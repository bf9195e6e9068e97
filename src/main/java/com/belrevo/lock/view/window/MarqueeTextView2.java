package com.belrevo.lock.view.window;

import android.content.Context;
import android.widget.TextView;

class MarqueeTextView2 extends TextView {
    final InputDialog.ContentLayout contentLayout;

    MarqueeTextView2(InputDialog.ContentLayout contentLayout, Context context)
    {
        super(context);
        this.contentLayout = contentLayout;
    }

    // Always reported as focused so the marquee keeps scrolling
    @Override
    public boolean isFocused()
    {
        return true;
    }

}
