package com.welmerex.gaea.client.core.engine;

public class ViewEvent extends ModuleEvent {
	public static final int ID = 212;
	public int viewId;

	public ViewEvent() {
		super(ID);
	}
}
