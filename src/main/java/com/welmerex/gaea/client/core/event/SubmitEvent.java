/*
 * Submits a page's form as event id 73, with the login values it needs.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.html.JsPage;

public class SubmitEvent extends ModuleEvent {
	public static final int ID = 73;
	public JsPage jsPage;
	public boolean background;
	public String ec, name, msisdn, loginInfo, loginExtra;
	public int loginFlag;

	public SubmitEvent() {
		super(ID);
	}
}
