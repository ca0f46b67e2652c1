package com.welmerex.gaea.client.core.datamanager;

import com.welmerex.gaea.client.html.JsPage;

/** A request sent to module 3 and waiting for its response, found again by requestId. */
public class PendingRequest {
	public int requestId;
	public Object userData, attachData;
	public boolean fromNotification, directOpen, jsRequest;
	public int target, requestType;
	public String appId, softType, baseUrl;
	public int callbackType, callbackModuleId, callbackId;
	public String callbackData;
	public JsPage receiver, jsPage;
	public String url, savePath, sourceUrl, pushIdentifier, channelId;
	public String fileType, pageNum, md5, fileTag, srcFileUrl;
}
