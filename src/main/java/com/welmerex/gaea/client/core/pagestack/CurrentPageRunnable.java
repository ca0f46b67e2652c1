package com.welmerex.gaea.client.core.pagestack;

import com.welmerex.gaea.client.html.JsPage;

/** Hides the page a new page covers, after the opening has moved on. */
class CurrentPageRunnable implements Runnable {
	final JsPage page;

	CurrentPageRunnable(PageStack stack, JsPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.hide(false);
	}
}
