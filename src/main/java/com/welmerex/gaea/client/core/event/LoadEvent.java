/*
 * Asks for a load as event id 30, holding the request's lists, app, callback and listening page.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.ParamList;
import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.html.js.JsCallBack;

public class LoadEvent extends ModuleEvent {
	public static final int ID = 30;
	public ParamList headers, params, postData;
	public String appId;
	public JsCallBack callback;
	public JsPage listener;
	public int requestId;

	public LoadEvent() {
		super(ID);
	}

	/**
	 * Copies references, not contents: both events share the same ParamList objects, callback and
	 * listener, so a list changed through one shows in the other.
	 */
	public LoadEvent(LoadEvent e) {
		super(ID);
		headers = e.headers;
		params = e.params;
		postData = e.postData;
		appId = e.appId;
		callback = e.callback;
		listener = e.listener;
		requestId = e.requestId;
	}
}
