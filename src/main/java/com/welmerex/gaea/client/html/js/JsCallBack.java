/*
 * Calls back into a page's script once some work ends.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.view.ViewRegistry;

/** Names the page's script functions to call on success and on error. */
public class JsCallBack {
	public JsPage page;
	public String onSuccess;
	public String onError;

	public JsCallBack(JsPage page, String onSuccess, String onError) {
		this.page = page;
		this.onSuccess = onSuccess;
		this.onError = onError;
	}

	public void call(boolean ok, Object arg) {
		String name = ok ? onSuccess : onError;
		// Nothing runs when the chosen name is empty, the page is no longer alive in the view
		// registry, or it has no script; the function's result is dropped.
		if (name != null && name.length() > 0 && ViewRegistry.getInstance().isAlive(page) && page.getScript() != null) {
			page.getScript().callJSFunction(name, new Object[] { arg });
		}
	}
}
