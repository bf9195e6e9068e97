/* Stand-in for Umeng's social SDK, which no registry serves: which platforms the share offers. */
package com.umeng.socialize.bean;

import android.content.Context;

import java.util.EnumSet;

public class SocializeConfig {
	public final EnumSet<SHARE_MEDIA> platforms = EnumSet.of(SHARE_MEDIA.QZONE, SHARE_MEDIA.DOUBAN);
	public String targetUrl;

	public void supportWXPlatform(Context context, String appId, String url) {
		platforms.add(SHARE_MEDIA.WEIXIN);
		targetUrl = url;
	}

	public void supportWXCirclePlatform(Context context, String appId, String url) {
		platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE);
		targetUrl = url;
	}

	public void removePlatform(SHARE_MEDIA... medias) {
		for (SHARE_MEDIA media : medias)
			platforms.remove(media);
	}
}
