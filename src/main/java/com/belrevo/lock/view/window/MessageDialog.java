/*
 * Builds an untitled dialog whose content is a TextContainer: an outer vertical LinearLayout
 * holding one centred inner row with the dialog_bg colour. addText appends a single-line scrolling
 * TextView to that row, and setView appends any view, so items appear in call order.
 */
package com.belrevo.lock.view.window;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevo.lock.R;

import java.util.ArrayList;

public class MessageDialog extends Dialog {

    private Context context = null;
    int screenWidth;
    public TextContainer container;

    public MessageDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An empty BitmapDrawable replaces the theme's window background, so only the container's
        // own colour shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        screenWidth = getScreenWidth(context);

        container = new TextContainer(context);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.55), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(textLayoutParams);
        // The content is laid out at 85% of the screen width in pixels, for example 918 px on a
        // 1080 px wide display, with its height wrapping the children.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(container, layoutParams);
    }

    public void addText(String text) {
        container.addText(text);
    }

    public void setView(View view) {
        container.addContent(view);
    }


    /**
     * Returns the width in raw pixels from the context's display metrics.
     */
    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public void show() {
        super.show();
    }

    class TextContainer extends LinearLayout {

        LinearLayout textContainer;

        public TextContainer(Context context) {
            super(context);
            init();
        }

        private void init() {
            setOrientation(LinearLayout.VERTICAL);
            textContainer = new LinearLayout(getContext());
            // A plain LinearLayout defaults to horizontal orientation, so added views sit side by
            // side and are centred in the row.
            textContainer.setGravity(Gravity.CENTER);
            textContainer.setBackgroundColor(getResources().getColor(R.color.dialog_bg));
            addView(textContainer);
        }

        public void addText(String text) {
            // MarqueeTextView always reports focus, which lets the MARQUEE ellipsize scroll
            // without the view really being focused. The text runs six times and then stops, drawn
            // in black at 24 sp.
            TextView textView = new MarqueeTextView(this, getContext());
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSingleLine(true);
            textView.setMarqueeRepeatLimit(6);
            textView.setText(text);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(24);
            textView.setLines(1);
            textContainer.addView(textView);
        }

        public void addContent(View view) {
            textContainer.addView(view);
        }
    }

    public interface ItemsCallback {
        void onClick(ArrayList<String> strings, ArrayList<Boolean> booleans, ArrayList<Integer> integers, int index);
    }

}
