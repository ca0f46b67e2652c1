package com.welmerex.gaea.client.core.pagestack;

import com.welmerex.gaea.client.base.GaeaContext;
import com.welmerex.gaea.client.html.JsPage;

/** Tears down the stack's pending page once it has left the stack: hidden, destroyed and taken off its screen. */
class ClosedPageRunnable implements Runnable {
	final JsPage page;

	ClosedPageRunnable(PageStack stack) {
		page = stack.pendingPage;
	}

	@Override
	public void run() {
		if (page != null && !page.released) {
			page.hide(false);
			page.destroy();
			GaeaContext.getEngine().detachPage(page);
		}
	}
}
