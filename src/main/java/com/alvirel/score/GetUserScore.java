package com.alvirel.score;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.alvirel.plugin.CommunUrl;

public class GetUserScore implements Runnable{
	Context context;
	TextView text;
	Handler handler; 
	public GetUserScore(Context c,TextView t,Handler h){
		context = c;
		text = t;
		handler = h;
	}
	@Override
	public void run() {
		
		String device =  CommunUrl.GetIMEI(context);
		String mac = CommunUrl.GetIMSI(context);
		com.belrevo.lock.util.AppUtils.registerUser(context, device, mac);
		handler.post(new Runnable() {
			public void run() {
				if(CommunUrl.UserMoney!=null&&!CommunUrl.UserMoney.equals("")){
					text.setText("金币："+CommunUrl.UserMoney);
				}else{
					text.setText("金币：0");
				}
			}
		});
	}

}
