package com.welmerex.gaea.client.core.pagestack;

import android.content.DialogInterface;

/** After an alert is cancelled: the current page is active again. */
class DialogCancelListener extends DialogClickListener implements DialogInterface.OnCancelListener {
	DialogCancelListener(PageStack stack) {
		super(stack);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
