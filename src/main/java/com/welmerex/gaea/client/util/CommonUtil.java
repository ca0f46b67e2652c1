/*
 * Static helpers shared across the client: paths under the configured root, a request id counter,
 * number and URL parsing, XML error replies, an MD5 hex digest, and error toasts and page
 * notifications. Two static fields keep state between calls. errorTip is the single error toast
 * that showErrorMessage replaces and clearErrorTip cancels. notifiedPage is the page whose
 * notification showPageNotification posted.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaContext;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.core.engine.PageLoadEvent;
import com.welmerex.gaea.client.html.xml.XmlNode;
import com.welmerex.gaea.client.model.AppConfig;
import com.welmerex.gaea.client.model.ResourceUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonUtil {
	/**
	 * incrementAndGet is atomic across threads, so the first id is 1 and ids do not repeat until
	 * the int wraps.
	 */
	static final AtomicInteger requestIds = new AtomicInteger();
	static Toast errorTip;
	/** The page last shown as a notification; the launcher opens it when it resumes. */
	public static PageLoadEvent notifiedPage;
	/** What a page's activity is started with: the page's action and its index in the current stack. */
	public static final String EXTRA_ACTION = "action", EXTRA_INDEX = "index";

	public static String getPreference(Context context, String key, String def) {
		return context.getSharedPreferences("client", Context.MODE_PRIVATE).getString(key, def);
	}

	public static void startPageActivity(Context context, int action, int index, Class activityClass) {
		Intent intent = new Intent(context, activityClass).putExtra(EXTRA_ACTION, action).putExtra(EXTRA_INDEX, index);
		// Starting an activity from a context that is not an Activity needs the new-task flag.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static int nextRequestId() {
		return requestIds.incrementAndGet();
	}

	public static String getDataFilePath(String dir, String name) {
		// Parts are joined by plain concatenation with no separator added after the root, so
		// getDataFilePath("data", "x") is the root followed by data/x.
		return AppConfig.getRootPath() + dir + "/" + name;
	}

	/** "sys:x" is x under the root path; other paths are kept. */
	public static String resolvePath(String path) {
		// For example, sys:data/up becomes the root path followed by data/up.
		return path.startsWith("sys:") ? AppConfig.getRootPath() + path.substring(4) : path;
	}

	/** Reads an error reply, error root with code and message children, into the buffers; false when it is not one. */
	public static boolean parseErrorMessage(String text, StringBuffer outCode, StringBuffer outMessage, StringBuffer outDetail, StringBuffer outExtra) {
		XmlNode root = XmlParser.parse(text);
		if (root == null || !root.getName().equalsIgnoreCase("error")) {
			return false;
		}
		XmlNode code = root.getChild("code");
		XmlNode message = root.getChild("message");
		// Only the code and message buffers are written. Each is cleared first, and a missing
		// child leaves it empty.
		outCode.setLength(0);
		outCode.append(code == null ? "" : code.getText());
		outMessage.setLength(0);
		outMessage.append(message == null ? "" : message.getText());
		return true;
	}

	/** The url up to its last '/'. */
	public static String getBaseUrl(String url) {
		int i = url == null ? -1 : url.lastIndexOf('/');
		if (i < 0) {
			return "";
		}
		return url.startsWith("//", i - 1) ? url + "/" : url.substring(0, i + 1);
	}

	/** A numeric target; 0 (the current window) otherwise. */
	public static int parseTarget(String target) {
		return toInt(target, 0);
	}

	public static int toInt(Object value, int def) {
		try {
			// valueOf turns null into the text null, which fails to parse, so null, blanks and
			// non-numbers all give def. Surrounding spaces are trimmed first, so " 42 " gives 42.
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static String getDefaultErrorText() {
		return ResourceUtil.getString("exmobi_res_msg_error", GaeaContext.getContext());
	}

	public static void clearErrorTip(Context context) {
		if (errorTip != null) {
			errorTip.cancel();
			errorTip = null;
		}
	}

	public static void showErrorMessage(String message, String code, String appId, Context context, String detail) {
		clearErrorTip(context);
		String text = message == null || message.length() == 0 ? getDefaultErrorText() : message;
		// Message m with code 500 shows "m (500)". An empty or null message falls back to the
		// resource text.
		errorTip = Toast.makeText(context, code == null || code.length() == 0 ? text : text + " (" + code + ")", Toast.LENGTH_LONG);
		errorTip.show();
	}

	public static boolean isAppActive(Context context) {
		return GaeaContext.foreground;
	}

	/** Tells of a page that came while the client was in the background; tapping it brings the client back. */
	public static void showPageNotification(PageLoadEvent event, Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// API 26 and later post only through a channel. The same channel id, pages, is used on
		// every call.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("pages", ResourceUtil.getString("app_name", context), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "pages");
		} else {
			builder = new Notification.Builder(context);
		}
		Intent open = new Intent(context, GaeaAndroid.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notifiedPage = event;
		// The id is fixed at 1, so a newer page notification replaces the earlier one. Auto-cancel
		// removes it when tapped.
		manager.notify(1, builder.setSmallIcon(android.R.drawable.ic_dialog_info).setAutoCancel(true)
				.setContentTitle(ResourceUtil.getString("app_name", context))
				.setContentText(ResourceUtil.getString("exmobi_res_msg_newpage", context))
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE)).build());
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 reads the digest as a positive number, and %032x pads it with leading zeros
			// to 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
