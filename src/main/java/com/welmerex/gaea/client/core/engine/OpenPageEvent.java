/*
 * Event 22 describing a page to open, with its app id and request type set by the constructor. The
 * other public fields, covering URL, parameters, callback and request details, are set by callers.
 * params starts as an empty list, but customHeaders and postData start null.
 */
package com.welmerex.gaea.client.core.engine;

import com.welmerex.gaea.client.common.ParamList;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.html.js.JsCallBack;

public class OpenPageEvent extends ModuleEvent {
	public static final int ID = 22;
	public boolean showLoading;
	public int requestType;
	public String appId, pageUrl;
	public boolean fromGroup;
	public String content;
	public int action;
	public ParamList params = new ParamList();
	public JsPage page;
	public Object userData;
	public String url;
	public Object attachData;
	public boolean fromNotification, directOpen;
	public int target;
	public String softType, baseUrl;
	public boolean jsRequest;
	public String callbackData;
	public int callbackType;
	public ParamList customHeaders, postData;
	public int waitMode;
	public String requestTag, option;
	public JsCallBack callback;

	public OpenPageEvent(String appId, int requestType) {
		super(ID);
		this.appId = appId;
		this.requestType = requestType;
	}
}
