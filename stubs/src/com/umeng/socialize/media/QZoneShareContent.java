/* Stand-in for Umeng's social SDK, which no registry serves: what a QZone share carries. */
package com.umeng.socialize.media;

public class QZoneShareContent {
	public String targetUrl;
	public String shareContent;
	public UMImage shareImage;

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}
}
