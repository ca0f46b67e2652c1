/*
 * Event 203 carrying a canvas, page, viewport, draw settings and a rectangle, all null or zero
 * until set.
 */
package com.welmerex.gaea.client.core.engine;

import android.graphics.Rect;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

public class DrawEvent extends ModuleEvent {
	public static final int ID = 203;
	public GaeaCanvas graphics;
	public JsPage page;
	public Rect viewport;
	public int drawMode, drawFlags, layer, level;
	public int x, y, width, height;

	public DrawEvent() {
		super(ID);
	}
}
