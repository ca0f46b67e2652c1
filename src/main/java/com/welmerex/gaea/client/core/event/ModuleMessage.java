package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.ModuleEvent;

/** A plain event with a given id (init 1, enable 3, 112-114). */
public class ModuleMessage extends ModuleEvent {
	public ModuleMessage(int id) {
		super(id);
	}
}
