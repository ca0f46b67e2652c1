package com.welmerex.gaea.client.html.xml;

import android.content.Context;

import com.welmerex.gaea.client.core.engine.ModuleManager;
import com.welmerex.gaea.client.core.pagestack.PageStack;
import com.welmerex.gaea.client.core.pagestack.WindowModule;
import com.welmerex.gaea.client.html.JsPage;

/**
 * A "script:" action: exitapp closes the app, exit_ exits the client, any other name calls the
 * current page's script function of that name, with the text after '?' when there is one.
 */
public class ScriptAction {
	public String script;
	public String appId;

	public ScriptAction(String script, short type, String appId) {
		this.script = script;
		this.appId = appId;
	}

	public void execute(Context context) {
		if (script == null || !script.startsWith("script:")) {
			return;
		}
		String call = script.substring(7);
		WindowModule window = (WindowModule) ModuleManager.getInstance().getModule(0);
		if (call.equals("exitapp")) {
			window.closeApp(appId);
		} else if (call.startsWith("exit_")) {
			window.exitClient();
		} else {
			PageStack stack = window.getCurrentStack();
			JsPage page = stack == null ? null : stack.getCurrentPage();
			int end = call.replace('(', '?').indexOf('?');
			String name = end < 0 ? call : call.substring(0, end);
			Object[] args = end >= 0 && call.charAt(end) == '?' ? new Object[] { call.substring(end + 1) } : new Object[0];
			if (page != null && page.getScript() != null) {
				page.getScript().callJSFunction(name, args);
			}
		}
	}
}
