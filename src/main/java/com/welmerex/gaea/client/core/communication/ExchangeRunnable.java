package com.welmerex.gaea.client.core.communication;

import android.content.Context;

import com.welmerex.gaea.client.common.ParamList;
import com.welmerex.gaea.client.core.event.HttpResponseEvent;
import com.welmerex.gaea.client.util.PageUtils;

import java.io.File;

/** One request's HTTP exchange, off the main thread; the reply goes to module 1. */
class ExchangeRunnable implements Runnable {
	final CommunicationModule module;
	final HttpResponseEvent rsp;
	final String url, body;
	final ParamList headers;
	final File upload;
	final Context context;

	ExchangeRunnable(CommunicationModule module, HttpResponseEvent rsp, String url, ParamList headers, String body, File upload,
			Context context) {
		this.module = module;
		this.rsp = rsp;
		this.url = url;
		this.headers = headers;
		this.body = body;
		this.upload = upload;
		this.context = context;
	}

	@Override
	public void run() {
		module.exchange(rsp, url, headers, body, upload, context);
		module.aSend(1, rsp, context);
		// module 1 keeps no entry for a request without an id (app info, form hand-off): its listener gets the reply
		if (rsp.requestId == 0 && rsp.receiver != null) {
			PageUtils.handler.post(new ReplyRunnable(rsp, context));
		}
	}
}
