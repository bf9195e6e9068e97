package com.belrevo.lock.view.window;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrevo.lock.LoadingActivity;
import com.belrevo.lock.R;

public class ShortcutDialog extends Dialog implements View.OnClickListener{
	View okView;
	View cancelView;
	Context context;
	public ShortcutDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shot_cast_dialog);
		initLayout();
		setupViews();
		getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		setCanceledOnTouchOutside(true);
	}
	private void setupViews() {
		okView = (TextView) findViewById(R.id.ok);
		cancelView = (TextView) findViewById(R.id.cancel);

		okView.setOnClickListener(this);
		cancelView.setOnClickListener(this);

	}
	private void initLayout() {

	}

	@Override
	public void onClick(View v) {
		if (v.equals(okView)){
	    	Intent i = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	        i.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
	        i.putExtra("duplicate", false);//这句代码不允许创建重复图标
	        i.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher2));
	        Intent intent1=new Intent(context, LoadingActivity.class);
	        i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);
	        context.sendBroadcast(i);
			dismiss();
		} else if (v.equals(cancelView)){
			dismiss();
		}
	}
	@Override
	public void dismiss() 
	{
		super.dismiss();
		SharedPreferences share =  context.getSharedPreferences("lock", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("EXTRA_SHORTCUT_NAME", "NEW");
		editor.commit();
	}

}
