/*
 * Stand-in for Umeng's social SDK, which no registry serves: openShare hands the configured text
 * and link to Android's own share chooser.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent = "";
	private String targetUrl;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(QZoneShareContent content) {
		targetUrl = content.targetUrl;
	}

	/**
	 * The image is dropped in this stub, so shares carry only text and a link, whereas Umeng's
	 * service adds the image to the share.
	 */
	public void setShareMedia(UMImage image) {
	}

	public void openShare(Activity activity, boolean forceLogin) {
		String link = config.targetUrl != null ? config.targetUrl : targetUrl;
		String text = link == null || shareContent.contains(link) ? shareContent : shareContent + " " + link;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, "分享"));
	}
}
