/*
 * Event 211; PageActivity sets x and y relative to the screen, plus the masked action.
 */
package com.welmerex.gaea.client.core.engine;

public class TouchEvent extends ModuleEvent {
	public static final int ID = 211;
	public int x, y, action;

	public TouchEvent() {
		super(ID);
	}
}
