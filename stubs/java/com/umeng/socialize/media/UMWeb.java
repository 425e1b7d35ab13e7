package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng socialize SDK's UMWeb (see com.umeng.socialize.UMShareAPI): a link to
 * share, with its title.
 */
public class UMWeb {
	private final String url;
	private String title;

	public UMWeb(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
