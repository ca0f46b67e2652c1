/*
 * Event 78 holding file details as public fields: page number, URL, app, types, path, tag,
 * charset, name, cookie, target, two pages, two flags and user data.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.html.JsPage;

public class FileSaveEvent extends ModuleEvent {
	public static final int ID = 78;
	public String pageNum, url, appId, softType, fileType, path, fileTag, charset, fileName, cookie;
	public int target;
	public JsPage jsPage, ownerPage;
	public boolean background, offlineSave;
	public Object userData;

	public FileSaveEvent() {
		super(ID);
	}
}
