/*
 * Event 204; carries nothing beyond its id.
 */
package com.welmerex.gaea.client.core.engine;

public class InputEvent extends ModuleEvent {
	public static final int ID = 204;

	public InputEvent() {
		super(ID);
	}
}
