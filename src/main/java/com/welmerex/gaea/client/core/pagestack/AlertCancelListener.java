package com.welmerex.gaea.client.core.pagestack;

import android.content.DialogInterface;

/** After an alert page is cancelled: the stack's current page is shown again. */
class AlertCancelListener implements DialogInterface.OnCancelListener {
	final PageStack stack;

	AlertCancelListener(PageStack stack) {
		this.stack = stack;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (stack.getCurrentPage() != null) {
			stack.showCurrentPage();
		}
	}
}
