package com.welmerex.gaea.client.view.canvas;

/** How a canvas draws a requested page: offset, scale, and mode 1 for no mask. */
public class CanvasState {
	public int offsetX;
	public int offsetY;
	public float scale;
	public int mode;
}
