/*
 * Finishes opening a page with extras once posted: the stack animates the page in with the stored
 * page stack, event and context.
 */
package com.welmerex.gaea.client.core.pagestack;

import android.content.Context;

import com.welmerex.gaea.client.core.engine.OpenWithExtrasEvent;
import com.welmerex.gaea.client.html.JsPage;

/** The rest of PageStack.openPageWithExtras: the page is shown. */
class OpenPageWithExtrasRunnable implements Runnable {
	final PageStack stack, pageStack;
	final JsPage page;
	final OpenWithExtrasEvent event;
	final Context context;

	/**
	 * The event comes before pageStack here, unlike the field order; callers must pass them in
	 * this order.
	 */
	OpenPageWithExtrasRunnable(PageStack stack, JsPage page, OpenWithExtrasEvent event, PageStack pageStack, Context context) {
		this.stack = stack;
		this.page = page;
		this.event = event;
		this.pageStack = pageStack;
		this.context = context;
	}

	@Override
	public void run() {
		stack.animateIn(page, 0, pageStack, event, context);
	}
}
