/*
 * Event 200 describing a page load: app, content, page name, URL, parameters, post data and
 * origin. pageType and requestCode start at -1 and the push fields at "". Other object fields,
 * params and postData included, start null.
 */
package com.welmerex.gaea.client.core.engine;

import com.welmerex.gaea.client.common.ParamList;
import java.io.ByteArrayOutputStream;

public class PageLoadEvent extends ModuleEvent {
	public static final int ID = 200;
	public int action;
	public boolean resetApp;
	public String appId, content, groupTarget, pageName, pageUrl;
	public ParamList params;
	public int cacheMode;
	public BaseModule module;
	public ByteArrayOutputStream postData;
	/** -1 = unset */
	public int pageType = -1, requestCode = -1;
	public Object requestData;
	public String pushIdentifier = "", channelId = "";
	public String referrer;
	public Object extras;
	public String sourceUrl;
	public boolean fromNotification;
	public int target;
	public String pageId, baseUrl, source;
	public Object options;

	public PageLoadEvent() {
		super(ID);
	}
}
