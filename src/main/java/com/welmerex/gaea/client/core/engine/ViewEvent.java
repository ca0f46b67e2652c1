/*
 * Event 212; carries nothing beyond its id.
 */
package com.welmerex.gaea.client.core.engine;

public class ViewEvent extends ModuleEvent {
	public static final int ID = 212;

	public ViewEvent() {
		super(ID);
	}
}
