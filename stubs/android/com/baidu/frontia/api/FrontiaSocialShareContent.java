// Stand-in for the Frontia SDK's share content holder (com.baidu.frontia.api.FrontiaSocialShareContent).
package com.baidu.frontia.api;

/**
 * Holds a share's type, title, text and link, stored exactly as set.
 */
public class FrontiaSocialShareContent {
	private int wxMediaObjectType;
	private String title;
	private String content;
	private String linkUrl;

	public int getWXMediaObjectType() {
		return wxMediaObjectType;
	}

	public void setWXMediaObjectType(int type) {
		this.wxMediaObjectType = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
