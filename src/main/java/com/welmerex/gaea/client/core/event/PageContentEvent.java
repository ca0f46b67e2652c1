/*
 * Hands fetched page content, as raw bytes with its url and load method, to a module as event id
 * 216.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.ModuleEvent;

public class PageContentEvent extends ModuleEvent {
	public static final int ID = 216;
	public Object attachData, userData;
	public String softType, appId, callbackData, url, loadMethod;
	public byte[] data;
	public int callbackType;

	public PageContentEvent() {
		super(ID);
	}
}
