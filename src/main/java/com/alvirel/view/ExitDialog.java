/*
 * A title-less dialog that shows a supplied view at full width and closes when the user touches
 * outside it.
 */
package com.alvirel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ExitDialog extends Dialog {
	public ExitDialog(Context context, View customView, int theme) {
		super(context, theme);

		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT));
		this.setContentView(customView);
		Window dialogWindow = this.getWindow();
		// 获取窗口对象
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		this.setCanceledOnTouchOutside(true);
	}
}
