/*
 * Data holder for one item's name, image URL, text fields and an optional result callback.
 */
package com.app.model;

import com.app.callback2.ResultCallback;

public class ItemInfo {
	private String name = "";
	
	public String imageUrl = "";
	
	public String summary = "";
	
	public String content = "";
	
	public String remark = "";
	
	public ResultCallback callback = null;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
