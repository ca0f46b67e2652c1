/*
 * Carries the reply to an HTTP request as event id 45: the raw body bytes, status code, response
 * headers and the request's parameters, with the script callback names and the pages meant to
 * receive it. Only headers and requestParams start as empty lists; every other reference stays
 * null until the sender sets it.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.ParamList;
import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;

public class HttpResponseEvent extends ModuleEvent {
	public static final int ID = 45;
	public byte[] data;
	public int statusCode;
	public String onSuccess, onError;
	public JsPage jsPage;
	public JSResponseInfoValue responseInfo;
	public String appId;
	public int requestId, requestType, downloadTag;
	public boolean useTemplate;
	public ParamList headers = new ParamList();
	public String loadMethod;
	public ParamList requestParams = new ParamList();
	public Object ownerView;
	public String filePreview;
	public boolean saveMode;
	public int callbackId, callbackType;
	public String callbackData, pageTemplate;
	public JsPage receiver;

	public HttpResponseEvent() {
		super(ID);
	}
}
