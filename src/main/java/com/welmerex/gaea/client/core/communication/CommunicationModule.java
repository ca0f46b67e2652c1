/*
 * Turns four kinds of request event into HTTP exchanges. handleEvent copies each event's ids,
 * listener, headers and parameters into a fresh HttpResponseEvent, then picks the target URL, body
 * and method. It queues the exchange on one daemon thread, so exchanges run one at a time, in
 * order. On that thread, exchange fills status, body and lower-cased reply headers into the same
 * event before it goes to module 1. Events with any other id are declined with false.
 */
package com.welmerex.gaea.client.core.communication;

import android.content.Context;

import com.welmerex.gaea.client.common.ParamList;
import com.welmerex.gaea.client.config.ServerSettings;
import com.welmerex.gaea.client.core.engine.BaseModule;
import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.core.event.FormSubmitEvent;
import com.welmerex.gaea.client.core.event.HttpRequestEvent;
import com.welmerex.gaea.client.core.event.HttpResponseEvent;
import com.welmerex.gaea.client.core.event.LoadEvent;
import com.welmerex.gaea.client.core.event.NotifyEvent;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.model.AppConfig;
import com.welmerex.gaea.client.util.CommonUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.PageUtils;
import com.welmerex.xloc.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Module 3: sends each request as one HTTP exchange off the main thread and answers module 1 with event 45. */
public class CommunicationModule extends BaseModule {
	/** Reply types DataManagerModule reads: a load and a form submit are page loads, a notify is a notify. */
	public static final int LOAD_REPLY_TYPE = 7;
	public static final int FORM_REPLY_TYPE = 11;
	public static final int NOTIFY_REPLY_TYPE = 18;

	/**
	 * A single worker means a slow exchange delays the ones queued behind it. Daemon threads do
	 * not by themselves keep the virtual machine running.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "communication");
			t.setDaemon(true);
			return t;
		}
	});

	@Override
	public short getModuleId() {
		return 3;
	}

	@Override
	public boolean handleEvent(ModuleEvent event, Context context) {
		HttpResponseEvent rsp = new HttpResponseEvent();
		// This is a new list, so the headers added below never change the event's own list.
		ParamList headers = new ParamList();
		ParamList params, post;
		JsCallBack callback;
		// Only the HTTP request case sets these; for other events they stay null, so the target
		// comes from params or the configured server.
		String url = null, cookie = null;
		Object userData = null;
		JsPage owner = null;
		switch (event.getEventId()) {
		case HttpRequestEvent.ID:
			HttpRequestEvent h = (HttpRequestEvent) event;
			rsp.requestId = h.requestId;
			rsp.requestType = h.requestType;
			rsp.appId = h.appId;
			rsp.saveMode = h.offlineSave;
			rsp.receiver = h.listener;
			addAll(headers, h.customHeaders);
			params = h.params;
			post = h.postData;
			callback = h.callback;
			url = h.url;
			cookie = h.cookie;
			userData = h.userData;
			owner = h.ownerPage;
			break;
		case LoadEvent.ID:
			LoadEvent l = (LoadEvent) event;
			rsp.requestId = l.requestId;
			rsp.requestType = LOAD_REPLY_TYPE;
			rsp.appId = l.appId;
			rsp.receiver = l.listener;
			addAll(headers, l.headers);
			params = l.params;
			post = l.postData;
			callback = l.callback;
			break;
		case NotifyEvent.ID:
			NotifyEvent n = (NotifyEvent) event;
			rsp.requestId = n.requestId;
			rsp.requestType = NOTIFY_REPLY_TYPE;
			rsp.appId = n.appId;
			rsp.receiver = n.receiver;
			params = n.params;
			post = null;
			callback = null;
			break;
		// The app id is read from the form's own headers, ignoring case, and is "" when that
		// header is absent.
		case FormSubmitEvent.ID:
			FormSubmitEvent f = (FormSubmitEvent) event;
			rsp.requestId = f.requestId;
			rsp.requestType = FORM_REPLY_TYPE;
			rsp.receiver = f.listener;
			addAll(headers, f.headers);
			rsp.appId = headers.get("appid");
			params = f.params;
			post = f.postData;
			callback = f.callback;
			break;
		default:
			return false;
		}
		if (params != null) {
			rsp.requestParams = params;
		}
		rsp.ownerView = owner;
		// A JsPage passed as userData takes priority over the owner page.
		rsp.jsPage = userData instanceof JsPage ? (JsPage) userData : owner;
		if (owner != null) {
			rsp.filePreview = owner.filePreview;
		}
		// Without a callback, a userData page still gets handler names, which default to
		// "onSuccess" and "onError".
		if (callback != null || userData instanceof JsPage) {
			rsp.onSuccess = callback != null ? callback.onSuccess : "onSuccess";
			rsp.onError = callback != null ? callback.onError : "onError";
			rsp.responseInfo = new JSResponseInfoValue();
		}
		// For example, a load sends x-request-type: 7.
		headers.put("x-request-type", String.valueOf(rsp.requestType));
		// An appid header already present wins over the reply's app id.
		if (headers.get("appid").length() == 0 && rsp.appId != null) {
			headers.put("appid", rsp.appId);
		}
		if (cookie != null && cookie.length() > 0) {
			headers.put("Cookie", cookie);
		}
		String target = isAbsolute(url) ? url : params != null && isAbsolute(params.get("url")) ? params.get("url") : null;
		if (target == null) {
			ServerSettings server = AppConfig.getServerSettings();
			target = "http://" + server.serverIp + ":" + server.serverPort + "/gateway";
		}
		// Params come first, then post data, in one form-encoded string. For example, param a=1
		// and post b=x y give a=1&b=x+y.
		StringBuilder body = new StringBuilder();
		encode(body, params);
		encode(body, post);
		// An upload is used only for request type 27, and only when uploadFile finds an existing
		// file.
		File upload = rsp.requestType == 27 ? uploadFile(params) : null;
		if (upload != null) {
			// an upload's body is its file, so its params go in the query string
			target += (target.indexOf('?') < 0 ? "?" : "&") + body;
		}
		rsp.loadMethod = body.length() > 0 ? "POST" : "GET";
		executor.execute(new ExchangeRunnable(this, rsp, target, headers, body.toString(), upload, context));
		return true;
	}

	/** The local file an upload names: its path resolved, or the file named filename in that folder; null when not there. */
	private static File uploadFile(ParamList params) {
		// For a folder, only the last part of filename is appended, so "../x/f.txt" becomes f.txt
		// inside that folder.
		File file = new File(CommonUtil.resolvePath(params.get("path")));
		if (file.isDirectory()) {
			file = new File(file, new File(params.get("filename")).getName());
		}
		return file.isFile() ? file : null;
	}

