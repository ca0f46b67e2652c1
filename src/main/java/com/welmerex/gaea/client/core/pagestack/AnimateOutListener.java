/*
 * Ties a page's close animation to its stack. The page reports animating from the start until the
 * end, when the stack removes it with the stored flags and index and the flag is cleared.
 */
package com.welmerex.gaea.client.core.pagestack;

import android.view.animation.Animation;

import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

/** Removes the page once its close animation has run. */
class AnimateOutListener implements Animation.AnimationListener {
	final PageStack stack;
	final JsPage page;
	final boolean showAnimation, fromCloseEvent;
	final int pageIndex;

	AnimateOutListener(PageStack stack, GaeaCanvas canvas, JsPage page, boolean showAnimation, boolean fromCloseEvent, int pageIndex) {
		this.stack = stack;
		this.page = page;
		this.showAnimation = showAnimation;
		this.fromCloseEvent = fromCloseEvent;
		this.pageIndex = pageIndex;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		page.animating = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The page count is read when the animation ends, not when it began, so pages opened or
		// closed meanwhile are counted.
		stack.removePage(page, stack.pageList.size(), showAnimation, fromCloseEvent, pageIndex);
		page.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		page.animating = true;
	}
}
