/*
 * Ties a page's open animation to its stack. The page reports animating from the start, and again
 * on each repeat, until the end. At the end the stack shows the page with the stored page stack,
 * event and context, and only then is the flag cleared.
 */
package com.welmerex.gaea.client.core.pagestack;

import android.content.Context;
import android.view.animation.Animation;

import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

/** Shows the page once its open animation has run. */
class AnimateInListener implements Animation.AnimationListener {
	final PageStack stack, pageStack;
	final JsPage page;
	final ModuleEvent event;
	final Context context;

	/**
	 * The stack that shows the page and the pageStack passed on to it are kept as separate
	 * references, as given by the caller.
	 */
	AnimateInListener(PageStack stack, GaeaCanvas canvas, JsPage page, PageStack pageStack, ModuleEvent event, Context context) {
		this.stack = stack;
		this.page = page;
		this.pageStack = pageStack;
		this.event = event;
		this.context = context;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		page.animating = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs before the flag is cleared, so while showPageWithTransition works the page still
		// reports busy through isBusy.
		stack.showPageWithTransition(page, pageStack, event, context, true);
		page.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		page.animating = true;
	}
}
