/*
 * Dismisses, when run, every popup menu on screen except the one belonging to the given popup
 * page.
 */
package com.welmerex.gaea.client.core.pagestack;

import com.welmerex.gaea.client.core.engine.ModuleManager;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.html.view.PopupMenuView;
import com.welmerex.gaea.client.view.ViewHolder;

/** Dismisses the menus of the pages below a popup that is now on top. */
class DismissPopupRunnable implements Runnable {
	final JsPage popup;

	DismissPopupRunnable(PageStack stack, JsPage popup) {
		this.popup = popup;
	}

	@Override
	public void run() {
		// Module 0 is the WindowModule, which keeps the holders of the views on screen.
		WindowModule window = (WindowModule) ModuleManager.getInstance().getModule(0);
		// Walks a snapshot array, so a dismiss that changes viewHolders does not disturb the loop.
		for (Object holder : window.viewHolders.toArray()) {
			Object view = ((ViewHolder) holder).view;
			// Menus whose page is the popup itself are left open.
			if (view instanceof PopupMenuView && ((PopupMenuView) view).page != popup) {
				((PopupMenuView) view).dismiss();
			}
		}
	}
}
