/*
 * Opening animations, each with a number and a lower-case name. parse ignores case and returns the
 * first match, or null for an unknown or null name.
 */
package com.welmerex.gaea.client.core.engine;

public enum OpenAnimation {
	SWITCH_FADEIN(1, "fadein"), SWITCH_SLIDELEFT(2, "slideleft"), SWITCH_SLIDERIGHT(3, "slideright"),
	SWITCH_SLIDEBOTTOM(4, "slidebottom"), SWITCH_SLIDETOP(5, "slidetop"), SWITCH_ZOOM(6, "zoom"), NONE(11, "none");

	public final int value;
	public final String name;

	OpenAnimation(int value, String name) {
		this.value = value;
		this.name = name;
	}

	/** By name, case-insensitive; null when unknown. */
	public static OpenAnimation parse(String name) {
		for (OpenAnimation a : values()) {
			if (a.name.equalsIgnoreCase(name)) {
				return a;
			}
		}
		return null;
	}
}
