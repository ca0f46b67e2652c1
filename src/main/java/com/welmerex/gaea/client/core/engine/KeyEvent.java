/*
 * Event 205; PageActivity fills only keyCode, leaving x and y at 0.
 */
package com.welmerex.gaea.client.core.engine;

public class KeyEvent extends ModuleEvent {
	public static final int ID = 205;
	public int x, y, keyCode;

	public KeyEvent() {
		super(ID);
	}
}
