/*
 * Event 83 holding a request type, raw bytes and a status code.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.ModuleEvent;

public class ErrorLogEvent extends ModuleEvent {
	public static final int ID = 83;
	public int requestType;
	public byte[] data;
	public int statusCode;

	public ErrorLogEvent() {
		super(ID);
	}
}
