/*
 * Implements a vertical number spinner made of increment and decrement RepeatButtons and an
 * EditText, with the value kept within minValue..maxValue and shown either formatted or as a
 * displayedValues entry. Button clicks step the value by one with wrap-around. Typed text is
 * filtered on each keystroke and committed only when the input loses focus or a button is pressed.
 * A long press sets a flag and posts a RepeatRunnable that keeps stepping every delay ms until the
 * RepeatButton's release clears the flag. Every committed change reaches the optional listener
 * through notifyChange.
 */
package com.belrevo.lock.view.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevo.lock.R;

//数字选择器，提供俩个可选择按钮和一个文本输入框，为时间控件控制提供；
@SuppressLint("DefaultLocale")
public class NumberPicker2 extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {

	private static final String TAG = "NumberPicker";
	private static final int DEFAULT_MAX_VALUE = 200;
	private static final int DEFAULT_MIN_VALUE = 0;
	

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker2 picker, int oldVal, int newVal);
	}

	public interface ValueFormatter {
		String format(int value);
	}

	/**
	 * This formatter is not installed by default, and formatValue then falls back to
	 * String.valueOf. Passing it to setFormatter pads values to two digits, so 7 shows as "07".
	 */
	public static final ValueFormatter DEFAULT_FORMATTER = new TwoDigitFormatter();
	private static final char[] DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	final Handler handler;
	/**
	 * A single instance that reposts itself, so the long-press loop lives entirely on handler's
	 * queue.
	 */
	private final Runnable repeater = new RepeatRunnable(this);

	long delay = 300;// 连接按钮时间

	/** The text for showing the current value. */
	private final EditText input;
	/**
	 * This filter is not set on the input directly; DisplayedValueFilter delegates to it whenever
	 * no displayed values are set.
	 */
	private final InputFilter numberFilter;

	protected int previousValue;
	protected int value;

	protected int minValue;

	protected int maxValue;

	private OnValueChangeListener valueChangeListener;
	private ValueFormatter formatter;

	private RepeatButton decrementButton;
	private RepeatButton incrementButton;

	/**
	 * When non-null, value v is shown as displayedValues[v - minValue], so the array needs at
	 * least maxValue - minValue + 1 entries.
	 */
	private String[] displayedValues;

	/**
	 * Set by onLongClick, cleared by the RepeatButton on release, and read by RepeatRunnable on
	 * each tick.
	 */
	boolean incrementing;

	boolean decrementing;

	public NumberPicker2(Context context) {
		this(context, null);
	}

	public NumberPicker2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberPicker2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.number_picker, this, true);

		handler = new Handler();
		InputFilter inputFilter = new DisplayedValueFilter();
		numberFilter = new IntegerKeyListener();

		incrementButton = (RepeatButton) findViewById(R.id.increment);
		incrementButton.setOnClickListener(this);
		incrementButton.setOnLongClickListener(this);
		incrementButton.setPicker(this);

		decrementButton = (RepeatButton) findViewById(R.id.decrement);
		decrementButton.setOnClickListener(this);
		decrementButton.setOnLongClickListener(this);
		decrementButton.setPicker(this);

		input = (EditText) findViewById(R.id.timepicker_input);
		input.setOnFocusChangeListener(this);
		input.setFilters(new InputFilter[] { inputFilter });
		input.setRawInputType(InputType.TYPE_CLASS_NUMBER);

		if (!isEnabled()) {
			setEnabled(false);
		}
		// Until setRange or setRangeDisplayed is called, the range is 0..200 and the value is 0.
		minValue = DEFAULT_MIN_VALUE;
		maxValue = DEFAULT_MAX_VALUE;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		incrementButton.setEnabled(enabled);
		decrementButton.setEnabled(enabled);
		input.setEnabled(enabled);
	}

	public void setOnValueChangeListener(OnValueChangeListener onValueChangedListener) {
		this.valueChangeListener = onValueChangedListener;
	}

	public void setFormatter(ValueFormatter formatter) {
		this.formatter = formatter;
	}

	/**
	 * Resets value to the new minimum and drops any displayed values. minValue <= maxValue is
	 * assumed, not checked.
	 */
	public void setRange(int minValue, int maxValue) {
		this.displayedValues = null;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.value = minValue;
		updateView();
	}

	public void setRangeDisplayed(int minValue, int maxValue, String[] displayedValues) {
		this.displayedValues = displayedValues;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.value = minValue;
		updateView();
	}

	/**
	 * Neither clamps the value nor notifies the listener, so the caller must pass a value within
	 * minValue..maxValue, which updateView relies on when indexing displayed values.
	 */
	public void setValue(int value) {
		this.value = value;
		updateView();
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void onClick(View v) {

		// Commits any typed text first, so the step starts from what the user entered rather than
		// the stale value.
		validateInput(input);
		if (!input.hasFocus()) {
			input.requestFocus();
		}

		if (R.id.increment == v.getId()) {
			changeValue(value + 1);
		} else if (R.id.decrement == v.getId()) {
			changeValue(value - 1);
		}
	}

	private String formatValue(int value) {
		return (formatter != null) ? formatter.format(value) : String.valueOf(value);
	}

	/**
	 * Targets outside the range wrap to the other end: with a range of 0..59, 60 becomes 0 and -1
	 * becomes 59. The listener fires even when the wrapped value equals the old one, as happens
	 * when min equals max.
	 */
	protected void changeValue(int value) {

		if (value > maxValue) {
			value = minValue;
		} else if (value < minValue) {
			value = maxValue;
		}

		previousValue = this.value;
		this.value = value;
		// The listener runs before updateView, so a listener that reads getText() still sees the
		// previous text.
		notifyChange();

		updateView();
	}

	protected void notifyChange() {
		if (valueChangeListener != null) {
			valueChangeListener.onValueChange(this, previousValue, value);
		}
	}

	protected void updateView() {
		if (displayedValues == null) {
			input.setText(formatValue(value));
		} else {
			input.setText(displayedValues[value - minValue]);
		}
		input.setSelection(input.getText().length());
	}

	private void setValueFromInput(CharSequence text) {
		final int current = parseValue(text.toString());
		// Values that are out of range or unchanged are ignored without notifying, and updateView
		// then rewrites the field; with min 1, typing 0 snaps back to the current value.
		if (current >= minValue && current <= maxValue && value != current) {
			previousValue = value;
			value = current;
			notifyChange();
		}
		updateView();
	}

	public void onFocusChange(View v, boolean hasFocus) {
		/*
		 * When focus is lost check that the text field has valid values.
		 */
		if (!hasFocus) {
			validateInput(v);
		}
	}

	public String getText() {
		return input.getText().toString();
	}

	private void validateInput(View v) {
		String str = String.valueOf(((TextView) v).getText());
		if ("".equals(str)) {

			// Restore to the old value as we don't allow empty values
			updateView();
		} else {

			// Check the new value and ensure it's in range
			setValueFromInput(str);
		}
	}

	/**
	 * We start the long click here but rely on the {@link RepeatButton} to
	 * inform us when the long click has ended.
	 */
	public boolean onLongClick(View v) {

		// Clearing focus fires onFocusChange, which commits typed text before repeating starts.
		input.clearFocus();

		if (R.id.increment == v.getId()) {
			incrementing = true;
			handler.post(repeater);
		} else if (R.id.decrement == v.getId()) {
			decrementing = true;
			handler.post(repeater);
		}

		// Returning true consumes the long press, so no click fires on release and the value does
		// not take an extra step.
		return true;
	}

	/**
	 * Stops the running long click.
	 */
	public void stopIncrement() {
		incrementing = false;
	}

	/**
	 * Stops the running long click.
	 */
	public void stopDecrement() {
		decrementing = false;
	}

	@SuppressLint("DefaultLocale")
	private int parseValue(String text) {
		if (displayedValues != null) {
			for (int i = 0; i < displayedValues.length; i++) {
				text = text.toLowerCase();
				if (displayedValues[i].toLowerCase().startsWith(text)) {
					return minValue + i;
				}
			}

			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
				return minValue;
			}
		} else {
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
				return Integer.MAX_VALUE; // more digits than an int holds: above any range
			}
		}
	}

	public int getValue() {
		return value;
	}

	// Accepts only input that is a prefix of one of the displayed values
	@SuppressLint("DefaultLocale")
	private class DisplayedValueFilter implements InputFilter {

		@SuppressLint("DefaultLocale")
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (displayedValues == null) {
				return NumberPicker2.this.numberFilter.filter(source, start, end, dest, dstart, dend);
			}

			CharSequence filtered = String.valueOf(source.subSequence(start, end));

			// Rebuilds the text as it would read after the edit: dest before dstart, then the
			// inserted text, then dest after dend. For example, "Ja" plus "n" at 2 gives "Jan",
			// which is kept only if it prefixes some displayed value.
			String result = String.valueOf(dest.subSequence(0, dstart)) + filtered + dest.subSequence(dend, dest.length());

			String str = String.valueOf(result).toLowerCase();
			for (String val : displayedValues) {
				val = val.toLowerCase();
				if (val.startsWith(str)) {
					return filtered;
				}
			}

			return "";
		}
	}

	// Integer
	private class IntegerKeyListener extends NumberKeyListener {

		public int getInputType() {
			return InputType.TYPE_CLASS_NUMBER;
		}

		@Override
		protected char[] getAcceptedChars() {
			return NumberPicker2.DIGITS;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// A null result means the source range passes untouched, so that range itself is used
			// to build the candidate text.
			CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
			if (filtered == null) {
				filtered = source.subSequence(start, end);
			}

			String result = String.valueOf(dest.subSequence(0, dstart)) + filtered + dest.subSequence(dend, dest.length());

			if ("".equals(result)) {

				// Allow the empty string
				return result;
			}

			int val = parseValue(result);

			// Only the upper bound is enforced while typing, because a valid number is built up
			// through shorter prefixes. With max 59, typing "6" then "0" is refused at "60", while
			// a value below minValue is left for setValueFromInput to reject.
			if (val > maxValue) {
				return "";
			} else {
				return filtered;
			}
		}
	}
}
