/*
 * Holds an element's attributes under lowercased names, in insertion order, and reads them by name
 * or by a few fixed numeric ids.
 */
package com.welmerex.gaea.client.html.xml;

import java.util.LinkedHashMap;
import java.util.Locale;

/** An element's attributes; names match case-insensitively. */
public class XmlAttributes {
	final LinkedHashMap<String, String> map = new LinkedHashMap<>();

	private static String nameOf(int id) {
		switch (id) {
		case 204: return "opentype";
		case 228: return "id";
		case 238: return "style";
		case 253: return "url";
		case 775: return "keephistory";
		case 776: return "alwaysontop";
		default: return "";
		}
	}

	public String getString(String name, String def) {
		String v = map.get(name.toLowerCase(Locale.ROOT));
		return v == null ? def : v;
	}

	public String getString(int id, String def) {
		return getString(nameOf(id), def);
	}

	public boolean getBoolean(int id, boolean def) {
		String v = getString(id, "").trim();
		// Blank or absent gives def; otherwise only true, in any case, is true: " TRUE " gives
		// true, "yes" gives false.
		return v.length() == 0 ? def : v.equalsIgnoreCase("true");
	}
}
