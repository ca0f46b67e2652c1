/*
 * Holds the client settings in one shared instance, which getInstance, getConfig and getRuntime
 * all return, plus a shared server settings object. load reads the properties from the assets and
 * fills both, so it must run before their values mean anything; until then they keep their field
 * defaults.
 */
package com.welmerex.gaea.client.model;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaContext;
import com.welmerex.gaea.client.config.ServerSettings;
import com.welmerex.gaea.client.core.engine.CloseAnimation;
import com.welmerex.gaea.client.core.engine.OpenAnimation;
import com.welmerex.xloc.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The client settings, read from the assets' config/client.properties. */
public class AppConfig {
	private static final AppConfig INSTANCE = new AppConfig();
	private static final ServerSettings SERVER = new ServerSettings();
	public static String mainAppId = "";
	public static String homeAppId = "";

	public boolean showOpenAnimation, showCloseAnimation;
	/** null when the setting is absent or unknown */
	public OpenAnimation openAnimation;
	public CloseAnimation closeAnimation;
	public String launcherAppId = "";
	public String startupImageUrl = "";
	public boolean hasSecretKey;
	private boolean connectServerAtStartup;
	private String themeStyle = "";

	public static AppConfig getInstance() {
		return INSTANCE;
	}

	public static AppConfig getConfig() {
		return INSTANCE;
	}

	public static AppConfig getRuntime() {
		return INSTANCE;
	}

	public static ServerSettings getServerSettings() {
		return SERVER;
	}

	public static String getRootPath() {
		// Needs the app context from GaeaContext; the trailing slash lets callers append paths
		// such as data/attach/.
		return GaeaContext.getContext().getFilesDir().getAbsolutePath() + "/";
	}

	public static void load(Context context) {
		Properties p = new Properties();
		try (InputStream in = context.getAssets().open("config/client.properties")) {
			p.load(in);
		} catch (IOException e) {
			Logger.debug("client settings not read: " + e);
		}
		AppConfig c = INSTANCE;
		SERVER.serverIp = p.getProperty("server.ip", "").trim();
		try {
			// A port that is not a whole number becomes 0, as does a missing one.
			SERVER.serverPort = Integer.parseInt(p.getProperty("server.port", "0").trim());
		} catch (NumberFormatException e) {
			SERVER.serverPort = 0;
		}
		// Boolean settings are true only for the text true, in any case; anything else, or
		// absence, is false.
		c.connectServerAtStartup = Boolean.parseBoolean(p.getProperty("server.connect_at_startup", "").trim());
		c.startupImageUrl = p.getProperty("startup.image_url", "").trim();
		// Only whether a key is set is kept, never the key itself.
		c.hasSecretKey = p.getProperty("secret.key", "").trim().length() > 0;
		c.openAnimation = OpenAnimation.parse(p.getProperty("animation.open", "").trim());
		c.closeAnimation = CloseAnimation.parse(p.getProperty("animation.close", "").trim());
		c.showOpenAnimation = Boolean.parseBoolean(p.getProperty("animation.show_open", "").trim());
		c.showCloseAnimation = Boolean.parseBoolean(p.getProperty("animation.show_close", "").trim());
		c.themeStyle = p.getProperty("theme.style", "").trim();
		c.launcherAppId = p.getProperty("app.launcher", "").trim();
		// The main and home app ids are static, so they are read without the instance.
		mainAppId = p.getProperty("app.main", "").trim();
		homeAppId = p.getProperty("app.home", "").trim();
	}

	public boolean isConnectServerAtStartup() {
		return connectServerAtStartup;
	}

	public String getThemeStyle() {
		return themeStyle;
	}

	public int getScreenWidth() {
		// Read from the current display metrics on each call, in pixels, so a change in the
		// display shows on the next call.
		return GaeaContext.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return GaeaContext.getContext().getResources().getDisplayMetrics().heightPixels;
	}
}
