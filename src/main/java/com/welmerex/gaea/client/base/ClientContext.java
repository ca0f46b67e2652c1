package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;

public class ClientContext {
	public static Context appContext;

	/** The top activity, else the application context. */
	public static Context getActiveContext() {
		Activity top = GaeaContext.getTopActivity();
		return top != null ? top : appContext;
	}
}
