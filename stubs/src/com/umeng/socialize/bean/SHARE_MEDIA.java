/* Stand-in for Umeng's social SDK, which no registry serves: the share platforms. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QZONE, DOUBAN
}
