/*
 * Holds a share's title, link, text and icon, plus the callback to the page; sourceUrl can only be
 * set.
 */
package com.app.model;

import com.app.bridge.JsCallback;

/**
 * 分享内容
 */
public class ShareForm {
	public JsCallback callback = null;
	public String title = "";
	public String url = "";
	public String content = "";
	public String icon = "";
	private String sourceUrl = "";

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
}
