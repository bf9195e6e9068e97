/*
 * Stand-in for Umeng's feedback screen: a text field and a send button; each message sent is kept
 * in the "umeng_feedback" preferences.
 */
package com.umeng.fb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		input = new EditText(this);
		input.setHint("请输入您的意见或建议");
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(this);
		layout.addView(input);
		layout.addView(send);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		String text = input.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences prefs = getSharedPreferences("umeng_feedback", MODE_PRIVATE);
		int count = prefs.getInt("count", 0);
		// Messages stay on the device as message0, message1 and so on, whereas Umeng's own screen
		// sends them to its feedback service.
		prefs.edit().putString("message" + count, text).putInt("count", count + 1).commit();
		input.setText("");
		Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
	}
}
