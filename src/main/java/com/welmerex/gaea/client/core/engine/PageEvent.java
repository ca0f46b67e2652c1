/*
 * Event 208 carrying a raw byte payload, which is null until set.
 */
package com.welmerex.gaea.client.core.engine;

public class PageEvent extends ModuleEvent {
	public static final int ID = 208;
	public byte[] data;

	public PageEvent() {
		super(ID);
	}
}
