package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.JsPage;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** The pages not yet destroyed; a reply is handed only to a live page. */
public class ViewRegistry {
	static final ViewRegistry instance = new ViewRegistry();
	final Set<JsPage> pages = Collections.newSetFromMap(new WeakHashMap<JsPage, Boolean>());

	public static ViewRegistry getInstance() {
		return instance;
	}

	public void register(JsPage page) {
		pages.add(page);
	}

	public void unregister(JsPage page) {
		pages.remove(page);
	}

	public boolean isAlive(JsPage page) {
		return page != null && pages.contains(page);
	}
}
