/*
 * Event 201; PageActivity sends it on back without setting page.
 */
package com.welmerex.gaea.client.core.engine;

import com.welmerex.gaea.client.html.JsPage;

public class BackEvent extends ModuleEvent {
	public static final int ID = 201;
	public JsPage page;

	public BackEvent() {
		super(ID);
	}
}
