/*
 * Event 214 bundling an alert type, title, message, action, confirmScript and a JS callback, all
 * given to its one constructor.
 */
package com.welmerex.gaea.client.core.engine;

import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.model.AlertType;

public class AskDialogEvent extends ModuleEvent {
	public static final int ID = 214;
	public AlertType alertType;
	public String title, message, action, confirmScript;
	public JsCallBack callback;

	public AskDialogEvent(AlertType alertType, String title, String message, String action, String confirmScript, JsCallBack callback) {
		super(ID);
		this.alertType = alertType;
		this.title = title;
		this.message = message;
		this.action = action;
		this.confirmScript = confirmScript;
		this.callback = callback;
	}
}
