package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.core.engine.ModuleManager;
import com.welmerex.gaea.client.core.pagestack.WindowModule;

/** The client's context, its activities, and the engine that puts pages on screens. */
public class GaeaContext {
	static Context context;
	static Activity topActivity, homeActivity;
	/** True while one of the client's activities is resumed. */
	public static boolean foreground;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static Activity getTopActivity() {
		return topActivity;
	}

	public static void setTopActivity(Activity activity) {
		topActivity = activity;
	}

	public static Activity getHomeActivity() {
		return homeActivity;
	}

	public static void setHomeActivity(Activity activity) {
		homeActivity = activity;
	}

	public static WindowModule getEngine() {
		return (WindowModule) ModuleManager.getInstance().getModule(0);
	}

	public static void finishActivity(Activity activity) {
		activity.finish();
	}

	/** An activity is gone: it is no longer the top or home activity. */
	public static void forget(Activity activity) {
		if (topActivity == activity) {
			topActivity = null;
		}
		if (homeActivity == activity) {
			homeActivity = null;
		}
	}
}
