/*
 * Event 215 holding one int error type, which is 0 until set.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.ModuleEvent;

public class ErrorEvent extends ModuleEvent {
	public static final int ID = 215;
	public int errorType;

	public ErrorEvent() {
		super(ID);
	}
}
