package com.welmerex.gaea.client.core.pagestack;

import android.content.DialogInterface;

/** After an alert page's button: the stack's current page is shown again. */
class AlertClickListener implements DialogInterface.OnClickListener {
	final PageStack stack;

	AlertClickListener(PageStack stack) {
		this.stack = stack;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (stack.getCurrentPage() != null) {
			stack.showCurrentPage();
		}
	}
}
