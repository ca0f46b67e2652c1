/*
 * Event 32 holding an app id, a version, a JsPage listener and a JS callback, all null until set.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.html.js.JsCallBack;

public class AppInfoEvent extends ModuleEvent {
	public static final int ID = 32;
	public String appId, appVersion;
	public JsPage listener;
	public JsCallBack callback;

	public AppInfoEvent() {
		super(ID);
	}
}
