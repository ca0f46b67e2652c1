package com.welmerex.gaea.client.core.store;

import android.content.Context;

import com.welmerex.gaea.client.model.app.AppInfo;

import java.util.HashMap;

/** The records of the apps that are open. */
public class AppInfoStore {
	static AppInfoStore instance;
	Context context;
	final HashMap<String, AppInfo> apps = new HashMap<>();

	/** The one store, bound to the given context's application. */
	public static synchronized AppInfoStore getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfoStore();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public AppInfo getAppInfo(String appId) {
		return apps.get(appId);
	}

	public AppInfo createAppInfo(String appId) {
		AppInfo info = new AppInfo(context, appId);
		apps.put(appId, info);
		return info;
	}

	/** Drops the record and closes its database. */
	public void removeAppInfo(String appId) {
		AppInfo info = apps.remove(appId);
		if (info != null) {
			info.close();
		}
	}
}
