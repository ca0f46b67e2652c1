/*
 * Carries an HTTP request to a module as event id 217. The app id and request type are fixed when
 * the event is built. The sender fills in every other public field before dispatch: headers, post
 * data, callback, owner page and login data.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.ParamList;
import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.html.js.JsCallBack;

public class HttpRequestEvent extends ModuleEvent {
	public static final int ID = 217;
	public String appId;
	public int requestType, requestId;
	/**
	 * Starts as an empty list so a caller can add parameters at once; customHeaders and postData
	 * stay null until assigned.
	 */
	public ParamList params = new ParamList();
	public ParamList customHeaders, postData;
	public int waitMode;
	public boolean jsRequest;
	public String callbackData;
	public int callbackType;
	public String url;
	public Object attachData, userData;
	public String requestTag, option;
	public JsCallBack callback;
	public String softType;
	public boolean background;
	public String loginInfo, loginExtra;
	public int loginFlag, bodyType;
	public String charset;
	public JsPage ownerPage, listener;
	public String cookie;
	public boolean offlineSave;

	public HttpRequestEvent(String appId, int requestType) {
		super(ID);
		this.appId = appId;
		this.requestType = requestType;
	}
}
