package com.welmerex.gaea.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

import com.welmerex.gaea.client.common.ParamList;
import com.welmerex.gaea.client.core.datamanager.DataManagerModule;
import com.welmerex.gaea.client.core.datamanager.PendingRequest;
import com.welmerex.gaea.client.core.engine.BaseModule;
import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.core.engine.ModuleManager;
import com.welmerex.gaea.client.core.engine.OpenPageEvent;
import com.welmerex.gaea.client.core.engine.PageEvent;
import com.welmerex.gaea.client.core.engine.TimerEvent;
import com.welmerex.gaea.client.core.event.*;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.view.WelcomeImage;
import com.welmerex.gaea.client.html.view.WelcomeImageStore;
import com.welmerex.gaea.client.model.AppConfig;
import com.welmerex.gaea.client.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Wrapper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataManagerTest extends AppTest {
	/**
	 * Each handler stores its argument in h under one letter: m module, p page, o other, t timer,
	 * s success, f failure. The four on…Event handlers also return true.
	 */
	static final String S = "var h={};function k(n,x){h[n]=x;return true}function onModuleEvent(x){return k('m',x)}"
			+ "function onPageEvent(x){return k('p',x)}function onOtherEvent(x){return k('o',x)}function onTimerEvent(x){return k('t',x)}"
			+ "function onSuccess(x){k('s',x)}function onError(x){k('f',x)}function got(n){return h[n]}";
	DataManagerModule dm;
	WelcomeImageStore store;
	String root, app;

	@Before
	@After
	public void clean() {
		dm = (DataManagerModule) ModuleManager.getInstance().getModule(1);
		store = WelcomeImageStore.getInstance();
		for (Object i : store.getAll()) {
			store.remove(((WelcomeImage) i).id);
		}
		root = AppConfig.getRootPath();
		app = stack().appId;
	}

	static Object got(JsPage p, String n) {
		// Rhino wraps Java objects, so handler arguments come back unwrapped. A plain JS value, or
		// undefined for a letter never set, gives null.
		Object o = p.getScript().callJSFunction("got", new Object[] { n });
		return o instanceof Wrapper ? ((Wrapper) o).unwrap() : null;
	}

	JsPage scripted() {
		return open(page("P", "", S), 1);
	}

	OpenPageEvent op(String url) {
		// The open event is built for the current app with 6 passed as given. Tests then add flags
		// such as jsRequest or pagetemplate.
		OpenPageEvent o = new OpenPageEvent(app, 6);
		o.params.put("url", url);
		return o;
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.port() + "/" + path;
	}

	boolean title(String t) throws Exception {
		return waitFor(() -> t.equals(top().title));
	}

	int lastId() {
		// The id of the pending request added last. It throws when no request is pending.
		return ((PendingRequest) dm.pendingRequests.get(dm.pendingRequests.size() - 1)).requestId;
	}

	boolean pending(int id) {
		return dm.pendingRequests.stream().anyMatch(r -> ((PendingRequest) r).requestId == id);
	}

	File viewed() throws Exception {
		// getNextStartedActivity consumes the intent, so a second call waits for the next viewer
		// start.
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		return new File(shadowOf(activity).getNextStartedActivity().getData().getPath());
	}

	boolean received(String prefix, String text) throws Exception {
		return waitFor(() -> {
			// Polls the server's received folder for a file whose name starts with prefix and
			// whose contents include text.
			File[] fs = new File(serverData, "received").listFiles();
			return fs != null && Arrays.stream(fs).anyMatch(f -> f.getName().startsWith(prefix) && read(f).contains(text));
		});
	}

	static String readme() {
		return read(new File(serverData, "files/readme.txt"));
	}

	static String read(File f) {
		try {
			return Files.readString(f.toPath());
		} catch (Exception e) {
			return null;
		}
	}

	static File write(String path, String text) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}

	static String time(long minutes) {
		// Local time shifted by the given minutes, so -60 gives the time an hour ago.
		return LocalDateTime.now().plusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
	}

	WelcomeImage image(String id, long start, long end, long config) throws Exception {
		WelcomeImage w = new WelcomeImage();
		w.id = id;
		w.startTime = time(start);
		w.endTime = time(end);
		w.configTime = time(config);
		// Each image's file holds its own id as text, so a copied file shows which image was
		// chosen.
		w.localPath = write(root + "data/startupimg/" + id + ".jpg", id).getPath();
		store.add(w);
		return w;
	}

	HttpResponseEvent rsp(int id, int type, int status, String body) {
		HttpResponseEvent r = new HttpResponseEvent();
		r.requestId = id;
		r.requestType = type;
		r.statusCode = status;
		r.data = body.getBytes();
		return r;
	}

	HttpResponseEvent answer(ModuleEvent request, int type, String body) {
		// The request is sent first so its pending entry exists. The reply is then built with that
		// entry's id, with status 200, for the test to send itself.
		send(1, request);
		return rsp(lastId(), type, 200, body);
	}

	SubmitEvent login(String ec, JsPage p) {
		SubmitEvent s = new SubmitEvent();
		s.name = "demo";
		s.ec = ec;
		s.jsPage = p;
		return s;
	}

	@Test // init and enable; a repeated init keeps the pending requests
	public void init() throws Exception {
		serve();
		send(1, op("news.xhtml"));
		int id = lastId();
		// Messages 1 and 3 both succeed, and the open request is still pending afterwards.
		assertTrue(send(1, new ModuleMessage(1)) && send(1, new ModuleMessage(3)));
		assertTrue(pending(id));
		// The request ends only when its page, News, is shown.
		assertTrue(title("News"));
		assertFalse(pending(id));
	}

	@Test // JS request to the script; page; template page; tags 2-4 preview
	public void openPage() throws Exception {
		serve();
		JsPage p = scripted();
		OpenPageEvent o = op("notice.xhtml");
		o.jsRequest = true;
		send(1, o);
		// With jsRequest set, the script's onModuleEvent receives the page content instead of a
		// new page opening.
		assertTrue(waitFor(() -> got(p, "m") != null));
		PageContentEvent c = (PageContentEvent) got(p, "m");
		assertEquals("notice.xhtml", c.url);
		assertTrue(new String(c.data).contains("A notice"));
		assertEquals("P", top().title);
		send(1, op("news.xhtml"));
		assertTrue(title("News"));
		// The template file is under the app's folder, and the page shown is the template T rather
		// than the notice.
		write(root + "apps/" + app + "/t.xhtml", page("T", "", null));
		o = op("notice.xhtml");
		o.params.put("pagetemplate", "t.xhtml");
		send(1, o);
		assertTrue(title("T"));
		String u = url("files/readme.txt");
		send(1, op(u));
		File f = viewed();
		// An absolute URL to a plain file is saved under data/attach in a folder named by the
		// URL's MD5, then opened in a viewer.
		assertEquals(new File(root + "data/attach/" + CommonUtil.md5(u)), f.getParentFile());
		assertEquals(readme(), read(f));
	}

	@Test // a page from a notification while the app is not active is notified
	public void notifiedPage() throws Exception {
		serve();
		// Pausing makes the app inactive, so the page from a notification is announced, not
		// opened.
		controller.pause();
		OpenPageEvent o = op("notice.xhtml");
		o.fromNotification = true;
		send(1, o);
		NotificationManager nm = activity.getSystemService(NotificationManager.class);
		assertTrue(waitFor(() -> shadowOf(nm).size() == 1));
		assertEquals("Home", top().title);
		// Resuming opens the notified page.
		controller.resume();
		assertTrue(title("Notice"));
	}

	@Test // post data and a secret key: form hand-off with the cache key; with Range: load
	public void load() throws Exception {
		serve();
		AppConfig.getInstance().hasSecretKey = true;
		// The first pass has no Range header and the second has bytes=0-.
		for (String range : new String[] { "", "bytes=0-" }) {
			LoadEvent l = new LoadEvent();
			l.appId = app;
			l.params = new ParamList();
			l.params.put("url", "news.xhtml");
			l.postData = new ParamList();
			l.postData.put("a", "1");
			ParamList h = l.headers = new ParamList();
			h.put("Range", range);
			String key = dm.buildCacheKey(l);
			send(1, l);
			// Without Range, formsubmitid carries the cache key. With Range, it is left as an
			// empty string.
			assertEquals(range.isEmpty() ? key : "", h.get("formsubmitid"));
		}
		// The server receives the url and the post data together in one form body.
		assertTrue(received("11-", "url=news.xhtml&a=1"));
		assertTrue(title("News"));
	}

	@Test // a notify reply reaches the callback module (types 3 and 2) and a live receiver as a PageEvent
	public void notifyCallbacks() throws Exception {
		serve();
		JsPage p = scripted();
		for (int type = 3; type >= 2; type--) {
			NotifyEvent n = new NotifyEvent();
			n.appId = app;
			n.callbackType = type;
			n.callbackId = type * 10;
			n.callbackData = "cd";
			// Only the type-3 event names the page as receiver.
			n.receiver = type == 3 ? p : null;
			n.params = new ParamList();
			n.params.put("msg", "hi");
			send(1, n);
			int t = type;
			// The callbackId, 30 then 20, tells which reply the script saw last.
			assertTrue(waitFor(() -> got(p, "m") != null && ((HttpResponseEvent) got(p, "m")).callbackId == t * 10));
			HttpResponseEvent r = (HttpResponseEvent) got(p, "m");
			assertEquals(type, r.callbackType);
			// callbackData comes back only for type 3.
			assertEquals(type == 3 ? "cd" : null, r.callbackData);
		}
		// The live receiver's page event holds the raw reply, which includes a code element of
		// 200.
		assertTrue(new String(((PageEvent) got(p, "p")).data).contains("<code>200</code>"));
		assertTrue(received("18-", "msg=hi"));
	}

	@Test // 200 clears the error tip, other codes show the message; a live page's script gets the response info
	public void login() throws Exception {
		serve();
		send(1, login("bad", null));
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 1));
		// A 401 with no page shows a toast of the message followed by the code in brackets.
		assertEquals("unknown user or ec (401)", ShadowToast.getTextOfLatestToast());
		Toast t = ShadowToast.getLatestToast();
		send(1, login("welmerex", null));
		// A successful login cancels the earlier error toast.
		assertTrue(waitFor(() -> shadowOf(t).isCancelled()));
		JsPage p = scripted();
		send(1, login("bad", p));
		assertTrue(waitFor(() -> got(p, "f") != null));
		// With a live page, the failure reaches its onError as response info.
		assertEquals(401, ((JSResponseInfoValue) got(p, "f")).status);
		send(1, login("welmerex", p));
		assertTrue(waitFor(() -> got(p, "s") != null));
		JSResponseInfoValue v = (JSResponseInfoValue) got(p, "s");
		assertEquals(200, v.status);
		assertTrue(v.responseText.contains("welcome demo"));
		// With a page present, neither reply adds a toast, so the count stays at the first one.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test // codes 1011 and 101 end quietly; 500 also sends error event 26 to module 0
	public void loginCodes() throws Exception {
		JsPage p = scripted();
		// Without serve, answer forges each reply, typed 23, to the pending login.
		assertTrue(send(1, answer(login("x", null), 23, "<error><code>1011</code><message>m</message></error>")));
		idle();
		// Code 1011 shows no toast and sends nothing to the page's script.
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(got(p, "o"));
		send(1, answer(login("x", null), 23, "<error><code>500</code><message>m</message></error>"));
		idle();
		assertEquals("m (500)", ShadowToast.getTextOfLatestToast());
		// The error event reaches module 0 and from there the page's onOtherEvent.
		assertEquals(26, ((ErrorEvent) got(p, "o")).errorType);
	}

	DownloadEvent download(String url) {
		DownloadEvent d = new DownloadEvent();
		d.appId = app;
		d.softType = "";
		d.url = url;
		return d;
	}

	@Test // requested and previewed; local copy opened; an application/uixml+xml reply opens
	public void download() throws Exception {
		serve();
		send(1, download("readme.txt"));
		File f = viewed();
		assertEquals(readme(), read(f));
		int n = dm.pendingRequests.size();
		send(1, download("readme.txt"));
		// Downloading the same name again opens the same local file.
		assertEquals(f, viewed());
		// The repeat download adds no pending request.
		assertEquals(n, dm.pendingRequests.size());
		// A full URL to an xhtml page gets a reply that opens as a page.
		send(1, download(url("pages/news.xhtml")));
		assertTrue(title("News"));
	}

	@Test // app info is asked of the server and its reply reaches the event's listener
	public void appInfo() throws Exception {
		serve();
		JsPage p = scripted();
		AppInfoEvent a = new AppInfoEvent();
		a.appId = app;
		a.appVersion = "1.0";
		// The page is set as the listener, so the reply goes to its onModuleEvent.
		a.listener = p;
		assertTrue(send(1, a));
		assertTrue(waitFor(() -> got(p, "m") != null));
		HttpResponseEvent r = (HttpResponseEvent) got(p, "m");
		assertTrue(r.statusCode == 200 && new String(r.data).contains("1.0"));
	}

	@Test // an upload sends the file its path names (a folder and a file name here) and its pending entry ends
	public void upload() throws Exception {
		serve();
		write(root + "data/up/up.txt", "the bytes of up.txt");
		UploadEvent u = new UploadEvent();
		u.appId = app;
		u.softType = "";
		u.url = "up";
		u.fileName = "up.txt";
		// The sys: path resolves under the root path, and the file name is joined to that folder.
		u.path = "sys:data/up";
		send(1, u);
		int id = lastId();
		assertTrue(received("27-", "the bytes of up.txt"));
		// Once the upload is received, its pending entry is removed.
		assertTrue(waitFor(() -> !pending(id)));
	}

	@Test // a saved file is written where the save asks and previewed
	public void save() throws Exception {
		serve();
		FileSaveEvent s = new FileSaveEvent();
		s.appId = app;
		s.softType = "";
		s.url = "readme.txt";
		// The trailing slash marks the path as a folder, and fileName names the file inside it.
		s.path = "sys:data/saved/";
		s.fileName = "r.txt";
		send(1, s);
		File f = viewed();
		assertEquals(new File(root + "data/saved/r.txt"), f);
		assertEquals(readme(), read(f));
	}

	@Test // 112-114 are handed on to module 2 and report false
	public void module2() {
		List<Integer> ids = new ArrayList<>();
		ModuleManager.getInstance().register(new BaseModule() {
			public short getModuleId() {
				return 2;
			}

			public boolean handleEvent(ModuleEvent e, Context c) {
				return ids.add(e.getEventId());
			}
		});
		for (int id = 112; id <= 114; id++) {
			// Module 1 reports false for each id even though module 2 takes it.
			assertFalse(send(1, new ModuleMessage(id)));
		}
		// idle lets any posted hand-off run before the ids are checked.
		idle();
		assertEquals(List.of(112, 113, 114), ids);
	}

	@Test // with no server, timer 1005 reaches module 0 and fires after 5 s
	public void startupTimer() {
		JsPage p = scripted();
		// Port 0 gives no server, so startup sets up timer 1005.
		AppConfig.getServerSettings().serverPort = 0;
		assertTrue(send(1, new StartupEvent()));
		// At 4.9 s the timer has not fired, and by 5.1 s it has.
		idleFor(4900);
		assertNull(got(p, "t"));
		idleFor(200);
		assertEquals(1005, ((TimerEvent) got(p, "t")).timerId);
	}

	@Test // the image list is fetched, new images downloaded, unlisted ones pruned, the current one copied
	public void startupImages() throws Exception {
		serve();
		// Old is active now, from an hour ago to an hour ahead, yet the list does not name it, so
		// it is expected to be pruned.
		WelcomeImage old = image("old", -60, 60, -1);
		send(1, new StartupEvent());
		File copy = new File(root + "data/welcomeimage/welcome.jpg");
		assertTrue(waitFor(() -> copy.exists() && store.find("old") == null));
		byte[] jpg = Files.readAllBytes(new File(serverData, "images/welcome.jpg").toPath());
		// The listed image is stored under startupimg with the server's exact bytes, and the
		// current one is also copied to welcomeimage.
		assertArrayEquals(jpg, Files.readAllBytes(new File(root + "data/startupimg/welcome.jpg").toPath()));
		assertArrayEquals(jpg, Files.readAllBytes(copy.toPath()));
		assertFalse(new File(old.localPath).exists());
		assertNull(store.find("old"));
	}

	@Test // the newest pending entry with the id wins, and one entry is removed per reply
	public void newestWins() {
		JsPage p = scripted();
		PendingRequest a = new PendingRequest(), b = new PendingRequest();
		// Two entries share id -7, and b, added last, is a JS request.
		a.requestId = b.requestId = -7;
		a.appId = b.appId = app;
		b.jsRequest = true;
		dm.pendingRequests.add(a);
		dm.pendingRequests.add(b);
		HttpResponseEvent r = rsp(-7, 6, 200, page("R", "", null));
		r.downloadTag = 1;
		assertTrue(send(1, r));
		idleFor(1000);
		// The first reply matches b, so the script gets the content and no page opens.
		assertTrue(got(p, "m") instanceof PageContentEvent);
		assertTrue(send(1, r));
		idleFor(1000);
		// The same reply now matches a and opens page R.
		assertEquals("R", top().title);
		// No entry with id -7 remains, so a third reply is refused.
		assertFalse(send(1, r));
	}

	@Test // cache key from params and post data, plus file length at odd indices
	public void cacheKey() throws Exception {
		String f = write(root + "data/up.bin", "abc").getPath();
		LoadEvent l = new LoadEvent();
		l.params = new ParamList();
		l.params.put("url", "u");
		l.postData = new ParamList();
		l.postData.put("a", f);
		l.postData.put("b", f);
		// The expected key joins the params and post names and values in order, then 3, the
		// written file's length in bytes.
		assertEquals(CommonUtil.md5("urlua" + f + "b" + f + "3"), dm.buildCacheKey(l));
	}

	@Test // an image id that would leave sys:data/startupimg is refused; an entry without a url is dropped
	public void imageIds() throws Exception {
		serve();
		// A sibling folder exists, so a path through ../startupimg2 could be written to. The test
		// checks that none is.
		new File(root + "data/startupimg2").mkdirs();
		StringBuilder xml = new StringBuilder("<images>");
		for (String id : new String[] { "../evil", "../startupimg2/y", "ok" }) {
			xml.append("<image><id>" + id + "</id><url>images/welcome.jpg</url></image>");
		}
		// The reply is handed straight to the handler with type 25, so no server is needed.
		dm.handleStartupImageRsp(rsp(0, 25, 200, xml + "<image><id>nourl</id></image></images>"));
		assertTrue(new File(root + "data/startupimg/ok.jpg").exists());
		assertNull(store.find("nourl")); // an entry without a url fails its download alone
		assertNull(store.find("../evil"));
		assertNull(store.find("../startupimg2/y"));
		assertFalse(new File(root + "data/evil.jpg").exists());
		assertFalse(new File(root + "data/startupimg2/y.jpg").exists());
	}

	@Test // the active image stored most recently is the welcome image; expired ones are deleted
	public void welcomeByTime() throws Exception {
		// Both a and b are active, and b was configured more recently (10 minutes ago against 40),
		// so b's file becomes the welcome image.
		image("a", -600, 600, -40);
		image("b", -600, 600, -10);
		image("f", 600, 1200, 0);
		WelcomeImage e = image("e", -600, -60, 0);
		File stale = write(root + "data/welcomeimage/stale.jpg", "s");
		dm.refreshWelcomeImages();
		assertEquals("b", read(new File(root + "data/welcomeimage/b.jpg")));
		// Files left in welcomeimage from before are removed.
		assertFalse(stale.exists());
		assertFalse(new File(e.localPath).exists());
		assertNull(store.find("e"));
		// The future image f is kept, and the expired image e loses both its entry and its file.
		assertNotNull(store.find("f"));
	}

	@Test // only a 200 image list prunes; an empty list prunes every local image
	public void prune() throws Exception {
		WelcomeImage a = image("a", -60, 60, -1);
		// A 404 list leaves local images in place.
		dm.handleStartupImageRsp(rsp(0, 25, 404, "<images/>"));
		assertNotNull(store.find("a"));
		// An empty 200 list removes every stored image and its file.
		dm.handleStartupImageRsp(rsp(0, 25, 200, "<images/>"));
		assertNull(store.find("a"));
		assertFalse(new File(a.localPath).exists());
	}

	@Test // an error log reply of type 529 with 200 and data deletes the local log; other replies keep it
	public void errorLog() throws Exception {
		File f = write(CommonUtil.getDataFilePath("data", "emperrorlog_"), "log");
		// Each case is type, status and whether data is present. Only the last case, 529 with 200
		// and data, deletes the log.
		int[][] cases = { { 28, 200, 1 }, { 529, 200, 0 }, { 529, 500, 1 }, { 529, 200, 1 } };
		for (int[] c : cases) {
			ErrorLogEvent e = new ErrorLogEvent();
			e.requestType = c[0];
			e.statusCode = c[1];
			e.data = c[2] == 0 ? null : "<error><code>500</code><message>m</message></error>".getBytes();
			assertTrue(send(1, e));
			// c is compared by reference, so the file should exist after every case but the
			// fourth.
			assertEquals(c != cases[3], f.exists());
		}
	}

	@Test // a local file opens as a page; an unreadable one gives false
	public void localFile() throws Exception {
		write(root + "data/l.xhtml", page("L", "", null));
		LocalFileEvent e = new LocalFileEvent();
		e.appId = app;
		e.path = "sys:data/l.xhtml";
		// The sys: path resolves under the root, and the file opens as page L.
		assertTrue(send(1, e));
		assertTrue(title("L"));
		e.path = "sys:data/none.xhtml";
		// A missing file cannot be read, so the event reports false.
		assertFalse(send(1, e));
	}
}
