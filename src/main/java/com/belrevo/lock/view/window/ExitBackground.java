/*
 * Layout that draws light grey vertical lines between equal shares of its width. With dividerCount
 * 3 on a 300-pixel row, lines fall at x 100 and x 200; a count of 0 or 1 draws none.
 */
package com.belrevo.lock.view.window;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The exit dialog's button row: draws a divider between each of its dividerCount equal parts.
 */
public class ExitBackground extends LinearLayout {
	private int dividerCount;
	private final Paint paint = new Paint();

	public ExitBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.LTGRAY);
		setWillNotDraw(false);
	}

	public void setDividerCount(int count) {
		dividerCount = count;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The lines are drawn after the children, so they appear on top of them.
		super.dispatchDraw(canvas);
		for (int i = 1; i < dividerCount; i++) {
			float x = getWidth() * i / (float) dividerCount;
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
	}
}
