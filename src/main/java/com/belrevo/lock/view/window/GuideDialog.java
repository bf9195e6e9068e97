/*
 * Shows a full-screen, untitled guide dialog with a skip control and eight tappable views. Tapping
 * any of the eight opens a fixed web page in an external viewer and leaves the dialog open, while
 * skip closes it. Every way of closing goes through the overridden dismiss(), which clears the
 * application's first-tip flag.
 */
package com.belrevo.lock.view.window;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrevo.lock.R;
import com.belrevo.lock.app.LTApplication;

public class GuideDialog extends Dialog implements View.OnClickListener {
	LinearLayout skipView;

	View lenovoView;
	View huaweiView;
	View vivoView;
	View miuiView;
	View oppoView;
	View meizuView;
	View duoweiView;
	View kupaiView;
	Context context;

	public GuideDialog(Context context, int theme) {

		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_tip_dialog);
		this.context = context;
		bindViews();
		// Setting both width and height to MATCH_PARENT makes the window cover the whole screen.
		getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;
		setCanceledOnTouchOutside(true);
	}

	private void bindViews() {
		skipView = (LinearLayout) findViewById(R.id.skip);

		meizuView = findViewById(R.id.meizu);
		duoweiView = findViewById(R.id.duowei);
		kupaiView = findViewById(R.id.kupai);
		lenovoView = findViewById(R.id.lenovo);
		huaweiView = findViewById(R.id.huawei);
		vivoView = findViewById(R.id.vivo);
		miuiView = findViewById(R.id.miui);
		oppoView = findViewById(R.id.oppo);

		skipView.setOnClickListener(this);
		lenovoView.setOnClickListener(this);
		huaweiView.setOnClickListener(this);
		vivoView.setOnClickListener(this);
		miuiView.setOnClickListener(this);
		oppoView.setOnClickListener(this);
		duoweiView.setOnClickListener(this);
		kupaiView.setOnClickListener(this);
		meizuView.setOnClickListener(this);
	}

	/**
	 * Dispatches by view identity, and a view matching none of the nine does nothing. Only skip
	 * closes the dialog, so the user can open several pages in turn.
	 */
	public void onClick(View v) {
		if (v.equals(skipView)) {
			dismiss();
		} else if (v.equals(lenovoView)) {
			openUrl(context, "http://www.phone-guide.example/wap/index.php/index/content-6.html");
		} else if (v.equals(huaweiView)) {
			openUrl(context, "http://www.phone-guide.example/wap/index.php/index/content-1.html");
		} else if (v.equals(vivoView)) {
			openUrl(context, "http://www.phone-guide.example/wap/index.php/index/content-3.html");
		} else if (v.equals(miuiView)) {
			openUrl(context, "http://www.phone-guide.example/wap/index.php/index/content-2.html");
		} else if (v.equals(oppoView)) {
			openUrl(context, "http://www.phone-guide.example/wap/index.php/index/content-5.html");
		} else if (v.equals(duoweiView)) {
			openUrl(context, "http://www.phone-guide.example/wap/index.php/index/content-8.html");
		} else if (v.equals(kupaiView)) {
			openUrl(context, "http://www.phone-guide.example/wap/index.php/index/content-7.html");
		} else if (v.equals(meizuView)) {
			openUrl(context, "http://www.phone-guide.example/wap/index.php/index/content-9.html");
		}
	}

	/**
	 * Fires an ACTION_VIEW intent for the URL. If no installed activity handles it, the
	 * ActivityNotFoundException is caught and a short toast is shown instead.
	 */
	public static void openUrl(Context context, String url) {
		Intent viewIntent = new Intent();
		viewIntent.setAction(Intent.ACTION_VIEW);
		viewIntent.setData(Uri.parse(url));
		try {
			context.startActivity(viewIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "你没有安装浏览器", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Dialog.cancel() also ends in dismiss(), so back presses and outside touches clear the
	 * first-tip flag just as skip does. The flag is written before the window is removed.
	 */
	@Override
	public void dismiss() {
		LTApplication.getInstance().setFirstTip(false);
		super.dismiss();
	}
}
