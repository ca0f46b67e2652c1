package com.welmerex.gaea.client.core.pagestack;

/** Tears down the page a new page replaced in the stack. */
class ReplacedPageRunnable extends ClosedPageRunnable {
	ReplacedPageRunnable(PageStack stack) {
		super(stack);
	}
}
