/*
 * Loads the channel's app list from the server and stores it as the application's ignored list.
 * The list is cleared before the request, so a failed or unmatched reply leaves it empty. The
 * static channelLoaded flag lets other code see whether a reply was parsed. Each new task resets
 * the flag to false, the task sets it to true once a matching reply is parsed, and it stays false
 * on an empty reply. The background result is always "".
 */
package com.belrevo.lock.async;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.belrevo.lock.app.AppConstants;
import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.async.result.ChannelInfoResult;
import com.belrevo.lock.bean.ChannelInfo;
import com.belrevo.lock.util.HttpUtils;
import com.belrevo.lock.util.LogUtils;

public class ChannelInfoTask extends AsyncTask<String, String, String> {
    private static final String TAG = "ChannelAsyncTask";
    /**
     * Shared by every instance, so constructing a second task clears the state reported by the
     * first.
     */
    public static boolean channelLoaded;
    private LTApplication app;

    static {
        channelLoaded = false;
    }

    protected void onPreExecute() {
    }

    public ChannelInfoTask() {
        this.app = LTApplication.getInstance();
        channelLoaded = false;
    }

    protected String doInBackground(String... params) {
        return fetchChannelInfo(params);
    }

    protected String fetchChannelInfo(final String... params) {
        ChannelInfo data;
        // Cleared before the fetch, so the previous list does not survive a failed request.
        this.app.setIgnoredList("");
        try {
            String channelInfoString = HttpUtils.fetchString(AppConstants.CHANNEL_URL);
            LogUtils.i(TAG, "updateInfo" + channelInfoString);
            if (channelInfoString == null || "".equals(channelInfoString)) {
                LogUtils.d(TAG, "连不上服务器");
                channelLoaded = false;
            } else if (channelInfoString.contains("1") && channelInfoString.contains(AppConstants.SUCCESS_STATUS) && channelInfoString.contains("app_channel")) {
                data = new Gson().fromJson(channelInfoString, ChannelInfoResult.class).getData();
                LogUtils.d(TAG, data);
                // A reply that parses to no data still counts as loaded, but the ignored list
                // stays "".
                if (data == null) {
                    channelLoaded = true;
                } else {
                    this.app.setIgnoredList(data.getApp_channel());
                    channelLoaded = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
