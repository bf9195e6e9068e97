/*
 * Builds a full-width, untitled confirmation dialog with ok, cancel and optional home buttons, and
 * sets how many dividers its ExitBackground draws to match the buttons shown. Callers attach one
 * listener to all three buttons and tell them apart through the public button fields.
 */
package com.belrevo.lock.view.window;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.belrevo.lock.R;

//退出确认对话框
public class ExitDialog extends Dialog {
	ExitBackground background;
	public TextView okButton;
	public TextView cancelButton;
	public TextView homeButton;
	public ExitDialog(Context context, int theme,boolean hasHomeBtn) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exit_dialog);
		bindViews(hasHomeBtn);
		getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		setCanceledOnTouchOutside(true);
	}
	
	private void bindViews(boolean hasHomeBtn){
		background = (ExitBackground) findViewById(R.id.exit_bg);
		okButton = (TextView) findViewById(R.id.ok);
		cancelButton = (TextView) findViewById(R.id.cancel);
		homeButton = (TextView) findViewById(R.id.home);
		// The divider count follows the visible buttons: three when home is shown, two when home
		// is GONE and takes no space.
		if(hasHomeBtn){
			background.setDividerCount(3);
			homeButton.setVisibility(View.VISIBLE);
		}else{
			background.setDividerCount(2);
			homeButton.setVisibility(View.GONE);
		}
	}
	
	public void setClickListener(View.OnClickListener listener){
		okButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		homeButton.setOnClickListener(listener);
	}
}
