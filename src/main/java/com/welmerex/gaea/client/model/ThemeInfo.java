/*
 * One theme's id and colors, filled in by ThemeManager.fill.
 */
package com.welmerex.gaea.client.model;

public class ThemeInfo {
	public String id;
	public int backgroundColor, textColor;
}
