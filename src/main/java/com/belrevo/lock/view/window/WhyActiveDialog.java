package com.belrevo.lock.view.window;

import android.app.ProgressDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrevo.lock.MainActivity;
import com.belrevo.lock.R;

public class WhyActiveDialog extends android.app.Dialog implements android.view.View.OnClickListener{
	MainActivity activity;
	int money;
	View okView;
	View cancelView;
	TextView moneyText;
	public WhyActiveDialog(MainActivity activity, int money, int theme) {
		super(activity, theme);
		this.money=money;
		this.activity=activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.why_active_dialog);
		bindViews();
		showMoney();
		getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		setCanceledOnTouchOutside(true);
	}
	private void bindViews() {
		moneyText=(TextView) findViewById(R.id.why_money);
		okView = findViewById(R.id.ok);
		cancelView = findViewById(R.id.cancel);
		okView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}
	private void showMoney(){
		String str=activity.getResources().getString(R.string.why_money).replace("Y", money+"");
		moneyText.setText(str);
	}
	@Override
	public void onClick(View v) {
		if (v.equals(okView)){			
			pay();
		}else if (v.equals(cancelView)){
			activate();
		}
	}
	public void activate(){
		dismiss();
		final ProgressDialog dialog=new ProgressDialog(activity);
		dialog.show();	
		Thread downLoadThread = new Thread(new CheckActivationRunnable(this, dialog));
		downLoadThread.start();

	}
	private void pay(){
		final ProgressDialog dialog=new ProgressDialog(activity);
		dialog.show();		
		Thread downLoadThread = new Thread(new PermissionCheckTask(this, dialog));
		downLoadThread.start();
	}
}
