/*
 * Holds the named mode value HOME_MODE, which is 1.
 */
package com.welmerex.gaea.client.model;

public class ModeConstants {
	public static final int HOME_MODE = 1;
}
