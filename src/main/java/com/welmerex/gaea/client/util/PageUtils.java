package com.welmerex.gaea.client.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaContext;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.core.engine.CloseAnimation;
import com.welmerex.gaea.client.core.engine.ModuleManager;
import com.welmerex.gaea.client.core.engine.OpenAnimation;
import com.welmerex.gaea.client.core.pagestack.WindowModule;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.view.JsPageHolder;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.xml.XmlNode;
import com.welmerex.gaea.client.model.AlertType;
import com.welmerex.gaea.client.model.AppConfig;
import com.welmerex.gaea.client.model.ConfigInfo;

import java.io.File;

public class PageUtils {
	public static Handler handler = new Handler(Looper.getMainLooper());

	public static Handler getHandler() {
		return handler;
	}

	/** The animation's value, -1 when the name is unknown. */
	public static int parseOpenAnimation(String name) {
		OpenAnimation a = OpenAnimation.parse(name);
		return a == null ? -1 : a.value;
	}

	public static int parseCloseAnimation(String name) {
		CloseAnimation a = CloseAnimation.parse(name);
		return a == null ? -1 : a.value;
	}

	/** A page has a transition when it has an open animation other than none. */
	public static boolean hasTransition(JsPage page) {
		return page != null && page.openAnimation != -1 && page.openAnimation != OpenAnimation.NONE.value;
	}

	/** Makes the app's folder under the root path. */
	public static void prepareApp(String appId, Context context) {
		new File(AppConfig.getRootPath() + getAppFile(appId, "")).mkdirs();
	}

	/** An alert on the current stack; a toast when no page can host it. A mode other than 0 blocks. */
	public static void showAlert(AlertType type, String title, String message, String action, JsCallBack callback, int mode, Context context) {
		WindowModule window = (WindowModule) ModuleManager.getInstance().getModule(0);
		if (window == null || !window.showAlertDialog(type, title, message, action, callback, null, context, mode != 0, null)) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	public static int getViewWidth() {
		ScreenView screen = GaeaContext.getEngine() == null ? null : GaeaContext.getEngine().getScreenView();
		return screen != null && screen.getWidth() > 0 ? screen.getWidth() : AppConfig.getRuntime().getScreenWidth();
	}

	public static int getViewHeight() {
		ScreenView screen = GaeaContext.getEngine() == null ? null : GaeaContext.getEngine().getScreenView();
		return screen != null && screen.getHeight() > 0 ? screen.getHeight() : AppConfig.getRuntime().getScreenHeight();
	}

	/** The id of a resource named like "R.anim.name"; 0 when there is none. */
	public static int getResourceId(Context context, String name) {
		String[] parts = name.split("\\.");
		return parts.length != 3 ? 0 : context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}

	public static String getAppFile(String appId, String name) {
		return "apps/" + appId + "/" + name;
	}

	/** Reads a config.xml: a config root with name, homepage, title, downloadmode, showtitle, theme, mode and keepalive children. */
	public static ConfigInfo loadConfig(String path, Context context) {
		XmlNode root = XmlParser.parse(FileUtil.readFile(path, context));
		if (root == null) {
			return null;
		}
		ConfigInfo config = new ConfigInfo();
		config.appName = text(root, "name");
		config.homePage = text(root, "homepage");
		config.defaultTitle = text(root, "title");
		config.themeId = text(root, "theme");
		config.downloadMode = Boolean.parseBoolean(text(root, "downloadmode"));
		config.showTitle = !text(root, "showtitle").equalsIgnoreCase("false");
		config.keepAlive = Boolean.parseBoolean(text(root, "keepalive"));
		config.mode = CommonUtil.toInt(text(root, "mode"), 0);
		return config;
	}

	static String text(XmlNode root, String name) {
		XmlNode node = root.getChild(name);
		return node == null ? "" : node.getText();
	}

	/** Activates page, or with none the page last made active. */
	public static void setActivePage(JsPage page, boolean active) {
		JsPage target = page != null ? page : JsPageHolder.currentPage;
		if (target != null) {
			target.setActive(active);
		}
	}
}
