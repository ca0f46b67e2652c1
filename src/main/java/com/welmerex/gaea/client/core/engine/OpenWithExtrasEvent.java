/*
 * Event 213 with the details of a page to open: content, names, frame, callback and push fields.
 * frame starts as a new Bounds, title and the push fields as "", pageType as -1, and params as
 * null.
 */
package com.welmerex.gaea.client.core.engine;

import com.welmerex.gaea.client.common.ParamList;
import com.welmerex.gaea.client.model.Bounds;

public class OpenWithExtrasEvent extends ModuleEvent {
	public static final int ID = 213;
	public String content, appId, pageName, pageUrl;
	public boolean cancelable, showMask;
	public Bounds frame = new Bounds();
	public BaseModule module;
	public boolean standalone;
	public String title = "";
	public boolean ignoreStyle, hasCallback;
	public int callbackId;
	public String callbackData;
	public int callbackFlag;
	public ParamList params;
	/** -1 = unset */
	public int pageType = -1;
	public String pushIdentifier = "", channelId = "";
	public String openerName, openerTag;
	public int action;

	public OpenWithExtrasEvent() {
		super(ID);
	}
}
