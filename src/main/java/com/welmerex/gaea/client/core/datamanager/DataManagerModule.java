/*
 * Routes page-load, form, login, notification, file transfer and startup-image events. Most
 * request handlers add a PendingRequest under a fresh request id to pendingRequests, then send an
 * HttpRequestEvent, LoadEvent or NotifyEvent to module 3. When an HttpResponseEvent returns,
 * dispatchResponse finds the entry by request id and turns the response into a page, script
 * content, attachment preview, callback or welcome-image update according to its requestType, then
 * removes the entry. pendingRequests is created only by initModule (event id 1), so that event
 * must be handled before any request or response event.
 */
package com.welmerex.gaea.client.core.datamanager;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.ClientContext;
import com.welmerex.gaea.client.model.AppConfig;
import com.welmerex.gaea.client.common.ParamList;
import com.welmerex.gaea.client.common.TimeUtil;
import com.welmerex.gaea.client.html.xml.XmlNode;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.config.ServerSettings;
import com.welmerex.gaea.client.core.communication.CommunicationModule;
import com.welmerex.gaea.client.core.event.AppInfoEvent;
import com.welmerex.gaea.client.core.engine.BaseModule;
import com.welmerex.gaea.client.core.event.DownloadEvent;
import com.welmerex.gaea.client.core.event.ErrorEvent;
import com.welmerex.gaea.client.core.event.ErrorLogEvent;
import com.welmerex.gaea.client.core.event.FileSaveEvent;
import com.welmerex.gaea.client.core.event.FormSubmitEvent;
import com.welmerex.gaea.client.core.event.HttpRequestEvent;
import com.welmerex.gaea.client.core.event.HttpResponseEvent;
import com.welmerex.gaea.client.core.event.LoadEvent;
import com.welmerex.gaea.client.core.event.LocalFileEvent;
import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.core.event.NotifyEvent;
import com.welmerex.gaea.client.core.engine.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PageContentEvent;
import com.welmerex.gaea.client.core.engine.PageEvent;
import com.welmerex.gaea.client.core.engine.PageLoadEvent;
import com.welmerex.gaea.client.core.event.StartupEvent;
import com.welmerex.gaea.client.core.event.SubmitEvent;
import com.welmerex.gaea.client.core.engine.TimerEvent;
import com.welmerex.gaea.client.core.event.UploadEvent;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.JsPageHolder;
import com.welmerex.gaea.client.html.view.WelcomeImage;
import com.welmerex.gaea.client.html.view.WelcomeImageStore;
import com.welmerex.gaea.client.html.view.attachment.AttachmentManager;
import com.welmerex.gaea.client.util.CommonUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.ViewRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DataManagerModule extends BaseModule {

	public static int STATE_IDLE = 0;
	public static int STATE_LOADING = 1;
	public static int STATE_DONE = 2;
	public static int STATE_FAILED = 3;

	/**
	 * Outstanding requests in the order they were added. Handlers append here before sending, and
	 * dispatchResponse removes an entry when its response is dispatched. It stays null until
	 * initModule runs. An entry whose response never arrives is never removed.
	 */
	public ArrayList pendingRequests;

	/**
	 * Only responses with requestType 529 are processed; any other type is ignored, and true is
	 * returned either way.
	 */
	private boolean handleErrorLogEvent(ErrorLogEvent inEvent, Context context) {

		if (inEvent.requestType == 529) {
			handleErrorLogRsp(inEvent);
		}
		return true;
	}

	/**
	 * With no server address (empty IP, or a port of zero or less) or with connect-at-startup
	 * turned off, no server call is made: a single 5000 ms timer with id 1005 is sent to module 0.
	 * Otherwise a pending request is registered and a type 25 request for the startup image URL
	 * goes to module 3; dispatchResponse hands its reply to handleStartupImageRsp.
	 */
	public boolean handleStartupRequest(StartupEvent inEvent) {
		boolean needStartTimer = false;
		ServerSettings settings = AppConfig.getServerSettings();
		String serverIp = settings.serverIp;
		int port = settings.serverPort;
		boolean isConnectServerAtStartup = AppConfig.getInstance().isConnectServerAtStartup();
		if(serverIp.length() <= 0 || port <= 0){
			needStartTimer = true;
		}
		if(!isConnectServerAtStartup){
			needStartTimer = true;
		}
		if(needStartTimer){
			TimerEvent timerEvent = new TimerEvent();
			timerEvent.timerId = 1005;
			timerEvent.repeat = false;
			timerEvent.interval = 5*1000;
			aSend(0, timerEvent,
					ClientContext.getActiveContext());
		}else{
			Log.e("startupimg","@@@@@@@@@@@startupimg###########=== isNeedStartTime=="+needStartTimer);
			// 发送请求
			PendingRequest pendingreq = new PendingRequest();
			pendingreq.requestId = CommonUtil.nextRequestId();
			// The entry must be in the list before the reply is dispatched, otherwise
			// dispatchResponse finds no match and returns false.
			pendingRequests.add(pendingreq);
			String strurl = AppConfig.getInstance().startupImageUrl;
			HttpRequestEvent httpReq = new HttpRequestEvent(strurl, 25);
			httpReq.requestId = pendingreq.requestId;
			aSend(3, httpReq,
					ClientContext.getActiveContext());
		}
		return true;
	}

	/**
	 * The body is decoded as UTF-8, falling back to an empty string if that charset is
	 * unsupported. HTTP 200 deletes the stored error log file; any other status with a non-empty
	 * body parses it as an error message with the code seeded as "-1" and discards the parts. A
	 * missing or empty body does nothing, and handleErrorLogEvent ignores the false result.
	 */
	private boolean handleErrorLogRsp(ErrorLogEvent event) {
		if (event.data != null && event.data.length > 0) {
			String resStr;
			try {
				resStr = new String(event.data,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				resStr = "";
			}

			if (event.statusCode == HttpURLConnection.HTTP_OK) {
				String filePath = CommonUtil.getDataFilePath("data",
						"emperrorlog_");
				File file = new File(filePath);
				if (file.exists())
					file.delete();
			} else if (resStr != null && resStr.length() > 0) {
				CommonUtil.parseErrorMessage(resStr, new StringBuffer("-1"), new StringBuffer(), 
						new StringBuffer(), new StringBuffer());
			}
		}
		return false;
	}

	private boolean handleNotifyRequest(NotifyEvent event) {
		// create pending request
		PendingRequest pendingreq = new PendingRequest();
		// Registers a NOTIFY_REPLY_TYPE entry that keeps the event's callback type, data, module
		// id, callback id and receiver so dispatchCallback can route the reply. The outgoing
		// NotifyEvent is a copy of the incoming one stamped with the new request id.
		pendingreq.requestId = CommonUtil.nextRequestId();
		pendingreq.userData = null;
		pendingreq.attachData = null;
		pendingreq.fromNotification = false;
		pendingreq.directOpen = false;
		pendingreq.target = -1;
		pendingreq.requestType = CommunicationModule.NOTIFY_REPLY_TYPE;
		pendingreq.appId = event.appId;
		pendingreq.softType = event.softType;
		pendingreq.baseUrl = "";
		pendingreq.jsRequest = false;
		pendingreq.callbackType = event.callbackType;
		pendingreq.callbackData = event.callbackData;
		pendingreq.callbackModuleId = event.callbackModuleId;
		pendingreq.callbackId = event.callbackId;
		pendingreq.receiver = event.receiver;
		pendingRequests.add(pendingreq);

		NotifyEvent httpreqevent = new NotifyEvent(event);
		httpreqevent.requestId = pendingreq.requestId;

		// send request to Communication sub-module
		aSend(
				3,
				httpreqevent, ClientContext.getActiveContext());

		return true;
	}

	// load page (open page from HTTP)
	private boolean handleOpenPageRequest(OpenPageEvent event, Context context) {
		// create pending request
		PendingRequest pendingreq = new PendingRequest();
		// The pending entry keeps the event's requestType, and the response carries the same type,
		// so it selects the branch of dispatchResponse that handles the reply.
		pendingreq.requestId = CommonUtil.nextRequestId();
		pendingreq.userData = event.userData;
		pendingreq.url = event.url;
		pendingreq.attachData = event.attachData;
		pendingreq.fromNotification = event.fromNotification;
		pendingreq.directOpen = event.directOpen;
		pendingreq.target = event.target;
		pendingreq.requestType = event.requestType;
		pendingreq.appId = event.appId;
		pendingreq.softType = event.softType;
		pendingreq.baseUrl = event.baseUrl;
		pendingreq.jsRequest = event.jsRequest;
		pendingreq.callbackData = event.callbackData;
		pendingreq.callbackType = event.callbackType;
		// For script requests the params' url is kept in savePath; dispatchResponse later passes
		// it back as PageContentEvent.url.
		if(pendingreq.jsRequest && event.params != null){
			pendingreq.savePath = event.params.get("url");
		}
		// pushidentifier and channelid are stored only when non-empty, so the page built from the
		// reply gets them only then; sourceUrl is copied whatever its value.
		if (event.params != null) {
			String strpushidentify = event.params.get("pushidentifier");
			String strChannelId = event.params.get("channelid");
			pendingreq.sourceUrl = event.params.get("url");
			if (strpushidentify.length() > 0)
				pendingreq.pushIdentifier = strpushidentify;

			if (strChannelId.length() > 0)
				pendingreq.channelId = strChannelId;

		}
		pendingRequests.add(pendingreq);
		// send request for content
		HttpRequestEvent httpreqevent = new HttpRequestEvent(event.appId, event.requestType);
		httpreqevent.params = event.params;
		httpreqevent.requestId = pendingreq.requestId;
		httpreqevent.customHeaders = event.customHeaders;
		httpreqevent.postData = event.postData;
		httpreqevent.waitMode = event.waitMode;
		httpreqevent.jsRequest = event.jsRequest;
		httpreqevent.callbackData = event.callbackData;
		httpreqevent.callbackType = event.callbackType;
		httpreqevent.url = event.url;
		httpreqevent.attachData = event.attachData;
		httpreqevent.userData = event.userData;
		httpreqevent.requestTag = event.requestTag;
		httpreqevent.option = event.option;
		httpreqevent.callback = event.callback;
		httpreqevent.softType = event.softType;
		// send request to Communication sub-module
		aSend(
				3,
				httpreqevent, context);
		return true;
	}

	// load page (page from local)
	private boolean handleLoadRequest(LoadEvent event, Context context) {
		// An absent header list becomes an empty one so the header lookups below never run on a
		// null list.
		if (event.headers == null) {
			event.headers = new ParamList();
		}
		// 如果有post的数据，且有密钥，先通知form里去拿页面，再回来处理
		if (event.postData != null && event.postData.size() > 0
				&& AppConfig.getInstance().hasSecretKey) {
			// A request with a Range header skips the form hand-off and is loaded like any other
			// request.
			String range = event.headers.get("Range");
			if (range==null || range.length()<=0) {

				// 获取表单id
				FormSubmitEvent formevent = new FormSubmitEvent();
				// The key must be built before params and post data are moved to the form event
				// and cleared here, because buildCacheKey reads both.
				String formid = buildCacheKey(event);
				// Headers, params and post data are moved, not shared: each is nulled on the load
				// event once the form event has it, and formsubmitid and appid are added to the
				// moved header list.
				formevent.headers = event.headers;
				event.headers = null;
				formevent.headers.put("formsubmitid", formid);
				formevent.headers.put("appid", event.appId);
				formevent.params = event.params;
				event.params = null;
				formevent.postData = event.postData;
				event.postData = null;
				formevent.callback = event.callback;
				formevent.listener = event.listener;

				// send request to Form sub-module
				this.aSend(
						3,
						formevent, context);

				// No pending request is registered on this path; the form event is sent on its
				// own.
				return true;
			}
		}
		String strurl = event.params.get("url");

		String appid = "";
		// appid is read from the appid header only when a secret key is configured; without one,
		// or when that header is empty, the event's own appId is used.
		if (AppConfig.getInstance().hasSecretKey)
			appid = event.headers.get("appid");
		String target = event.headers.get("target");
		if (appid.length() <= 0)// 如果icopush 通知没传值，就用全局的appid
			appid = event.appId;

		// create pending request
		PendingRequest pendingreq = new PendingRequest();
		pendingreq.requestId = CommonUtil.nextRequestId();
		pendingreq.baseUrl = CommonUtil.getBaseUrl(strurl);
		pendingreq.appId = appid;
		// parseTarget turns the target header text into the numeric target later copied into the
		// PageLoadEvent.
		pendingreq.target = CommonUtil.parseTarget(target);
		if (event.headers != null) {
			String strpushidentify = event.headers.get("pushidentifier");
			if (strpushidentify != null && strpushidentify.length() > 0) {
				pendingreq.pushIdentifier = strpushidentify;
			}

			String strChannelId = event.headers.get("channelid");
			if (strChannelId != null && strChannelId.length() > 0) {
				pendingreq.channelId = strChannelId;

			}
		}

		pendingRequests.add(pendingreq);

		// The forwarded LoadEvent is a copy of the incoming one, stamped with the new request id
		// and keeping the listener.
		LoadEvent loadEvent = new LoadEvent(event);
		loadEvent.requestId = pendingreq.requestId;
		loadEvent.listener = event.listener;
		aSend(
				3,
				loadEvent, context);

		return true;
	}

	// checks the status of a login response and reports errors
	private int handleResponseMessage(HttpResponseEvent event, Context context) {
		// Handles the body of a type 23 reply. The body is parsed as an error message, and codes
		// 1011 or 101 end processing at once. If parsing succeeded, statusCode becomes the parsed
		// code, or 500 when it is not numeric. If it failed, any status other than 404, 403 or
		// 7001 is treated as success: 200 with code 0. The outcome then goes to a script callback
		// when one exists, otherwise to the error tip or error message. Always returns 0, which
		// dispatchResponse ignores.
		String strWholeMsg = "";
		if (event.data != null) {
			strWholeMsg = new String(event.data);
		}
		StringBuffer outCode = new StringBuffer();
		StringBuffer outMessage = new StringBuffer();
		boolean bCorrect = CommonUtil.parseErrorMessage(strWholeMsg, outCode, outMessage,
				new StringBuffer(), new StringBuffer());
		if (outCode.toString().equals("1011")
				|| outCode.toString().equals("101")) {
			return 0;
		} else {
			if (bCorrect) {
				// 返回消息格式错
				event.statusCode = CommonUtil.toInt(outCode.toString(),
						HttpURLConnection.HTTP_INTERNAL_ERROR);
			} else {
				// For example, an unparsable body with status 500 becomes status 200 and code 0,
				// while a 404 keeps its status and leaves the code empty.
				if (event.statusCode != HttpURLConnection.HTTP_NOT_FOUND
						&& event.statusCode != HttpURLConnection.HTTP_FORBIDDEN 
						&& event.statusCode != 7001){
					event.statusCode = HttpURLConnection.HTTP_OK;
					outCode.append("0");
				}
			}
			if (event.onSuccess != null || event.onError != null) {
				JsPage jsPage = event.jsPage;

				// If the requesting page is no longer registered, or no responseInfo was supplied,
				// processing stops: no callback, error tip or message.
				if(!ViewRegistry.getInstance().isAlive(jsPage)){
					return 0;
				}
				JScript js = jsPage.getScript();
				if (null == event.responseInfo) {
					return 0;
				}
				JSResponseInfoValue jsRsp1 = event.responseInfo;
				// status starts as the parsed code, -1 when not numeric, and is replaced by
				// statusCode only on the error path.
				jsRsp1.status = CommonUtil.toInt(outCode.toString(), -1);
				if (null != event.data) {
					jsRsp1.responseText = new String(event.data);
				}

				if (null != js) {
					if (event.statusCode == HttpURLConnection.HTTP_OK) {
						if (event.onSuccess != null) {
							js.callJSFunction(
									event.onSuccess,
									new Object[] { jsRsp1 });
							// After a callback runs, the generic tip and message below are
							// skipped; if the matching callback is null, control falls through to
							// them.
							return 0;
						}
					} else {
						if (event.onError != null) {
							jsRsp1.status = event.statusCode;
							if (null == jsRsp1.responseText
									|| jsRsp1.responseText.length() <= 0) {
								// An empty body is replaced by the default error text so the error
								// callback always receives some text.
								jsRsp1.responseText = CommonUtil.getDefaultErrorText();
							}
							js.callJSFunction(
									event.onError,
									new Object[] { jsRsp1 });
							return 0;
						}
					}
				}

			}

			// Reached when no script callback took the result: success clears the error tip on the
			// active context, failure shows the error message.
			if (event.statusCode == HttpURLConnection.HTTP_OK) {
				if(	event.statusCode != HttpURLConnection.HTTP_NOT_FOUND && 
					event.statusCode != HttpURLConnection.HTTP_FORBIDDEN &&
					event.statusCode != 7001)
					CommonUtil.clearErrorTip(ClientContext.getActiveContext());
			} else {
				// Status 500 or 412 also sends an ErrorEvent of type 26 to module 0 before the
				// message is shown.
				if(event.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR || event.statusCode == HttpURLConnection.HTTP_PRECON_FAILED){
					ErrorEvent errorEvent = new ErrorEvent();
					errorEvent.errorType = 26;
					aSend(0, errorEvent, context);
				}
				CommonUtil.showErrorMessage(outMessage.toString(), outCode.toString(), event.appId, ClientContext.getActiveContext(),
						"");
			}
		}
		return 0;
	}

	// dispatch the response to the pending request with the same request id
	private boolean dispatchResponse(HttpResponseEvent event, Context context) {
		// Matches the reply to its pending request by request id and routes it by requestType.
		// Type 23 first goes through handleResponseMessage. Types 6, LOAD_REPLY_TYPE and
		// FORM_REPLY_TYPE open pages or deliver content, 15 and 26 preview files,
		// NOTIFY_REPLY_TYPE fires callbacks, and 25 updates welcome images. Any other type, such
		// as 27 from uploads, only has its entry removed. Returns false when no entry matches, and
		// nothing is dispatched then.
		boolean bFound = false;
		// The body runs at most once: it starts at the matching index and ends with break, so the
		// entry used is the most recently added one with that id.
		for (int i = findPendingIndex(event.requestId); i >= 0; i--) {
			bFound = true;
			if (23 == event.requestType) {
				handleResponseMessage(event, context);
			}
			PendingRequest pendingRequest = (PendingRequest) pendingRequests
					.get(i);
			if (event.requestType == 6
					|| event.requestType == CommunicationModule.LOAD_REPLY_TYPE
					|| event.requestType == CommunicationModule.FORM_REPLY_TYPE) {

					// downloadTag 1 opens the content as a page or hands it to script. Other tags
					// send content to script or direct-open requests, or, for tags 2, 3 and 4 with
					// a non-empty body, preview it as an attachment.
					int downloadtag = event.downloadTag;
					// 模式为打开
					if (downloadtag == 1) {
						// 通知UI打开页面
						if (!pendingRequest.jsRequest) {
							// With useTemplate set, sendPageResponse chooses between the receiver
							// view and the page template; otherwise the body itself is opened as
							// page content.
							if(event.useTemplate)
								sendPageResponse(event, pendingRequest, context);
							else{
								// 这里直接打开
								String resStr = new String(event.data);
								String pageId = event.headers.get("pageid");

								PageLoadEvent pageLoadEvent = new PageLoadEvent();
								pageLoadEvent.sourceUrl = pendingRequest.sourceUrl;
								pageLoadEvent.content = resStr;
								pageLoadEvent.appId = pendingRequest.appId;
								pageLoadEvent.fromNotification = pendingRequest.fromNotification;
								pageLoadEvent.target = pendingRequest.target;
								if (pageId != null && pageId.length() > 0) {
									pageLoadEvent.pageId = pageId;
								}
								if (pendingRequest.pushIdentifier != null
										&& pendingRequest.pushIdentifier.length() > 0) {
									pageLoadEvent.pushIdentifier = pendingRequest.pushIdentifier;
								}
								if (pendingRequest.channelId != null
										&& pendingRequest.channelId.length() > 0) {
									pageLoadEvent.channelId = pendingRequest.channelId;
								}
								pageLoadEvent.baseUrl = pendingRequest.baseUrl;
								// A page that came from a notification while the app is not active
								// is shown as a notification instead of being opened.
								if( pendingRequest.fromNotification && !CommonUtil.isAppActive(ClientContext.appContext)){
									CommonUtil.showPageNotification(pageLoadEvent, context);
								}else
									aSend(0, pageLoadEvent,
											context);
							}
						} else if (pendingRequest.jsRequest) {
							PageContentEvent contentEvent = new PageContentEvent();
							contentEvent.attachData = pendingRequest.attachData;
							contentEvent.userData = pendingRequest.userData;
							contentEvent.softType = pendingRequest.softType;
							contentEvent.data = event.data;
							contentEvent.appId = pendingRequest.appId;
							contentEvent.callbackType = pendingRequest.callbackType;
							contentEvent.callbackData = pendingRequest.callbackData;
							// url is the savePath that handleOpenPageRequest took from the
							// request's url param.
							contentEvent.url = pendingRequest.savePath;
							contentEvent.loadMethod = event.loadMethod;
							aSend(0, contentEvent,
									context);
						} else if (pendingRequest.directOpen) {
							// 这里直接打开
							String resStr = new String(event.data);
							String pageId = event.headers.get("pageid");

							PageLoadEvent pageLoadEvent = new PageLoadEvent();
							pageLoadEvent.content = resStr;
							pageLoadEvent.appId = pendingRequest.appId;
							pageLoadEvent.fromNotification = pendingRequest.fromNotification;
							pageLoadEvent.target = 0;
							if (pageId != null && pageId.length() > 0) {
								pageLoadEvent.pageId = pageId;
							}
							pageLoadEvent.baseUrl = pendingRequest.baseUrl;
							aSend(0, pageLoadEvent,
									context);
						}
					} else if (pendingRequest.jsRequest || pendingRequest.directOpen) {
						PageContentEvent contentEvent = new PageContentEvent();
						contentEvent.attachData = pendingRequest.attachData;
						contentEvent.userData = pendingRequest.userData;
						contentEvent.softType = pendingRequest.softType;
						contentEvent.data = event.data;
						contentEvent.appId = pendingRequest.appId;
						contentEvent.callbackType = pendingRequest.callbackType;
						contentEvent.callbackData = pendingRequest.callbackData;
						contentEvent.url = pendingRequest.savePath;
						contentEvent.loadMethod = event.loadMethod;
						aSend(0, contentEvent,
								context);
					} else if ((downloadtag == 2 || downloadtag == 3
							|| downloadtag == 4) && event.data.length > 0) {
						String downloadpath = event.headers.get("filepreview");
						String contentType = event.headers
								.get("Content-Type".toLowerCase());
						String[] filepreviews = AttachmentManager
								.getInstance().parseFilePreviews(downloadpath);
						String attachFileName = event.requestParams.get("filename");
						if (contentType != null && ((contentType
								.indexOf("text/plain") >= 0)
								|| (contentType.startsWith("image")) || contentType
								.indexOf("text/xml") >= 0
								|| contentType.indexOf("text/html") >= 0))
						{

							AttachmentManager.getInstance()
									.previewFile(pendingRequest, event.data,
											filepreviews, context,
											event.ownerView, attachFileName
													,event.filePreview);
						}
					}
			} else if (event.requestType == 15) {
				// Type 15 replies come from handleDownloadRequest. Besides the preview types,
				// application/uixml+xml content is opened as a page with the entry's app id,
				// target and base URL.
				String downloadpath = event.headers.get("filepreview");
				String contentType = event.headers
						.get("Content-Type".toLowerCase());
				String[] filepreviews = AttachmentManager
						.getInstance().parseFilePreviews(downloadpath);
				String attachFileName = event.requestParams.get("filename");
				if (contentType != null && ((contentType
						.indexOf("text/plain") >= 0)
						|| (contentType.startsWith("image")) || contentType
						.indexOf("text/xml") >= 0
						|| contentType.indexOf("text/html") >= 0))
				{
					AttachmentManager.getInstance()
							.previewFile(pendingRequest, event.data,
									filepreviews, context,
									event.ownerView, attachFileName
											, event.filePreview);
				} else if (contentType != null && contentType.indexOf("application/uixml+xml") >= 0) {
					String resStr = new String(event.data);
					String pageId = event.headers.get("pageid");

					PageLoadEvent pageLoadEvent = new PageLoadEvent();
					pageLoadEvent.content = resStr;
					pageLoadEvent.appId = pendingRequest.appId;
					pageLoadEvent.fromNotification = pendingRequest.fromNotification;
					pageLoadEvent.target = pendingRequest.target;
					if (pageId != null && pageId.length() > 0) {
						pageLoadEvent.pageId = pageId;
					}
					pageLoadEvent.baseUrl = pendingRequest.baseUrl;
					aSend(0, pageLoadEvent, context);
				}
			} else if (event.requestType == 26) {
				String downloadpath = event.headers.get("filepreview");
				String contentType = event.headers
						.get("Content-Type".toLowerCase());
				String[] filepreviews = AttachmentManager
						.getInstance().parseFilePreviews(downloadpath);
				String attachFileName = event.requestParams.get("filename");
				String filepreview = event.filePreview;
				// A non-empty filePreview on the requesting page takes precedence over the one on
				// the reply.
				if(event.jsPage != null && event.jsPage.filePreview != null &&  event.jsPage.filePreview.length() > 0)
					filepreview = event.jsPage.filePreview;
				if (contentType != null && ((contentType
						.indexOf("text/plain") >= 0)
						|| (contentType.startsWith("image")) || contentType
						.indexOf("text/xml") >= 0
						|| contentType.indexOf("text/html") >= 0))
				{
					// previewSavedFile also receives the reply's saveMode; unlike type 15, this
					// branch never opens a page.
					AttachmentManager.getInstance()
							.previewSavedFile(pendingRequest, event.data,
									filepreviews,event.saveMode, context, event.ownerView, attachFileName
											, filepreview);
				}

			} else if (event.requestType == CommunicationModule.NOTIFY_REPLY_TYPE) {
				// Notify replies only trigger callbacks and never open a page.
				dispatchCallback(event, pendingRequest);
			} else if (event.requestType == 25) {
				this.handleStartupImageRsp(event);
			}
			// The entry is removed whichever branch ran, so a second reply with the same id
			// matches nothing and returns false.
			pendingRequests.remove(i);
			break; // exit loop
		}
		return bFound;
	}

	/**
	 * 如果有回调，在数据请求完毕后，才进行回调，不进行打开
	 */
	private boolean dispatchCallback(HttpResponseEvent responseEvent,
			PendingRequest preq) {
		// Callback types 2 and 3 both send a new HttpResponseEvent with the body, app id and
		// callback id to callbackModuleId, and only type 3 adds callbackData. Any other type sends
		// nothing to a module.
		if (preq.callbackType == 2) {
			HttpResponseEvent hre = new HttpResponseEvent();
			hre.data = responseEvent.data;
			hre.appId = preq.appId;
			hre.callbackId = preq.callbackId;
			hre.callbackType = 2;
			aSend(preq.callbackModuleId,
					hre,
					ClientContext.getActiveContext());
		} else if (preq.callbackType == 3) {
			HttpResponseEvent hre = new HttpResponseEvent();
			hre.data = responseEvent.data;
			hre.appId = preq.appId;
			hre.callbackId = preq.callbackId;
			hre.callbackType = 3;
			hre.callbackData = preq.callbackData;
			aSend(preq.callbackModuleId,
					hre,
					ClientContext.getActiveContext());
		}
		if (null != preq.receiver) {// 直接到页面的请求用这种方法
			// Separately from the callback type, a live receiver also gets a PageEvent holding the
			// raw body, so one reply can reach both a module and a view.
			if(ViewRegistry.getInstance().isAlive(preq.receiver)){
				PageEvent pgevent = new PageEvent();
				pgevent.data = responseEvent.data;
				preq.receiver.handleEvent(pgevent, ClientContext.getActiveContext());
			}
		}
		return true;
	}

	private boolean sendPageResponse(HttpResponseEvent event,
			PendingRequest req, Context context) {
		// Without a template, the reply event itself goes to the receiver view, and only while
		// that view is registered; nothing is opened.
		if (event.pageTemplate == null || event.pageTemplate.length() <= 0) {
			if (ViewRegistry.getInstance().isAlive(event.receiver)) {
				event.receiver.handleEvent(event, ClientContext.getActiveContext());
			}
		} else {
			String resStr = new String(event.data);
			String pageId = event.headers.get("pageid");

			PageLoadEvent pageLoadEvent = new PageLoadEvent();
			pageLoadEvent.sourceUrl = req.sourceUrl;
			// With a template, the template is the page content and the reply body is kept as its
			// source.
			pageLoadEvent.content = event.pageTemplate;
			pageLoadEvent.source = resStr; // attach the source
			pageLoadEvent.appId = req.appId;
			pageLoadEvent.fromNotification = req.fromNotification;
			pageLoadEvent.target = req.target;
			if (pageId != null && pageId.length() > 0) {
				pageLoadEvent.pageId = pageId;
			}
			if (req.pushIdentifier != null && req.pushIdentifier.length() > 0) {
				pageLoadEvent.pushIdentifier = req.pushIdentifier;
			}
			if (req.channelId != null && req.channelId.length() > 0) {
				pageLoadEvent.channelId = req.channelId;
			}
			pageLoadEvent.baseUrl = req.baseUrl;
			if( req.fromNotification && !CommonUtil.isAppActive(ClientContext.appContext)){
				CommonUtil.showPageNotification(pageLoadEvent, context);
			}else
				aSend(0, pageLoadEvent,
					context);
		}
		return false;
	}

	// login request
	private boolean handleSubmitRequest(SubmitEvent event, Context context) {
		// create pending request
		PendingRequest pendingreq = new PendingRequest();
		pendingreq.requestId = CommonUtil.nextRequestId();
		pendingRequests.add(pendingreq);
		// The app id falls back from the configured home app id to a fixed default. The calling
		// page's app id replaces it whenever that page is still alive.
		String appId = AppConfig.homeAppId;
		if (null == appId || appId.length() <= 0) {
			appId = "home_exmobi@welmerex";
		}

		if (ViewRegistry.getInstance().isAlive(event.jsPage))
			appId = event.jsPage.appId;

		// Type 23 makes dispatchResponse run handleResponseMessage on the reply; the page is kept
		// in userData and the login fields are passed along unchanged.
		HttpRequestEvent httpreqevent = new HttpRequestEvent(appId, 23);
		httpreqevent.requestId = pendingreq.requestId;
		httpreqevent.background = event.background;
		httpreqevent.params.put("ec", event.ec);
		httpreqevent.params.put("name", event.name);
		httpreqevent.params.put("msisdn", event.msisdn);
		httpreqevent.waitMode = 1;
		httpreqevent.userData = event.jsPage;
		httpreqevent.loginInfo = event.loginInfo;
		httpreqevent.loginExtra = event.loginExtra;
		httpreqevent.loginFlag = event.loginFlag;
		aSend(
				3,
				httpreqevent, context);
		return true;
	}

	/**
	 * 单文件下载
	 */
	private boolean handleDownloadRequest(DownloadEvent eventItem,
			Context context) {
		// pageNum defaults to "1". AttachmentManager's md5 for the file is used first to open a
		// local copy, and only when openLocalFile returns false is a type 15 entry registered and
		// a request sent. The entry keeps the type, save path, page number, URL, md5, tag, page
		// and source URL for the preview step. Returns false in both cases.
		if (eventItem.pageNum == null || eventItem.pageNum.length() <= 0)
			eventItem.pageNum = "1";
		String md5 = AttachmentManager.getInstance().getFileMd5(eventItem);
		if (!AttachmentManager.getInstance().openLocalFile(eventItem, md5, context,eventItem.fileName,"")) {
			// real request for file content
			PendingRequest pendingreq = new PendingRequest();
			pendingreq.requestId = CommonUtil.nextRequestId();
			pendingreq.userData = null;
			pendingreq.attachData = null;
			pendingreq.fromNotification = false;
			pendingreq.directOpen = false;
			pendingreq.target = eventItem.target;
			pendingreq.requestType = 15;
			pendingreq.appId = new String(eventItem.appId);
			pendingreq.softType = new String(eventItem.softType);
			pendingreq.baseUrl = "";
			pendingreq.jsRequest = false;
			// 保存下载信息
			pendingreq.fileType = eventItem.fileType;// filetype
			pendingreq.savePath = eventItem.path;// savefilepath
			pendingreq.pageNum = eventItem.pageNum;
			pendingreq.url = eventItem.url;
			pendingreq.md5 = md5;
			pendingreq.fileTag = eventItem.fileTag;
			pendingreq.jsPage = eventItem.jsPage;// jspage
			pendingreq.srcFileUrl = eventItem.srcFileUrl;
			pendingRequests.add(pendingreq);
			HttpRequestEvent httpevent = new HttpRequestEvent(eventItem.appId,
					15);
			httpevent.bodyType = 4;
			httpevent.params.put("url", eventItem.url);
			httpevent.params.put("pagenum", eventItem.pageNum);
			httpevent.params.put("type", eventItem.fileType);
			httpevent.params.put("method", eventItem.method);
			httpevent.params.put("charset", eventItem.charset);
			httpevent.params.put("md5", md5);
			httpevent.params.put("datatype", "1");
			// A source file URL is sent together with its md5.
			if (eventItem.srcFileUrl !=null && eventItem.srcFileUrl.length()>0 ){
				httpevent.params.put("srcfileurl", eventItem.srcFileUrl);
				httpevent.params.put("srcfilemd5", CommonUtil.md5(eventItem.srcFileUrl));
			}
			if (eventItem.fileName != null && eventItem.fileName.length() > 0)
				httpevent.params.put("filename", eventItem.fileName);

			if (eventItem.path != null && eventItem.path.length() > 0)
				httpevent.params.put("path", eventItem.path);

			httpevent.charset = eventItem.charset;// charset
			httpevent.requestId = pendingreq.requestId;
			httpevent.waitMode = 1;
			httpevent.jsRequest = false;
			httpevent.softType = eventItem.softType;

			// The owner page moves from the event to the request, and the event's reference is
			// cleared; without one, JsPageHolder's current page is used.
			if (null != eventItem.ownerPage) {
				httpevent.ownerPage = eventItem.ownerPage;
				eventItem.ownerPage = null;
			}else if(JsPageHolder.currentPage!=null){
				httpevent.ownerPage = JsPageHolder.currentPage ;
			}
			if(eventItem.background)
				httpevent.background = true;
			else
				httpevent.background = false;
			// send request
			aSend(
					3,
					httpevent, context);
		}
		return false;

	}

	// request application info
	private boolean handleAppInfoRequest(AppInfoEvent event, Context context) {
		// send request for appinfodata
		HttpRequestEvent httpreqevent = new HttpRequestEvent(event.appId,
				10);
		// Sends a type 10 request with appid and appversion params. No pending request is added
		// here. The listener moves to the request and is cleared on the event.
		httpreqevent.appId = event.appId;
		httpreqevent.params.put("appid", httpreqevent.appId);
		httpreqevent.params.put("appversion", event.appVersion);
		httpreqevent.listener = event.listener;
		httpreqevent.callback = event.callback;
		event.listener = null;
		// send request to Communication sub-module
		aSend(
				3,
				httpreqevent, context);
		return true;
	}

	/**
	 * 单文件上传
	 */
	private boolean handleUploadRequest(UploadEvent eventItem,Context cnt) {
		if (eventItem.pageNum == null || eventItem.pageNum.length() <= 0)
			eventItem.pageNum = "1";
		// The md5 is computed from the URL string. Type 27 has no branch in dispatchResponse, so
		// the reply only removes the pending entry.
		String md5 =CommonUtil.md5(eventItem.url);
		PendingRequest pendingreq = new PendingRequest();
		pendingreq.requestId = CommonUtil.nextRequestId();
		pendingreq.userData = null;
		pendingreq.attachData = null;
		pendingreq.fromNotification = false;
		pendingreq.directOpen = false;
		pendingreq.target = eventItem.target;
		pendingreq.requestType = 27;
		pendingreq.appId = new String(eventItem.appId);
		pendingreq.softType = new String(eventItem.softType);
		pendingreq.baseUrl = "";
		pendingreq.jsRequest = false;

		//  保存上传信息
		pendingreq.fileType = eventItem.fileType;// filetype
		pendingreq.savePath = eventItem.path;
		pendingreq.pageNum = eventItem.pageNum;
		pendingreq.url = eventItem.url;
		pendingreq.md5 = md5;
		pendingreq.fileTag = eventItem.fileTag;
		pendingreq.jsPage = eventItem.jsPage;
		pendingRequests.add(pendingreq);

		HttpRequestEvent httpevent = new HttpRequestEvent(
				eventItem.appId,
				27);
		httpevent.bodyType = 4;
		httpevent.params.put("url", eventItem.url);
		httpevent.params.put("pagenum", eventItem.pageNum);
		httpevent.params.put("type", eventItem.fileType);
		httpevent.params.put("method", eventItem.method);
		httpevent.params.put("charset", eventItem.charset);
		httpevent.params.put("md5", md5);
		if (eventItem.fileName != null && eventItem.fileName.length() > 0)
			httpevent.params.put("filename", eventItem.fileName);//上传文件名称

		if (eventItem.path != null && eventItem.path.length() > 0)
			httpevent.params.put("path", eventItem.path);
		httpevent.requestId = pendingreq.requestId;
		httpevent.waitMode = 1;
		httpevent.jsRequest = false;
		httpevent.softType = eventItem.softType;

		// Only an owner page given on the event is moved; unlike downloads, there is no fallback
		// to the current page.
		if (null != eventItem.ownerPage){
			httpevent.ownerPage = eventItem.ownerPage;
			eventItem.ownerPage = null;
		}
		if(eventItem.background)
			httpevent.background = true;
		else
			httpevent.background = false;
		// send request
		aSend(
				3,
				httpevent, cnt);
		return false;
	}

	// 保存文件
	private boolean handleFileSaveRequest(FileSaveEvent eventItem, Context context) {
		if (eventItem.pageNum == null || eventItem.pageNum.length() <= 0) {
			eventItem.pageNum = "1";
		}
		// Builds a type 26 request keyed by the md5 of the URL. It sends no type or method param
		// but forwards the cookie, offlineSave flag and userData; dispatchResponse previews the
		// reply through previewSavedFile.
		String md5 = CommonUtil.md5(eventItem.url);

		PendingRequest pendingreq = new PendingRequest();
		pendingreq.requestId = CommonUtil.nextRequestId();
		pendingreq.userData = null;
		pendingreq.attachData = null;
		pendingreq.fromNotification = false;
		pendingreq.directOpen = false;
		pendingreq.target = eventItem.target;
		pendingreq.requestType = 26;
		pendingreq.appId = new String(eventItem.appId);
		pendingreq.softType = new String(eventItem.softType);
		pendingreq.baseUrl = "";
		pendingreq.jsRequest = false;

		// save files options
		pendingreq.fileType = eventItem.fileType;// filetype
		pendingreq.savePath = eventItem.path;
		pendingreq.pageNum = eventItem.pageNum;
		pendingreq.url = eventItem.url;
		pendingreq.md5 = md5;
		pendingreq.fileTag = eventItem.fileTag;
		pendingreq.jsPage = eventItem.jsPage;
		pendingRequests.add(pendingreq);

		HttpRequestEvent httpevent = new HttpRequestEvent(eventItem.appId,
				26);
		httpevent.bodyType = 4;
		httpevent.params.put("url", eventItem.url);
		httpevent.params.put("pagenum", eventItem.pageNum);
		httpevent.params.put("charset", eventItem.charset);
		httpevent.params.put("md5", md5);
		if (eventItem.fileName != null && eventItem.fileName.length() > 0)
			httpevent.params.put("filename", eventItem.fileName);

		if (eventItem.path != null && eventItem.path.length() > 0)
			httpevent.params.put("path", eventItem.path);

		httpevent.requestId = pendingreq.requestId;
		httpevent.waitMode = 1;
		httpevent.jsRequest = false;
		httpevent.cookie = eventItem.cookie;// cookie
		httpevent.softType = eventItem.softType;
		if (null != eventItem.ownerPage) {
			httpevent.ownerPage = eventItem.ownerPage;
			eventItem.ownerPage = null;
		}

		if (eventItem.background)
			httpevent.background = true;
		else
			httpevent.background = false;

		httpevent.offlineSave = eventItem.offlineSave;
		httpevent.userData = eventItem.userData;
		// send request
		aSend(
				3,
				httpevent, context);
		return false;
	}

	/**
	 * Scans from the end, so with duplicate ids the most recently added entry wins; null entries
	 * are skipped, and -1 means no match.
	 */
	private int findPendingIndex(int reqId) {
		int i;
		for (i = pendingRequests.size() - 1; i >= 0; i--) {
			PendingRequest preq = (PendingRequest) pendingRequests.get(i);
			if (preq != null && preq.requestId == reqId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Answers event id 3 and always reports the module as enabled.
	 */
	private boolean isEnabled() {
		return true;
	}

	/**
	 * Compares canonical paths, which resolve '..' segments and symbolic links, and requires the
	 * target to lie strictly below dir, so dir itself fails. For example, dir '/r/img' and path
	 * '/r/img/../x.jpg' resolve to '/r/x.jpg' and give false. An IOException while resolving also
	 * gives false.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public DataManagerModule() {

	}

	/**
	 * 有密钥并且有postdata(kv) 如果formsubmitid不够唯一，换成hash
	 */
	public String buildCacheKey(LoadEvent loadEvent) {
		// Joins the key and value of every param, then of every post data entry, and returns the
		// md5 of the result, so the same pairs in another order give another key. Post data at odd
		// indexes (1, 3, 5...) is treated as a file path, and an existing file's length is
		// appended. For example, params url=a and post data k=v, f=/p/x.jpg with a 120-byte file
		// hash 'urlakvf/p/x.jpg120'.
		StringBuffer formsubmitid = new StringBuffer(500);
		for(int i=0;i<loadEvent.params.size();i++){
			String key = loadEvent.params.keyAt(i);
			String value = loadEvent.params.valueAt(i);
			formsubmitid.append(key).append(value);
		}
		for(int i=0;i<loadEvent.postData.size();i++){
			String key = loadEvent.postData.keyAt(i);
			String value = loadEvent.postData.valueAt(i);
			formsubmitid.append(key).append(value);
			if(i%2!=0){// file
				File file = new File(value);
				if(file.exists()){
					formsubmitid.append(file.length());
				}
			}
		}
		return CommonUtil.md5(formsubmitid.toString());
	}

	public void refreshWelcomeImages(){
		// Makes one pass over the stored images. An image past its end time loses its downloaded
		// file, its copy in the welcome-image folder and its store entry. Among images whose
		// start..end window contains now, the one with the smallest now minus config time is
		// chosen. That image then becomes the only file in the welcome-image folder, unless a file
		// named after its id is already there.
		int i=0; 
		ArrayList welcomeimages = WelcomeImageStore.getInstance().getAll();
		int index = -1;
		TimeUtil currtime = new TimeUtil();
		int imagetime = currtime.getTimeValue();
		// smallest distance between now and an image's config time
		int mindiff = imagetime;
		for(i=0;i<welcomeimages.size();i++){
			WelcomeImage image = (WelcomeImage)welcomeimages.get(i);
			TimeUtil starttime = TimeUtil.parseStartTime(image.startTime);
			TimeUtil endtime = TimeUtil.parseEndTime(image.endTime);
			TimeUtil configtime = TimeUtil.parseStartTime(image.configTime);
			int itsstarttime = starttime.getTimeValue();
			int itsendtime = endtime.getTimeValue();
			int itsconfigtime = configtime.getTimeValue();
			if(imagetime > itsendtime){
				File welimage = new File(image.localPath);
				if(welimage.exists()){
					welimage.delete();
					// The copy is deleted only when the downloaded file still existed and the
					// id-based path resolves inside the welcome-image folder.
					String strDir = AppConfig.getRootPath();//得到程序跟路径
					String newfilepath = strDir + "data/welcomeimage/"+image.id+".jpg";
					welimage = new File(newfilepath);
					if(isInsideDir(strDir + "data/welcomeimage/", newfilepath) && welimage.exists()){
						welimage.delete();
					}
				}
				WelcomeImageStore.getInstance().remove(image.id);
			}else{
				if(imagetime >= itsstarttime && imagetime <= itsendtime){
					if( (imagetime - itsconfigtime) < mindiff){
						mindiff = imagetime - itsconfigtime;
						index = i;
					}
				}

			}
		}
		if(index != -1){
			WelcomeImage image = (WelcomeImage)welcomeimages.get(index);
			File welimage = new File(image.localPath);
			if(welimage!=null && welimage.exists()){
				String strDir = AppConfig.getRootPath();//得到程序跟路径
				String newfilepath = strDir + "data/welcomeimage/"+image.id+".jpg";
				// The check uses the id-based name, while the copy keeps the source file's name.
				// Files from handleStartupImageRsp are named after their id, so for them the next
				// refresh finds the copy and skips this work.
				if(!new File(newfilepath).exists()){
					String filepath = strDir + "data/welcomeimage/";
					File pathfile = new File(filepath);
					// The folder is emptied first, so after the copy only the selected image
					// remains in it.
					if(pathfile.exists()){
						File[] childs = pathfile.listFiles();
						if(childs!=null && childs.length>0){
							for(int j=0;j<childs.length;j++){
								File file = childs[j];
								file.delete();
							}
						}
					}
					filepath = filepath+welimage.getName();
					FileUtil.copyFile(welimage, new File(filepath));
				}
			}
		}

	}

	public boolean handleStartupImageRsp(HttpResponseEvent event){
		// Only an HTTP 200 reply changes anything. Each <image> element with an <id> not yet in
		// WelcomeImageStore is added, and its picture is downloaded synchronously into the
		// startup-image folder. Stored images whose id is absent from the reply are then deleted
		// with their files. refreshWelcomeImages runs after every 200 reply, even when the XML did
		// not parse.
		if(event.statusCode == HttpURLConnection.HTTP_OK){
			String resStr = new String(event.data);
			Log.e("DataManagerModule", "handleGetClientStartupImageRsp@@##==="+resStr);
			XmlNode root = XmlParser.parse(resStr);
			if(root != null){
				ArrayList welcomeimages = root.getChildren("image");
				if(welcomeimages !=null && welcomeimages.size()>0){
					ServerSettings config = AppConfig.getServerSettings();
					String ip = config.serverIp;
					int port = config.serverPort;
					for(int i=0;i<welcomeimages.size();i++){
						XmlNode group = (XmlNode)welcomeimages.get(i);
						WelcomeImage welimage = new WelcomeImage();
						XmlNode node = group.getChild("id");
						if(node !=null){
							welimage.id = node.getText();
						} else {
							// An <image> without <id> is skipped entirely.
							continue;
						}
						node = group.getChild("starttime");
						if(node != null){
							welimage.startTime = node.getText();
						}
						node = group.getChild("endtime");
						if(node != null){
							welimage.endTime = node.getText();
						}
						node = group.getChild("msg");
						if(node != null){
							welimage.msg = node.getText();
						}
						node = group.getChild("url");
						if(node!=null){
							// The URL is rebuilt from the configured server IP and port plus the
							// element text, with backslashes turned into slashes. For example,
							// text img\a.jpg with port 8080 gives a URL ending in :8080/img/a.jpg.
							String strUrl = node.getText();
							StringBuffer strBuffer = new StringBuffer();
							strBuffer.append("http://").append(ip).append(":").
								append(port).append("/").append(strUrl);
							welimage.url = strBuffer.toString();
							welimage.url= welimage.url.replace("\\", "/");
						}
						//获取图片
						WelcomeImage tempImage = WelcomeImageStore.getInstance().find(welimage.id);
						// Only new ids are downloaded; a stored id keeps its file and fields even
						// if the reply changes its times or URL.
						if( tempImage == null ){
							WelcomeImageStore.getInstance().add(welimage);
							// filepath stays empty unless a stream was opened, and whatever it
							// holds is stored as localPath below.
							String filepath ="";
							URL url = null;
							try {
								url = new URL(welimage.url);
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}

							HttpURLConnection conn = null;
							try {
								if (url != null)
									conn = (HttpURLConnection) url.openConnection();
							} catch (IOException e) {
								e.printStackTrace();
							}

							// 下载文件
							FileOutputStream out = null;
							InputStream inStream = null;
							try {
								// Without a url or a connection the download fails, and the catch
								// below removes the store entry.
								if (conn == null)
									throw new IOException("no connection for image " + welimage.id);
								inStream = conn.getInputStream();
								if(inStream != null){
									String strDir = CommonUtil.resolvePath( "sys:data/"+"startupimg");
									File file = new File(strDir);
									if (!file.exists()) {
										file.mkdirs();
									}
									filepath = strDir + "/" + welimage.id+".jpg";
									// The id comes from the reply, so the file must stay inside
									// the startup-image folder; an id such as ../x fails the check
									// and is handled like a failed download.
									if (!isInsideDir(strDir, filepath)) {
										throw new IOException("invalid image id: " + welimage.id);
									}
									File file1 = new File(filepath);
									if (file1.exists()) {
										file1.delete();
									}
									out = new FileOutputStream(filepath);
									byte[] buf = new byte[1024];
									int ch = -1;
									// Copies in 1024-byte chunks until read returns 0 or -1. Any
									// older file with the same name was deleted first.
									while ((ch = inStream.read(buf)) > 0) {
										out.write(buf, 0, ch);
									}
								}
							} catch (IOException e1) {
								WelcomeImageStore.getInstance().remove(welimage.id);
								e1.printStackTrace();
							} finally {
								if (out != null)
									try {
										out.close();
									} catch (IOException e) {

									}
								if (inStream != null)
									try {
										inStream.close();
									} catch (IOException e) {

									}
								if (conn != null)
									conn.disconnect();
							}
							// After a failed download the entry was removed, so find returns null
							// and localPath is not written.
							WelcomeImage welimage_temp = WelcomeImageStore.getInstance().find(welimage.id);
							if(welimage_temp !=null){
								welimage_temp.localPath = filepath;
								WelcomeImageStore.getInstance().update(welimage_temp);
							}

						}
					}
				}
				// Each stored id is compared, ignoring case, with the ids in this reply.
				ArrayList localimages = WelcomeImageStore.getInstance().getAll();
				for(int i=0;i<localimages.size();i++){
					WelcomeImage welimage_local = (WelcomeImage)localimages.get(i);
					boolean isdelete = true;
					for(int j=0;j<welcomeimages.size();j++){
						XmlNode group = (XmlNode)welcomeimages.get(j);
						XmlNode node = group.getChild("id");
						// An element without <id> ends the scan with isdelete set, so a stored
						// image whose id appears only after such an element is deleted.
						if(node ==null){
							isdelete = true;
							j=welcomeimages.size()+1;
							continue;
						}
						String strid = node.getText();
						if(strid == null){
							continue;
						}else {
							if(strid.equalsIgnoreCase(welimage_local.id)){
								isdelete = false;
								j=welcomeimages.size()+1;
								continue;
							}
						}
					}
					// As in refreshWelcomeImages, the welcome-image copy is removed only when the
					// downloaded file still existed.
					if(isdelete){
						File localImage = new File(welimage_local.localPath);
						if(localImage.exists()){
							localImage.delete();
							String strDir = AppConfig.getRootPath();//得到程序跟路径
							String newfilepath = strDir + "data/welcomeimage/"+welimage_local.id+".jpg";
							localImage = new File(newfilepath);
							if(isInsideDir(strDir + "data/welcomeimage/", newfilepath) && localImage.exists()){
								localImage.delete();
							}
						}

						WelcomeImageStore.getInstance().remove(welimage_local.id);
					}
				}
			}
			refreshWelcomeImages();
		}
		return true;
	}

	public boolean handleLocalFileRequest(LocalFileEvent event, Context context) {
		// Reads event.path and opens the content as a page carrying the event's target, app id,
		// base URL, options and notification ids, with the path as source URL. When the content is
		// null, nothing is sent and false is returned. A notification page while the app is
		// inactive becomes a notification, using the application context when none was passed.
		boolean opened = false;
		String strContent = FileUtil.readFileContent(event.path, context);
		if (strContent != null) {
			PageLoadEvent pageLoadEvent = new PageLoadEvent();
			pageLoadEvent.content = strContent;
			pageLoadEvent.target = event.target;
			pageLoadEvent.fromNotification = event.fromNotification;
			pageLoadEvent.appId = event.appId;
			pageLoadEvent.baseUrl = event.baseUrl;
			pageLoadEvent.options = event.options;
			pageLoadEvent.sourceUrl = event.path;
			pageLoadEvent.pushIdentifier = event.pushIdentifier;
			pageLoadEvent.channelId = event.channelId;
			if (pageLoadEvent.fromNotification
					&& !CommonUtil.isAppActive(ClientContext.appContext)) {
				Context cnt = context;
				if (cnt == null)
					cnt = ClientContext.appContext;
				CommonUtil.showPageNotification(pageLoadEvent, cnt);
			} else
				aSend(0, pageLoadEvent, context);
			opened = true;
		}
		return opened;
	}

	@Override
	public short getModuleId() {
		return 1;
	}

	@Override
	public boolean handleEvent(ModuleEvent event, Context context) {
		// Dispatches by event id. Id 1 runs initModule and id 3 runs isEnabled. Ids 112, 113 and
		// 114 are forwarded unchanged to module 2 and report false. Unknown ids report true.
		boolean result = true;
		switch (event.getEventId()) {
		case 1:
			result = initModule(event, context);
			break;
		case 3:
			result = isEnabled();
			break;
		case LocalFileEvent.ID:
			result = handleLocalFileRequest((LocalFileEvent) event, context);
			break;
		case HttpResponseEvent.ID:
			result = dispatchResponse((HttpResponseEvent) event, context);
			break;
		case OpenPageEvent.ID:
			result = handleOpenPageRequest((OpenPageEvent) event, context);
			break;
		case LoadEvent.ID:
			result = handleLoadRequest((LoadEvent) event, context);
			break;
		case NotifyEvent.ID:
			result = handleNotifyRequest((NotifyEvent) event);
			break;
		case SubmitEvent.ID:
			result = handleSubmitRequest((SubmitEvent) event, context);
			break;
		case DownloadEvent.ID:
			result = handleDownloadRequest((DownloadEvent) event, context);
			break;
		case AppInfoEvent.ID:
			result = handleAppInfoRequest((AppInfoEvent) event, context);
			break;
		case UploadEvent.ID:
			result = handleUploadRequest((UploadEvent) event, context);
			break;
		case FileSaveEvent.ID:
			result = handleFileSaveRequest((FileSaveEvent) event, context);
			break;
		case 112:
		case 113:
		case 114:
			aSend(2, event, context);
			result = false;
			break;
		case StartupEvent.ID:
			result = handleStartupRequest((StartupEvent) event);
			break;
		case ErrorLogEvent.ID://错误日志
			result = handleErrorLogEvent((ErrorLogEvent) event, context);
			break;
		default:
			break;
		}
		return result;
	}

	public boolean initModule(ModuleEvent event, Context context) {
		// The list is created only when absent, so a repeated event 1 keeps outstanding requests
		// instead of clearing them.
		if( this.pendingRequests == null)
		{
			this.pendingRequests = new ArrayList();
		}
		return true;
	}
}
