package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.engine.ModuleManager;
import com.welmerex.gaea.client.core.pagestack.WindowModule;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.view.ViewHolder;

/** A menu shown over a page: listed in the window module's view holders until dismissed. */
public class PopupMenuView implements ViewItem {
	public JsPage page;
	final ViewHolder holder = new ViewHolder(this);

	public PopupMenuView(JsPage page) {
		this.page = page;
		page.menuShown = true;
		windowModule().viewHolders.add(holder);
	}

	@Override
	public void dismiss() {
		page.menuShown = false;
		windowModule().viewHolders.remove(holder);
	}

	static WindowModule windowModule() {
		return (WindowModule) ModuleManager.getInstance().getModule(0);
	}
}
