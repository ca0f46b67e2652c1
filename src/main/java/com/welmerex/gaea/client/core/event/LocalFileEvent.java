/*
 * Asks, as event id 12, for a local file to be opened for an app; pushIdentifier and channelId
 * start empty rather than null.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.ModuleEvent;

public class LocalFileEvent extends ModuleEvent {
	public static final int ID = 12;
	public String path, appId, baseUrl;
	public String pushIdentifier = "", channelId = "";
	public int target;
	public boolean fromNotification;
	public Object options;

	public LocalFileEvent() {
		super(ID);
	}
}
