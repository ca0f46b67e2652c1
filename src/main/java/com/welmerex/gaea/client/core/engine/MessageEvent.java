/*
 * Event 207; carries nothing beyond its id.
 */
package com.welmerex.gaea.client.core.engine;

public class MessageEvent extends ModuleEvent {
	public static final int ID = 207;

	public MessageEvent() {
		super(ID);
	}
}
