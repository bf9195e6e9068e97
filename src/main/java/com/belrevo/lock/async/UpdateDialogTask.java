/*
 * Lets the user check for updates by hand. onPreExecute shows a "checking" toast, and
 * doInBackground fetches the raw update log, giving null on failure. onPostExecute, on the UI
 * thread, decides the outcome: the reply is unreachable, there is no new version, the app is
 * already current, or an InputDialog shows the new version with an UpdateDialogClickListener wired
 * to this task's context.
 */
package com.belrevo.lock.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alvirel.plugin.CommunUrl;
import com.google.gson.Gson;
import com.belrevo.lock.app.AppConstants;
import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.async.result.UpdateInfoResult;
import com.belrevo.lock.bean.UpdateInfo;
import com.belrevo.lock.util.AppUtils;
import com.belrevo.lock.util.HttpUtils;
import com.belrevo.lock.util.LogUtils;
import com.belrevo.lock.view.window.InputDialog;

public class UpdateDialogTask extends AsyncTask<String, String, String> {
    private static final String TAG = "UpdateAsyncTask";
    /**
     * Package-private so UpdateDialogClickListener can open links with it; it must be able to host
     * a dialog.
     */
    Context context;

    protected void onPostExecute(String result) {
        showUpdateResult(result);
    }

    protected void onProgressUpdate(String... values) {
        handleProgress(values);
    }

    protected String doInBackground(String... params) {
        return fetchUpdateLog(params);
    }

    protected void onPreExecute() {
        Toast.makeText(LTApplication.getInstance(), "检查更新中，请稍候。。。", Toast.LENGTH_SHORT).show();
    }

    public UpdateDialogTask(Context context) {
        this.context = context;
    }

    /**
     * Returns the raw reply; any exception is printed and leaves it null, which showUpdateResult
     * treats as an unreachable server.
     */
    protected String fetchUpdateLog(String... params) {
        String updateInfo = null;

        try {
            updateInfo = HttpUtils.fetchString(AppConstants.UPDATE_LOG_URL);
            LogUtils.i(TAG, "updateInfo" + updateInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateInfo;

    }

    /**
     * Does nothing; onProgressUpdate routes here, but no progress is ever published.
     */
    protected void handleProgress(String... params) {
    }

    protected void showUpdateResult(String result) {
        if (result == null || "".equals(result)) {
            Toast.makeText(LTApplication.getInstance(), "连不上服务器", Toast.LENGTH_SHORT).show();
        } else {
            LogUtils.d(TAG, "111111111111111111111111111");
            // A reply without "soft_id" is treated as "no new version" without being parsed.
            if (result.contains("soft_id")) {
                Gson gson = new Gson();
                LogUtils.d(TAG, "2222222222222222222222");

                UpdateInfoResult updateInfoResult = gson.fromJson(result, UpdateInfoResult.class);
                LogUtils.d(TAG, updateInfoResult);

                LogUtils.d(TAG, "333333333333333333333");

                UpdateInfo data = updateInfoResult.getData();
                LogUtils.d(TAG, data);

                // A missing soft_bate also counts as no new version, because the comparison below
                // needs it.
                if (data == null || data.getSoft_bate() == null) {
                    Toast.makeText(LTApplication.getInstance(), "未发现新版本", Toast.LENGTH_SHORT).show();
                } else if (CommunUrl.compareVersion(AppUtils.getAppVersionName(), data.getSoft_bate()) >= 0 || "0".equals(data.getSoft_tsup())) {
                    Toast.makeText(LTApplication.getInstance(), "已经是新版本", Toast.LENGTH_SHORT).show();
                } else {


                    InputDialog dialog = new InputDialog(this.context);
                    dialog.addText("版本更新 ");
                    dialog.addLabel(data.getSoft_title());
                    dialog.addLabel(data.getSoft_uptime() + "发布新版本" + data.getSoft_bate());

                    dialog.addLabel(data.getSoft_content());

                    // The button order fixes the index the listener receives: 0 for "更新", 1 for
                    // "下次再说".
                    dialog.addButtons(
                            new String[]{"更新", "下次再说"}, new UpdateDialogClickListener(this, data, dialog));
                    dialog.show();
                    LogUtils.d(TAG, data);
                }
            } else {
                Toast.makeText(LTApplication.getInstance(), "未发现新版本", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
