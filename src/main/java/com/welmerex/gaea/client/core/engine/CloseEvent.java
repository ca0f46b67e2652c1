/*
 * Event 202; carries nothing beyond its id.
 */
package com.welmerex.gaea.client.core.engine;

public class CloseEvent extends ModuleEvent {
	public static final int ID = 202;

	public CloseEvent() {
		super(ID);
	}
}
