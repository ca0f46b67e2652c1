/*
 * Event 210 holding a timer id, a repeat flag and an interval.
 */
package com.welmerex.gaea.client.core.engine;

public class TimerEvent extends ModuleEvent {
	public static final int ID = 210;
	public int timerId;
	public boolean repeat;
	public int interval;

	public TimerEvent() {
		super(ID);
	}
}
