/*
 * Runs on the main looper, where aSend posts it, and passes the event to ModuleManager. A false
 * result, including when no module has the id, is dropped.
 */
package com.welmerex.gaea.client.core.engine;

import android.content.Context;

/** Delivers an event that BaseModule.aSend posted. */
class SendRunnable implements Runnable {
	final int moduleId;
	final ModuleEvent event;
	final Context context;

	SendRunnable(int moduleId, ModuleEvent event, Context context) {
		this.moduleId = moduleId;
		this.event = event;
		this.context = context;
	}

	@Override
	public void run() {
		ModuleManager.getInstance().sendEvent(moduleId, event, context);
	}
}
