package com.welmerex.gaea.client.core.pagestack;

import android.content.DialogInterface;

import com.welmerex.gaea.client.util.PageUtils;

/** After an alert is cancelled: the current page is active again. */
class DialogCancelListener implements DialogInterface.OnCancelListener {
	final PageStack stack;

	DialogCancelListener(PageStack stack) {
		this.stack = stack;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		PageUtils.setActivePage(stack.getCurrentPage(), true);
	}
}
