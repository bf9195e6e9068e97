package com.belrevo.lock.view.window;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A check box that remembers the list position it stands for.
 */
public class CheckBox extends android.widget.CheckBox {
	private int position;

	public CheckBox(Context context) {
		super(context);
	}

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
}