	private static boolean isAbsolute(String url) {
		return url != null && url.matches("(?i)https?://.+");
	}

	private static void addAll(ParamList to, ParamList from) {
		for (int i = 0; from != null && i < from.size(); i++) {
			to.put(from.keyAt(i), from.valueAt(i));
		}
	}

	private static void encode(StringBuilder body, ParamList list) {
		for (int i = 0; list != null && i < list.size(); i++) {
			String value = list.valueAt(i);
			// The "&" depends on the builder's whole length, so the post data continues the
			// params' string.
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(list.keyAt(i), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
		}
	}

	/** Fills the reply's status, body and headers, and what the reply headers say (download tag, page template). */
	void exchange(HttpResponseEvent rsp, String url, ParamList headers, String body, File upload, Context context) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A timeout throws an IOException and so ends as status -1.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(rsp.loadMethod);
			for (int i = 0; i < headers.size(); i++) {
				if (headers.valueAt(i) != null) {
					conn.setRequestProperty(headers.keyAt(i), headers.valueAt(i));
				}
			}
			// An upload sends the file's bytes instead of the form body, read here on the worker
			// thread.
			byte[] content = upload != null ? Files.readAllBytes(upload.toPath()) : body.getBytes(StandardCharsets.UTF_8);
			if (content.length > 0) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", upload != null ? "application/octet-stream" : "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(content);
				}
			}
			rsp.statusCode = conn.getResponseCode();
			// Statuses of 400 and above are read from the error stream; a null stream gives an
			// empty body.
			InputStream stream = rsp.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (stream == null) {
				rsp.data = new byte[0];
			} else {
				try (InputStream in = stream) {
					rsp.data = in.readAllBytes();
				}
			}
			// The loop stops at the first index without a value. Entries with a null key are
			// skipped. Locale.ROOT keeps lower-casing independent of the device language.
			for (int i = 0; conn.getHeaderField(i) != null; i++) {
				String name = conn.getHeaderFieldKey(i);
				if (name != null) {
					rsp.headers.put(name.toLowerCase(Locale.ROOT), conn.getHeaderField(i));
				}
			}
			conn.disconnect();
		} catch (IOException e) {
			Logger.debug("request to " + url + " failed: " + e);
			rsp.statusCode = -1;
			rsp.data = new byte[0];
		}
		// This runs after success or failure alike. A pagetemplate header names an app file that
		// is read now, on the worker thread.
		rsp.downloadTag = CommonUtil.toInt(rsp.headers.get("downloadtag"), 0);
		String template = rsp.headers.get("pagetemplate");
		if (template.length() > 0) {
			rsp.useTemplate = true;
			rsp.pageTemplate = FileUtil.readFile(PageUtils.getAppFile(rsp.appId, template), context);
		}
	}
}
