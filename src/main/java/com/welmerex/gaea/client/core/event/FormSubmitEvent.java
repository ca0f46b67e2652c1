/*
 * Event 218. CommunicationModule gives its reply type 11 and takes the app id from its headers. It
 * also copies requestId, listener and callback into the reply.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.ParamList;
import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.html.js.JsCallBack;

public class FormSubmitEvent extends ModuleEvent {
	public static final int ID = 218;
	public ParamList headers, params, postData;
	public JsCallBack callback;
	public JsPage listener;
	public int requestId;

	public FormSubmitEvent() {
		super(ID);
	}
}
