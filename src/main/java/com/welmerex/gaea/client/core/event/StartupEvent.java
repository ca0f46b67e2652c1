/*
 * A startup signal as event id 77; it carries no data.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.ModuleEvent;

public class StartupEvent extends ModuleEvent {
	public static final int ID = 77;

	public StartupEvent() {
		super(ID);
	}
}
