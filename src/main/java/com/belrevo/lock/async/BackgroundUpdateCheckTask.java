/*
 * Checks the server for a newer app version off the UI thread. doInBackground delegates to
 * checkUpdateInBackground, which fetches the update log, records the time of any non-empty reply
 * and parses it when it contains "soft_id". If the reply names a newer version that is not marked
 * "0" in soft_tsup, the data is serialized to the update file and MSG_UPDATE_SUCCESS goes to the
 * Handler passed to the constructor. The result string is "success" in that case and "" otherwise.
 */
package com.belrevo.lock.async;

import android.os.AsyncTask;
import android.os.Handler;

import com.alvirel.plugin.CommunUrl;
import com.google.gson.Gson;
import com.belrevo.lock.app.AppConstants;
import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.async.result.UpdateInfoResult;
import com.belrevo.lock.bean.UpdateInfo;
import com.belrevo.lock.util.AppUtils;
import com.belrevo.lock.util.HttpUtils;
import com.belrevo.lock.util.LogUtils;
import com.belrevo.lock.util.SerialUtils;

public class BackgroundUpdateCheckTask extends AsyncTask<String, String, String> {
    private static final String TAG = "UpdateAsyncTask";
    private LTApplication app;
    private Handler handler;

    protected void onPreExecute() {
    }

    public BackgroundUpdateCheckTask() {
        this.app = LTApplication.getInstance();
    }

    /**
     * The only constructor that sets the Handler that is messaged on success.
     */
    public BackgroundUpdateCheckTask(Handler handler) {
        this.app = LTApplication.getInstance();
        this.handler = handler;
    }

    protected String doInBackground(String... params) {
        return checkUpdateInBackground(params);
    }

    protected String checkUpdateInBackground(String... params) {
        String flag = "";
        try {
            String updateInfo = HttpUtils.fetchString(AppConstants.UPDATE_LOG_URL);
            LogUtils.i(TAG, "updateInfo" + updateInfo);
            // A null or empty reply counts as an unreachable server. The timestamp is stored
            // before parsing, so a reply with no update still counts as a completed check.
            if (updateInfo != null && !"".equals(updateInfo)) {
                this.app.setUpdateTime(System.currentTimeMillis());
                if (updateInfo.contains("soft_id")) {
                    UpdateInfo data = new Gson().fromJson(updateInfo, UpdateInfoResult.class).getData();
                    LogUtils.d(TAG, data);
                    // A negative result of comparing the installed version with soft_bate means
                    // the server's version is newer. A soft_tsup of "0" suppresses the update even
                    // then.
                    if (data != null && CommunUrl.compareVersion(AppUtils.getAppVersionName(), data.getSoft_bate()) < 0 && !"0".equals(data.getSoft_tsup())) {
                        SerialUtils.saveObject(data, AppConstants.UPDATE_DATA_PATH);
                        flag = "success";
                        this.handler.sendEmptyMessage(AppConstants.MSG_UPDATE_SUCCESS);
                    }
                }
            } else {
                LogUtils.d(TAG, "连不上服务器");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
