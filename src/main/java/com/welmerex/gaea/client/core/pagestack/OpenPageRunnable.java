package com.welmerex.gaea.client.core.pagestack;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaContext;
import com.welmerex.gaea.client.core.engine.PageLoadEvent;
import com.welmerex.gaea.client.html.JsPage;

/** The rest of PageStack.openPage: a page it replaced is torn down, the new page is told it opened, then shown. */
class OpenPageRunnable implements Runnable {
	final PageStack stack, pageStack;
	final JsPage page, replaced;
	final PageLoadEvent event;
	final Context context;

	OpenPageRunnable(PageStack stack, JsPage page, PageLoadEvent event, PageStack pageStack, Context context) {
		this.stack = stack;
		this.page = page;
		this.event = event;
		this.pageStack = pageStack;
		this.context = context;
		replaced = stack.pendingPage;
	}

	@Override
	public void run() {
		if (replaced != null && !replaced.released && !stack.pageList.contains(replaced)) {
			replaced.destroy();
			GaeaContext.getEngine().detachPage(replaced);
		}
		page.onOpened();
		stack.animateIn(page, 0, pageStack, event, context);
	}
}
