/*
 * Event 47 holding download details as public fields: names, app, types, path, URL, method,
 * charset, a target, two pages and a background flag.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.html.JsPage;

public class DownloadEvent extends ModuleEvent {
	public static final int ID = 47;
	public String pageNum, fileName, appId, softType, fileType, path, url, fileTag, srcFileUrl, method, charset;
	public int target;
	public JsPage jsPage, ownerPage;
	public boolean background;

	public DownloadEvent() {
		super(ID);
	}
}
