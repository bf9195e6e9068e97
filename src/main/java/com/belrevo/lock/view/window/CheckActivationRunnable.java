package com.belrevo.lock.view.window;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.alvirel.plugin.CommunUrl;

import org.json.JSONException;
import org.json.JSONObject;

class CheckActivationRunnable implements Runnable {
    final WhyActiveDialog whyActiveDialog;
    @Override
    public void run()
    {
        String IMEI = CommunUrl.GetIMEI(whyActiveDialog.activity);
        if(!IMEI.equals(""))
        {
            String jsonStr = CommunUrl.PostConnection(
            		"http://api.example/index.php/pay/getappcheck.html", (new StringBuffer()).append("appid=").append(CommunUrl.APP_ID).append("&type=").append("1").append("&imei=").append(IMEI).toString());
            try
            {
                JSONObject jsonobject = new JSONObject(jsonStr);
                String status = jsonobject.getString("status");
                String msg = jsonobject.getString("message");
                if(status.equals("0"))
                {
                    CommunUrl.DeleteSingle(whyActiveDialog.activity, "Single", "key");
                    (new Handler(Looper.getMainLooper())).post(new NotActivatedToastTask(this));
                } else
                if(status.equals("1") && msg.equals("success"))
                {
                    CommunUrl.saveSingle(whyActiveDialog.activity);
                    (new Handler(Looper.getMainLooper())).post(new ActivateSuccessTask(this));
                }
            }
            catch(JSONException e)
            {
                (new Handler(Looper.getMainLooper())).post(new ServerErrorToastTask(this));
            }
        } else
        {
            (new Handler(Looper.getMainLooper())).post(new ImeiImsiBlockedToastTask(this));
        }
        (new Handler(Looper.getMainLooper())).post(new DismissDialogTask(this, progressDialog));
    }

    private final ProgressDialog progressDialog;

    CheckActivationRunnable(WhyActiveDialog whyActiveDialog, ProgressDialog progressDialog)
    {
        super();
        this.whyActiveDialog = whyActiveDialog;
        this.progressDialog = progressDialog;
    }
}
