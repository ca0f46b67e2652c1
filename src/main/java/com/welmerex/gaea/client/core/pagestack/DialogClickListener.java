package com.welmerex.gaea.client.core.pagestack;

import android.content.DialogInterface;

import com.welmerex.gaea.client.util.PageUtils;

/** After an alert's button: the current page, deactivated while the alert showed, is active again. */
class DialogClickListener implements DialogInterface.OnClickListener {
	final PageStack stack;

	DialogClickListener(PageStack stack) {
		this.stack = stack;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PageUtils.setActivePage(stack.getCurrentPage(), true);
	}
}
