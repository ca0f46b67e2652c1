package com.welmerex.gaea.client.core.pagestack;

import com.welmerex.gaea.client.base.GaeaContext;
import com.welmerex.gaea.client.html.JsPage;

/** Tears down the stack's pending page once it has left the stack: hidden, destroyed and taken off its screen. */
class ClosedPageRunnable implements Runnable {
	final PageStack stack;

	ClosedPageRunnable(PageStack stack) {
		this.stack = stack;
	}

	@Override
	public void run() {
		JsPage page = stack.pendingPage;
		if (page != null && !page.released) {
			page.hide(false);
			page.destroy();
			GaeaContext.getEngine().detachPage(page);
		}
	}
}
