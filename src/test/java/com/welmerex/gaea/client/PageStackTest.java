package com.welmerex.gaea.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.amap.api.maps2d.MapsInitializer;
import com.welmerex.gaea.client.core.datamanager.DataManagerModule;
import com.welmerex.gaea.client.core.datamanager.PendingRequest;
import com.welmerex.gaea.client.core.engine.*;
import com.welmerex.gaea.client.core.engine.KeyEvent;
import com.welmerex.gaea.client.core.event.HttpResponseEvent;
import com.welmerex.gaea.client.core.pagestack.PageStack;
import com.welmerex.gaea.client.core.store.AppInfoStore;
import com.welmerex.gaea.client.html.GroupPage;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.html.PopupPage;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.activity.PopupDialog;
import com.welmerex.gaea.client.html.js.JSAudioPlayerHolder;
import com.welmerex.gaea.client.html.js.JSAudioPlayerValue;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.view.JsPageHolder;
import com.welmerex.gaea.client.model.AlertType;
import com.welmerex.gaea.client.model.AppConfig;
import com.welmerex.gaea.client.model.Bounds;
import com.welmerex.gaea.client.model.ModeConstants;
import com.welmerex.gaea.client.util.PageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.Timer;
import java.util.TimerTask;

public class PageStackTest extends AppTest {
	static final String HOME = "home_exmobi@welmerex", REC = rec("Key,Touch,Menu,Input,Message,Page,Result,View,Timer,Module,Other,Close");

	static String rec(String names) {
		String s = "var got=[];";
		for (String n : names.split(",")) {
			s += "function on" + n + "Event(e){got.push('" + n + "');return true}";
		}
		return s;
	}

	static PageLoadEvent ev(String app, String content, int action) {
		PageLoadEvent e = new PageLoadEvent();
		e.appId = app;
		e.content = content;
		e.action = action;
		return e;
	}

	JsPage openApp(String app) {
		send(0, ev(app, page("T", "", null), 1));
		idleFor(1000);
		return top();
	}

	static String js(JsPage p, String expr) {
		return String.valueOf(p.getScript().callJSFunction("eval", new Object[] { "String(" + expr + ")" }));
	}

	String titles() {
		StringJoiner j = new StringJoiner(",");
		for (Object p : stack().getPages()) {
			j.add(((JsPage) p).title);
		}
		return j + "@" + stack().currentIndex;
	}

