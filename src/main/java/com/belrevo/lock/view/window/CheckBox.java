package com.belrevo.lock.view.window;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A check box that remembers the list position it stands for. Its checked state is its selected
 * state, which its click listeners flip themselves, so a click does not toggle it.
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

	@Override
	public boolean isChecked() {
		return isSelected();
	}

	@Override
	public void setChecked(boolean checked) {
		setSelected(checked);
	}

	@Override
	public void toggle() {
	}
}
