package com.welmerex.gaea.client.core.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseModule {
	public abstract short getModuleId();

	public abstract boolean handleEvent(ModuleEvent event, Context context);

	/** Delivers the event to the module later, on the main looper. */
	public void aSend(int moduleId, ModuleEvent event, Context context) {
		new Handler(Looper.getMainLooper()).post(new SendRunnable(moduleId, event, context));
	}
}
