package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng socialize SDK's platform enum (see com.umeng.socialize.UMShareAPI for
 * why a stand-in). Each platform names the package of the client app that share and sign-in go
 * through.
 */
public enum SHARE_MEDIA {
	QQ("com.tencent.mobileqq"),
	QZONE("com.tencent.mobileqq"),
	SINA("com.sina.weibo"),
	WEIXIN("com.tencent.mm"),
	WEIXIN_CIRCLE("com.tencent.mm");

	private final String clientPackage;

	SHARE_MEDIA(String clientPackage) {
		this.clientPackage = clientPackage;
	}

	/** package name of the platform's client app */
	public String getClientPackage() {
		return clientPackage;
	}
}
