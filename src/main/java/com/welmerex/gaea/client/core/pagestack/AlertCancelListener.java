package com.welmerex.gaea.client.core.pagestack;

import android.content.DialogInterface;

/** After an alert page is cancelled: the stack's current page is shown again. */
class AlertCancelListener extends AlertClickListener implements DialogInterface.OnCancelListener {
	AlertCancelListener(PageStack stack) {
		super(stack);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
