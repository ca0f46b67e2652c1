package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.JsPage;

public class JsPageHolder {
	/** The page last shown or made active. */
	public static JsPage currentPage;
}
