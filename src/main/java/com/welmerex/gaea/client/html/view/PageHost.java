/*
 * A view that shows one page and exposes the canvas it draws on.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

public interface PageHost {
	void setPage(JsPage page);

	GaeaCanvas getCanvas();
}
