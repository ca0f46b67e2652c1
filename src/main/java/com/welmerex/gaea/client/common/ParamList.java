/*
 * Keeps names and values in two parallel lists, where index i of one matches index i of the other.
 */
package com.welmerex.gaea.client.common;

import java.util.ArrayList;

/** Ordered name/value list; names match case-insensitively. */
public class ParamList {
	private final ArrayList<String> keys = new ArrayList<>();
	private final ArrayList<String> values = new ArrayList<>();

	/**
	 * This is a linear scan where the first case-insensitive match wins. Putting "AppId" after
	 * "appid" replaces the value but keeps the first spelling and position.
	 */
	private int indexOf(String key) {
		for (int i = 0; i < keys.size(); i++) {
			if (keys.get(i).equalsIgnoreCase(key)) {
				return i;
			}
		}
		return -1;
	}

	public void put(String key, String value) {
		int i = indexOf(key);
		if (i >= 0) {
			values.set(i, value);
		} else {
			keys.add(key);
			values.add(value);
		}
	}

	/** "" when absent. */
	public String get(String key) {
		int i = indexOf(key);
		return i < 0 ? "" : values.get(i);
	}

	public int size() {
		return keys.size();
	}

	public String keyAt(int i) {
		return keys.get(i);
	}

	public String valueAt(int i) {
		return values.get(i);
	}
}
