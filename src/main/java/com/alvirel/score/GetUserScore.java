/*
 * Registers the user from the device's IMEI and IMSI, then posts to the handler's thread to show
 * the coin balance from CommunUrl.UserMoney, or 0 when it is null or empty.
 */
package com.alvirel.score;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.alvirel.plugin.CommunUrl;
import com.belrevo.lock.util.AppUtils;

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
		
		String imei = CommunUrl.GetIMEI(context);
		String imsi = CommunUrl.GetIMSI(context);
		AppUtils.registerUser(context, imei, imsi);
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
