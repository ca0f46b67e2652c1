/*
 * Event 206; GaeaAndroid sends it whenever the options menu is prepared.
 */
package com.welmerex.gaea.client.core.engine;

public class MenuEvent extends ModuleEvent {
	public static final int ID = 206;

	public MenuEvent() {
		super(ID);
	}
}
