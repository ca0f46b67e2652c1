package com.welmerex.gaea.client.core.pagestack;

import com.welmerex.gaea.client.core.engine.RenderRequest;
import com.welmerex.gaea.client.html.JsPage;

/** Redraws the page below the current one, so it shows how the new page covers it. */
class PreviousPageRunnable implements Runnable {
	final PageStack stack;

	PreviousPageRunnable(PageStack stack) {
		this.stack = stack;
	}

	@Override
	public void run() {
		int index = stack.currentIndex - 1;
		if (index >= 0 && index < stack.pageList.size()) {
			JsPage page = (JsPage) stack.pageList.get(index);
			if (page.screenView != null) {
				RenderRequest request = new RenderRequest();
				request.page = page;
				page.screenView.getCanvas().requestDraw(request);
			}
		}
	}
}
