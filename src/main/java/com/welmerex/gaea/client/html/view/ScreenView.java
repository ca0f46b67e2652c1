/*
 * A frame holding one full-size canvas, on which its page is drawn.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

/** A screen that shows one page through its canvas. */
public class ScreenView extends FrameLayout implements PageHost {
	public boolean occupied;
	public JsPage page;
	/**
	 * Made once and kept for the view's life, so getCanvas always returns the same canvas.
	 */
	final GaeaCanvas canvas;

	public ScreenView(Context context) {
		super(context);
		canvas = new GaeaCanvas(context);
		addView(canvas, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setPage(JsPage page) {
		this.page = page;
		// Occupied follows the page: setting null frees the screen for another page.
		occupied = page != null;
	}

	@Override
	public GaeaCanvas getCanvas() {
		return canvas;
	}
}
