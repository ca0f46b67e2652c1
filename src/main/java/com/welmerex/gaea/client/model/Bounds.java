/*
 * A mutable rectangle: set copies another rectangle's four values, and contains tests whether a
 * point lies inside.
 */
package com.welmerex.gaea.client.model;

public class Bounds {
	public int x, y, width, height;

	/** All -1: unset. */
	public Bounds() {
		this(-1, -1, -1, -1);
	}

	public Bounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void set(Bounds b) {
		x = b.x;
		y = b.y;
		width = b.width;
		height = b.height;
	}

	public boolean contains(int px, int py) {
		// Half-open: with x 0 and width 10, px 9 is inside but px 10 is not.
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
