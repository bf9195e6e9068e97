/*
 * Formats an int with zero padding to at least two digits, reusing one buffer: 5 gives "05" and
 * 123 gives "123".
 */
package com.belrevo.lock.view.window;

import java.util.Formatter;

class TwoDigitFormatter implements NumberPicker2.ValueFormatter {

	final StringBuilder builder = new StringBuilder();
	final Formatter formatter = new Formatter(builder);
	final Object[] args = new Object[1];

	public String format(int value) {
		args[0] = value;
		builder.delete(0, builder.length());
		formatter.format("%02d", args);
		return formatter.toString();
	}
}
