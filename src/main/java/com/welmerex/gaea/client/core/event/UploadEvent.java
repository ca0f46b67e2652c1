/*
 * Asks for a file upload as event id 79, naming the file, the target url and the pages involved.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.html.JsPage;

public class UploadEvent extends ModuleEvent {
	public static final int ID = 79;
	public String pageNum, url, appId, softType, fileType, path, fileTag, method, charset, fileName;
	public int target;
	public JsPage jsPage, ownerPage;
	public boolean background;

	public UploadEvent() {
		super(ID);
	}
}
