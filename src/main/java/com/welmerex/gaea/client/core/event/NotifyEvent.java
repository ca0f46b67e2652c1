/*
 * Notifies a page or module as event id 64; params holds what is notified and the callback fields
 * say where a reply goes.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.ParamList;
import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.html.JsPage;

public class NotifyEvent extends ModuleEvent {
	public static final int ID = 64;
	public String appId, softType, callbackData;
	public int callbackType, callbackModuleId, callbackId, requestId;
	public JsPage receiver;
	/** what is notified */
	public ParamList params;

	public NotifyEvent() {
		super(ID);
	}

	/**
	 * Copies every field by reference, so the copy shares the same params list and receiver page
	 * as the source.
	 */
	public NotifyEvent(NotifyEvent e) {
		super(ID);
		appId = e.appId;
		softType = e.softType;
		callbackData = e.callbackData;
		callbackType = e.callbackType;
		callbackModuleId = e.callbackModuleId;
		callbackId = e.callbackId;
		requestId = e.requestId;
		receiver = e.receiver;
		params = e.params;
	}
}
