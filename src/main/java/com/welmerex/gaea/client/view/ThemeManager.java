/*
 * Builds themes from the app's color resources. A theme id maps to two resource names, and only
 * when both the background and text colors exist are they copied into the ThemeInfo. One shared
 * instance serves all callers. applyTheme fills the style first and the theme id second, so the
 * theme id's colors win where both exist.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.content.res.Resources;

import com.welmerex.gaea.client.base.GaeaContext;
import com.welmerex.gaea.client.model.ThemeInfo;

/** Themes are color resources named theme_<id>_background and theme_<id>_text. */
public class ThemeManager {
	static final ThemeManager instance = new ThemeManager();

	public static ThemeManager getInstance() {
		return instance;
	}

	public ThemeInfo getDownloadTheme() {
		ThemeInfo theme = new ThemeInfo();
		fill(theme, "download");
		return theme;
	}

	public ThemeInfo getAppTheme() {
		ThemeInfo theme = new ThemeInfo();
		fill(theme, "app");
		return theme;
	}

	/** The runtime style, then the app's theme id, replace the colors they define. */
	public void applyTheme(String appId, String themeId, ThemeInfo theme, String style) {
		fill(theme, style);
		fill(theme, themeId);
	}

	static void fill(ThemeInfo theme, String id) {
		if (id == null || id.length() == 0) {
			return;
		}
		Context context = GaeaContext.getContext();
		Resources res = context.getResources();
		// The id is lowercased, so Dark and dark look up the same resources.
		String name = "theme_" + id.toLowerCase();
		int background = res.getIdentifier(name + "_background", "color", context.getPackageName());
		int text = res.getIdentifier(name + "_text", "color", context.getPackageName());
		// A theme with only one of the two colors leaves the ThemeInfo unchanged, id included.
		if (background != 0 && text != 0) {
			theme.id = id;
			theme.backgroundColor = res.getColor(background, null);
			theme.textColor = res.getColor(text, null);
		}
	}
}