	/** Draws the screen as a frame does; returns the colors filled (masks). */
	List<Integer> draw() {
		List<Integer> colors = new ArrayList<>();
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawColor(int c) {
				colors.add(c);
			}
		});
		return colors;
	}

	static PopupDialog dialog() {
		return (PopupDialog) ShadowDialog.getLatestDialog();
	}

	static void buttons(View v, List<Button> out) {
		if (v instanceof Button) {
			out.add((Button) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				buttons(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	static void click(Dialog d, int i) {
		List<Button> b = new ArrayList<>();
		buttons(d.getWindow().getDecorView(), b);
		b.get(i).performClick();
		idle();
	}

	void touch(int x, int y) {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	void key() {
		activity.onKeyDown(29, new android.view.KeyEvent(0, 29));
	}

	static void write(String app, String name, String text) throws Exception {
		File f = new File(AppConfig.getRootPath() + PageUtils.getAppFile(app, name));
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	@Test // start: the home page is current, on the main screen, shown, and drawn through renderPage
	public void start() {
		JsPage h = top();
		assertEquals(HOME + "/Home", window.getNavigationPath());
		assertSame(h, window.getScreenView().page);
		assertSame(window.getScreenView(), h.screenView);
		assertSame(h, JsPageHolder.currentPage);
		assertFalse(h.onScreen);
		draw();
		assertTrue(h.onScreen);
	}

	@Test // config.xml read; a preference theme wins and is applied; a non-home app gets AppInfo and db3
	public void config() throws Exception {
		PageStack h = stack();
		assertEquals("Home|index.xhtml|Home|download", h.appName + "|" + h.homePage + "|" + h.defaultTitle + "|" + h.themeId);
		assertTrue(h.isDownloadMode() && h.keepAlive && h.showTitle && h.isHomeApp() && h.appInfo == null);
		assertEquals(ModeConstants.HOME_MODE, h.getMode());
		write("c@x", "config.xml", "<config><name>T</name><homepage>t.xhtml</homepage><title>TT</title><downloadmode>true</downloadmode>"
				+ "<showtitle>false</showtitle><theme>download</theme><mode>2</mode><keepalive>false</keepalive></config>");
		activity.getSharedPreferences("client", 0).edit().putString("apptheme_themeid_c@x", "app").commit();
		openApp("c@x");
		PageStack t = stack();
		assertEquals("c@x|T|t.xhtml|TT|app|app", t.appId + "|" + t.appName + "|" + t.homePage + "|" + t.defaultTitle + "|" + t.themeId + "|" + t.theme.id);
		assertTrue(t.isDownloadMode() && !t.keepAlive && !t.showTitle && !t.isHomeApp());
		assertEquals(2, t.getMode());
		assertTrue(t.appInfo.database.isOpen() && activity.getDatabasePath("c@x.db3").exists());
	}

	@Test // actions 0-3 and currentIndex as the comments say; an alwaysOnTop page stays on top
	public void actions() {
		JsPage h = top(), b = open(page("B", "", null), 1);
		open(page("C", "", null), 3);
		assertEquals("Home,B,C@1", titles());
		open(page("D", "", null), 0);
		assertEquals("Home,D,C@1", titles());
		assertTrue(b.released);
		open(page("E", "", null), 2);
		assertEquals("E,D,C@1", titles());
		assertTrue(h.released);
		JsPage t = open(page("T", "alwaysontop=\"true\"", null), 1);
		assertEquals("E,D,T@2", titles());
		open(page("X", "", null), 1);
		assertEquals("E,D,X,T@3", titles());
		ViewGroup content = (ViewGroup) t.screenView.getParent();
		assertTrue(content.indexOfChild(t.screenView) > content.indexOfChild(((JsPage) stack().getPages().get(2)).screenView));
	}

	@Test // a pop page is a masked popup; touches, keys, requests and blocking alerts follow the popup rules
	public void popup() {
		JsPage h = top();
		send(0, new MenuEvent());
		assertTrue(h.menuShown);
		JsPage p = open(page("P", "opentype=\"pop\" style=\"maskalpha:0.25;left:50;top:50;width:100;height:100;exclusive:true\"", REC), 1);
		assertTrue(p instanceof PopupPage && ((PopupPage) p).exclusive && p.isPopup && !p.cancelable && h.coveredByPopup && !h.menuShown);
		assertEquals(List.of(Color.argb(63, 0x40, 0x40, 0x40)), draw());
		assertFalse(window.showAlertDialog(AlertType.ALERT_INFO, "t", "m", null, null, null, activity, true, null));
		window.getScreenView().setTranslationY(40); // touches are taken in the main screen's coordinates
		touch(10, 10);
		touch(60, 185);
		touch(10, 10);
		key();
		send(0, new HttpResponseEvent());
		key();
		assertEquals("Touch,Touch,Key,Module,Key", js(p, "got"));
		key();
		idleFor(1000);
		assertTrue(p.released);
		assertEquals("Home@0", titles());
		assertTrue(draw().isEmpty());
	}

	@Test // every event type reaches the top page's script; a close event drops a popup and goes to the page below
	public void events() {
		JsPage a = open(page("A", "", REC), 1);
		key();
		touch(1, 1);
		ModuleEvent[] events = { new MenuEvent(), new InputEvent(), new MessageEvent(), new PageEvent(), new ResultEvent(),
				new ViewEvent(), new TimerEvent(), new HttpResponseEvent(), new ModuleEvent(999) };
		for (ModuleEvent e : events) {
			assertTrue(send(0, e));
		}
		JsPage p = open(page("P", "opentype=\"pop\"", null), 1);
		assertTrue(send(0, new CloseEvent()));
		assertEquals("Key,Touch,Menu,Input,Message,Page,Result,View,Timer,Module,Other,Close", js(a, "got"));
		assertEquals("Home,A@1", titles());
		assertFalse(p.released);
	}

	@Test // a page that holds a map starts its map activity, which shows it; back there closes it and finishes the activity
	public void mapPage() {
		JsPage m = open(page("M", "", null).replace("</body>", "<map/></body>"), 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GaodeMapActivity.class.getName(), started.getComponent().getClassName());
		MapsInitializer.setNetworkEnable(false); // the map's tiles and key check stay off the network
		GaodeMapActivity map = Robolectric.buildActivity(GaodeMapActivity.class, started).setup().get();
		assertSame(map.screen, m.screenView);
		assertSame(m, map.screen.page);
		map.onBackPressed();
		assertTrue(m.released && map.isFinishing());
		assertEquals("Home@0", titles());
		open(page("B", "", null).replace("</body>", "<div><map type=\"baidu\"/></div></body>"), 1);
		assertEquals(GMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test // an alert page is a dialog (action 0 drops the current page, so does one without a body); a bad document shows the xml-error alert
	public void alertPage() {
		JsPage h = top(), b = open(page("B", "", null), 1);
		open(page("Al", "opentype=\"alert\"", null), 0);
		PopupDialog d = dialog();
		assertTrue(d.isShowing() && b.released);
		assertEquals("Al|Al text|Home@0", d.title + "|" + d.message + "|" + titles());
		stack().refreshCurrentPage();
		assertTrue(h.hidden);
		click(d, 0);
		assertFalse(d.isShowing() || h.hidden);
		JsPage c = open(page("C", "", null), 1);
		assertFalse(send(0, ev(HOME, "<html opentype=\"alert\"><head/></html>", 0)));
		idle();
		assertTrue(c.released);
		assertEquals("Home@0", titles());
		assertFalse(send(0, ev(HOME, "<html><body>", 1)));
		assertEquals("Tip|The page could not be read.", dialog().title + "|" + dialog().message);
		assertEquals("Home@0", titles());
		assertFalse(send(0, ev("n@x", "<html opentype=\"alert\"><head/></html>", 0))); // replace on an empty stack drops nothing
		assertTrue(send(0, ev("n@x", page("N", "opentype=\"alert\"", null), 0)));
		assertEquals("N", dialog().title);
	}

	@Test // an htmlgroup page gets its head, main and side pages; findParentPage finds the group
	public void group() throws Exception {
		for (String n : new String[] { "h", "m", "s" }) {
			write(HOME, n + ".xhtml", page(n.toUpperCase(), "", null));
		}
		JsPage h = top(), g = open("<htmlgroup><head url=\"h.xhtml\"/><main url=\"m.xhtml\"/><side url=\"s.xhtml\"/></htmlgroup>", 1);
		assertTrue(g instanceof GroupPage);
		assertEquals("H,M,S", g.headPage.title + "," + g.mainPage.title + "," + g.sidePage.title);
		assertSame(g, stack().findParentPage(g.sidePage));
		assertSame(h, stack().findParentPage(h));
	}

	@Test // an htmlgroup whose main url is external is handed to module 1 as an OpenPageEvent
	public void externalGroup() throws Exception {
		serve();
		DataManagerModule dm = (DataManagerModule) ModuleManager.getInstance().getModule(1);
		String url = "http://127.0.0.1:" + server.port() + "/news.xhtml";
		assertTrue(send(0, ev(HOME, "<htmlgroup><main url=\"" + url + "\"/></htmlgroup>", 1)));
		PendingRequest r = (PendingRequest) dm.pendingRequests.get(dm.pendingRequests.size() - 1);
		assertEquals(url + "|0|" + HOME, r.sourceUrl + "|" + r.requestType + "|" + r.appId);
		assertEquals(1, stack().getPageCount());
		assertTrue(waitFor(() -> !dm.pendingRequests.contains(r)));
	}

	@Test // a popup opened with extras takes its frame, style, callback fields and action
	public void extras() {
		OpenWithExtrasEvent e = new OpenWithExtrasEvent();
		e.content = page("X", "", null);
		e.action = 1;
		e.frame = new Bounds(10, 20, 100, 50);
		e.cancelable = e.showMask = e.hasCallback = true;
		e.callbackId = 7;
		e.callbackData = "d";
		e.callbackFlag = 2;
		e.openerName = "o";
		send(0, e);
		idleFor(1000);
		JsPage x = top();
		assertTrue(x.isPopup && x.cancelable && x.showMask && x.hasCallback);
		assertEquals("10,20,100,50|7d2o|Home,X@1", x.frame.x + "," + x.frame.y + "," + x.frame.width + "," + x.frame.height + "|"
				+ x.callbackId + x.callbackData + x.callbackFlag + x.openerName + "|" + titles());
		e = new OpenWithExtrasEvent();
		e.content = page("Y", "style=\"width:70\"", null);
		e.title = "width:5";
		send(0, e);
		idleFor(1000);
		assertEquals(70, top().frame.width);
		assertTrue(x.released);
		assertEquals("Home,Y@1", titles());
	}

	@Test // style animations end in the page shown; back animates it out, removes it and restores the page below
	public void animations() {
		JsPage h = top();
		assertEquals(2, h.openAnimation);
		send(0, ev(HOME, page("B", "style=\"openanimation:fadein;closeanimation:slidebottom\"", "var n=0;function onShown(){n++}"), 1));
		JsPage b = top();
		assertTrue(b.animating);
		assertEquals("0", js(b, "n"));
		idleFor(1000);
		assertEquals("1", js(b, "n"));
		assertFalse(b.animating);
		assertSame(b, JsPageHolder.currentPage);
		activity.onBackPressed();
		assertFalse(b.released);
		idleFor(1000);
		List<?> anims = shadowOf(b.screenView.getCanvas()).getAnimations();
		assertTrue(anims.get(0) instanceof AlphaAnimation && anims.get(1) instanceof TranslateAnimation);
		assertTrue(b.released);
		assertNull(b.screenView.getParent());
		assertSame(h, JsPageHolder.currentPage);
		assertEquals("Home@0", titles());
		draw();
		assertTrue(h.onScreen);
	}

	@Test // a BackEvent closes the page it names; back on the last page releases the stack and finishes the home activity
	public void back() {
		JsPage h = top(), b = open(page("B", "", null), 1), c = open(page("C", "", null), 1);
		BackEvent e = new BackEvent();
		e.page = b;
		assertTrue(send(0, e));
		assertTrue(b.released);
		assertEquals("Home,C@1", titles());
		assertFalse(send(0, e));
		e.page = c;
		send(0, e);
		idleFor(1000);
		assertTrue(c.released);
		assertEquals("Home@0", titles());
		assertTrue(stack().dispatchEvent(new BackEvent())); // the stack's own back on its last page leaves it ready for a first page
		h = open(page("N", "", null), 1);
		assertEquals("N@0", titles());
		activity.onBackPressed();
		assertTrue(h.released && activity.isFinishing());
		assertNull(window.getCurrentStack());
	}

	@Test // an alert's OK runs its action then its callback; Cancel runs nothing; both reactivate the page; an empty message runs at once
	public void alert() {
		JsPage a = open(page("A", "", "var got=[];function f(x){got.push('f'+x)}function ok(x){got.push('ok'+x)}"), 1);
		stack().showAlert(AlertType.ALERT_ASK, "T", "M", "script:f?1", new JsCallBack(a, "ok", null), null, activity, false);
		PopupDialog d = dialog();
		assertEquals("T|M", d.title + "|" + d.message);
		assertNull(JsPageHolder.currentPage);
		click(d, 0);
		assertSame(a, JsPageHolder.currentPage);
		stack().showAlert(AlertType.ALERT_ASK, "T", "M", "script:f?2", null, null, activity, false);
		d = dialog();
		click(d, 1);
		assertFalse(d.isShowing());
		assertSame(a, JsPageHolder.currentPage);
		assertTrue(stack().showAlert(AlertType.ALERT_INFO, "T", "", "script:f?3", null, null, activity, false));
		assertSame(d, dialog());
		assertEquals("f1,okM,f3", js(a, "got"));
	}

	@Test // the exit prompt asks once; with a main app set its OK ends the client, the main app keeping its AppInfo
	public void exitClient() {
		AppConfig.mainAppId = "m@x";
		openApp("m@x");
		stack().promptExit(activity, "m@x");
		PopupDialog d = dialog();
		stack().promptExit(activity, "m@x");
		assertSame(d, dialog());
		assertEquals("Question|An update is ready. Exit the client now?|script:exit_", d.title + "|" + d.message + "|" + d.okScript);
		click(d, 0);
		assertTrue(window.appStacks.isEmpty() && activity.isFinishing());
		assertNotNull(AppInfoStore.getInstance(activity).getAppInfo("m@x"));
	}

	@Test // exitapp releases the app: player stopped, bitmaps recycled, pages torn down, AppInfo removed, timer cancelled
	public void release() {
		JsPage p = openApp("r@x");
		PageStack t = stack();
		MediaPlayer mp = new MediaPlayer();
		shadowOf(mp).setState(ShadowMediaPlayer.State.STARTED);
		JSAudioPlayerValue.audioplayerholder = new JSAudioPlayerHolder(mp);
		Bitmap bm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		t.bitmapCache.put("b", bm);
		Timer timer = t.refreshTimer = new Timer();
		t.promptExit(activity, "r@x");
		assertEquals("This app has been updated. Close it now?|script:exitapp", dialog().message + "|" + dialog().okScript);
		click(dialog(), 0);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		assertNull(JSAudioPlayerValue.audioplayerholder);
		assertTrue(bm.isRecycled() && t.bitmapCache == null && p.released && t.getPageCount() == 0 && t.canShowExit);
		assertNull(AppInfoStore.getInstance(activity).getAppInfo("r@x"));
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1));
		assertEquals(HOME, stack().appId);
		assertFalse(activity.isFinishing());
	}

	@Test // clear-and-open tears the stack down and shows the shipped welcome page
	public void welcome() {
		PageStack s = stack();
		JsPage h = top(), b = open(page("B", "", null), 1);
		s.clearAndOpenWelcome(activity);
		idleFor(1000);
		assertTrue(h.released && b.released && s.getPageCount() == 0);
		assertEquals("openwelcompage@welmerex/Welcome", window.getNavigationPath());
		assertSame(top(), JsPageHolder.currentPage);
		assertEquals(List.of(stack()), window.getActiveApps());
		s = stack();
		s.clearAndOpenWelcome(activity); // from the welcome app itself, its emptied stack takes the page again
		idleFor(1000);
		assertEquals("openwelcompage@welmerex/Welcome", window.getNavigationPath());
		assertSame(s, stack());
	}

	@Test // navigation tag (a push page's identifier), showCurrentPage, removePageFromStack, page count
	public void misc() {
		JsPage h = top();
		PageLoadEvent e = ev(HOME, page("B", "", null), 1);
		e.pageType = 2;
		send(0, e);
		idleFor(1000);
		JsPage b = top();
		assertEquals(HOME + "/Home", b.pushIdentifier);
		assertEquals(HOME + "/Home/B", stack().getNavigationTag());
		b.hide(false);
		stack().showCurrentPage();
		assertFalse(b.hidden);
		stack().removePageFromStack(h);
		assertEquals("B@0", titles());
	}
}
