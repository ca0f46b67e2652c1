/*
 * Event 209; GaeaAndroid copies each activity result's request code, result code and intent into
 * it.
 */
package com.welmerex.gaea.client.core.engine;

import android.content.Intent;

public class ResultEvent extends ModuleEvent {
	public static final int ID = 209;
	public int requestCode, resultCode;
	public Intent data;

	public ResultEvent() {
		super(ID);
	}
}
