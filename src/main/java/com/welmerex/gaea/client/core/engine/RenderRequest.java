/*
 * Plain holder for one render: canvas state, page, region, repaint flag and index.
 */
package com.welmerex.gaea.client.core.engine;

import android.graphics.Rect;

import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.view.canvas.CanvasState;

public class RenderRequest {
	public CanvasState state;
	public JsPage page;
	public Rect region;
	public boolean repaint;
	public int index;
}
