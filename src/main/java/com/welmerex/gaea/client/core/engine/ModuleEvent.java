/*
 * Base of all module events: a public, changeable id that modules switch on.
 */
package com.welmerex.gaea.client.core.engine;

public class ModuleEvent {
	public int eventId;

	public ModuleEvent(int eventId) {
		this.eventId = eventId;
	}

	public int getEventId() {
		return eventId;
	}
}
