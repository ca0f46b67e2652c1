package com.welmerex.gaea.client.core.communication;

import android.content.Context;

import com.welmerex.gaea.client.core.event.HttpResponseEvent;

/** Hands a reply to its request's listener, on the main thread. */
class ReplyRunnable implements Runnable {
	final HttpResponseEvent rsp;
	final Context context;

	ReplyRunnable(HttpResponseEvent rsp, Context context) {
		this.rsp = rsp;
		this.context = context;
	}

	@Override
	public void run() {
		rsp.receiver.handleEvent(rsp, context);
	}
}
