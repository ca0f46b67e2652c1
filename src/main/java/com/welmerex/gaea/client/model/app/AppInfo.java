package com.welmerex.gaea.client.model.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** An open app's record and its SQLite database. */
public class AppInfo {
	public SQLiteDatabase database;
	final Context context;

	public AppInfo(Context context, String appId) {
		this.context = context;
	}

	/** Opens the app's database file, made when create is set; SQLite has no user or password. */
	public boolean openDatabase(String name, boolean create, String user, String password, String appId) {
		if (database == null && (create || context.getDatabasePath(name).exists())) {
			database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		}
		return database != null;
	}

	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
