package com.welmerex.gaea.client.model;

import android.content.Context;

public class ResourceUtil {
	/** The string resource of that name, or the name itself when there is none. */
	public static String getString(String name, Context context) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? name : context.getString(id);
	}
}
