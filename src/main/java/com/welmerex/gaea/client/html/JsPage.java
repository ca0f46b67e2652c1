/*
 * Holds one app page: what an html document declares (title, body text, scripts, frame, map
 * activity) and the flags the page stack sets on it. Loading parses the document, strips script
 * text from the body and builds one JScript from all script blocks. Every event method forwards to
 * the script function of the same name through fire, which gives false when there is no script.
 * Pages register with ViewRegistry when made and unregister on destroy. The static
 * JsPageHolder.currentPage follows whichever page was last made active or shown.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;
import android.view.View;

import com.welmerex.gaea.client.common.ParamList;
import com.welmerex.gaea.client.core.engine.BaseModule;
import com.welmerex.gaea.client.core.engine.CloseEvent;
import com.welmerex.gaea.client.core.engine.InputEvent;
import com.welmerex.gaea.client.core.engine.KeyEvent;
import com.welmerex.gaea.client.core.engine.MenuEvent;
import com.welmerex.gaea.client.core.engine.MessageEvent;
import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.core.engine.PageEvent;
import com.welmerex.gaea.client.core.engine.RenderParams;
import com.welmerex.gaea.client.core.engine.ResultEvent;
import com.welmerex.gaea.client.core.engine.TimerEvent;
import com.welmerex.gaea.client.core.engine.TouchEvent;
import com.welmerex.gaea.client.core.engine.ViewEvent;
import com.welmerex.gaea.client.core.pagestack.PageStack;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.JsPageHolder;
import com.welmerex.gaea.client.html.view.PopupMenuView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.xml.XmlDocument;
import com.welmerex.gaea.client.html.xml.XmlNode;
import com.welmerex.gaea.client.model.Bounds;
import com.welmerex.gaea.client.view.ViewRegistry;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * A page of an app: its title, body text and scripts. Event and lifecycle methods call the
 * page's script function of the same name and return its truth (false when it is not defined).
 */
public class JsPage {
	public String appId;
	public String pageName;
	public String pageUrl;
	/**
	 * These text fields start empty rather than null, so callers may read them before a load.
	 */
	public String pageId = "";
	public String title = "";
	public String bodyText = "";
	public String styleText = "";
	public String pushIdentifier = "";
	public String channelId = "";
	public String referrer;
	public String filePreview;
	public String callbackData;
	public String openerName;
	public String openerTag;
	public Class activityClass;
	public View embedView;
	public ParamList params;
	public int cacheMode;
	public BaseModule module;
	public ByteArrayOutputStream postData;
	public Object requestData;
	public Object extras;
	public PageStack pageStack;
	public ScreenView screenView;
	public ScreenView leftScreenView;
	public JsPage headPage;
	public JsPage mainPage;
	public JsPage sidePage;
	/**
	 * load treats any negative part of the frame as unset and fills it; applyStyle can set each
	 * part explicitly.
	 */
	public Bounds frame = new Bounds();
	/** Darkness of the mask over a covered page, 0 to 1. */
	public float maskAlpha = 0.5f;
	public float savedMaskAlpha = 0.5f;
	/**
	 * These -1 values mean not set.
	 */
	public int pageType = -1;
	public int openAnimation = -1;
	public int closeAnimation = -1;
	public int callbackId;
	public int callbackFlag;
	/** 0 until the page is drawn. */
	public int drawState;
	/** Whether a popup over this page darkens it. */
	public boolean showMask = true, isPopup, alwaysOnTop, coveredByPopup, menuShown, onScreen, cancelable = true,
			keepHistory = true, animating, standalone, hasCallback, released, hidden, locked, touchInside;
	/**
	 * Null when the document has no script element; fire then returns false for every event.
	 */
	JScript script;

	public JsPage(String appId, String pageName, String pageUrl) {
		this.appId = appId;
		this.pageName = pageName;
		this.pageUrl = pageUrl;
		// Registration happens for every page built, including failed group parts; destroy is what
		// undoes it.
		ViewRegistry.getInstance().register(this);
	}

	public JScript getScript() {
		return script;
	}

	public boolean loadContent(String content, boolean reload, Context context, int width, int height) {
		XmlDocument doc = new XmlDocument(null);
		// A parse failure returns false before load runs, so the page's fields are left as they
		// were.
		return doc.parse(content) && load(doc, reload, context, width, height);
	}

	/** Reads an html root: title, body text, scripts, alwaysOnTop; an unset frame becomes width x height, centred. */
	public boolean load(XmlDocument doc, boolean reload, Context context, int width, int height) {
		XmlNode root = doc.getRoot();
		if (root == null || !"html".equalsIgnoreCase(root.getName())) {
			return false;
		}
		XmlNode head = root.getChild("head");
		XmlNode titleNode = head == null ? null : head.getChild("title");
		// A missing head or title leaves the title empty, not null.
		title = titleNode == null ? "" : titleNode.getText();
		XmlNode body = root.getChild("body");
		bodyText = body == null ? "" : body.getText();
		ArrayList<String> scripts = new ArrayList<String>();
		collectScripts(root, scripts);
		for (String text : scripts) {
			// Example: body text "Hi<js>" with a script whose text is "<js>" becomes "Hi". Each
			// occurrence is removed wherever it appears in the body.
			bodyText = bodyText.replace(text, "");
		}
		// All script blocks become one script, in document order, one per line, so later blocks
		// can use names defined earlier.
		script = scripts.isEmpty() ? null : new JScript(this, String.join("\n", scripts));
		alwaysOnTop = root.getAttributes().getBoolean(776, false);
		// a page that holds a map shows in a map activity: Baidu's for type="baidu", else the 2D map
		XmlNode map = body == null ? null : find(body, "map");
		if (map != null) {
			// Only the first map node found decides the activity; without one, activityClass keeps
			// its previous value.
			activityClass = "baidu".equalsIgnoreCase(map.getAttributes().getString("type", "")) ? GMapActivity.class : GaodeMapActivity.class;
		}
		// Width and height are filled before x and y because centring uses them. Example: width
		// 720, height 1280, frame width 600 and the rest unset give height 1280, x (720-600)/2 =
		// 60 and y 0.
		if (frame.width < 0) {
			frame.width = width;
		}
		if (frame.height < 0) {
			frame.height = height;
		}
		if (frame.x < 0) {
			frame.x = (width - frame.width) / 2;
		}
		if (frame.y < 0) {
			frame.y = (height - frame.height) / 2;
		}
		return true;
	}

	/**
	 * Collects script text depth first; a script node's own children are not searched.
	 */
	static void collectScripts(XmlNode node, ArrayList<String> scripts) {
		for (int i = 0; i < node.getChildCount(); i++) {
			XmlNode child = node.getChild(i);
			if ("script".equalsIgnoreCase(child.getName())) {
				scripts.add(child.getText());
			} else {
				collectScripts(child, scripts);
			}
		}
	}

	/**
	 * Depth first, in document order, returning the first match; the starting node itself is never
	 * compared.
	 */
	static XmlNode find(XmlNode node, String name) {
		for (int i = 0; i < node.getChildCount(); i++) {
			XmlNode child = node.getChild(i);
			XmlNode found = name.equalsIgnoreCase(child.getName()) ? child : find(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Style text is "key:value" pairs split on ';'. */
	public void applyStyle() {
		// Example: "left:10px; top:20" sets x to 10 and y to 20. A pair without exactly one colon,
		// such as "a:b:c" or an empty piece, is skipped.
		for (String pair : styleText.split(";")) {
			String[] kv = pair.split(":");
			if (kv.length == 2) {
				style(kv[0].trim().toLowerCase(), kv[1].trim());
			}
		}
	}

	protected void style(String key, String value) {
		float n;
		try {
			// Only "px" is stripped; a value that still is not a number is skipped without error,
			// and so is an unknown key.
			n = Float.parseFloat(value.replace("px", ""));
		} catch (NumberFormatException e) {
			return;
		}
		switch (key) {
		// Casting truncates toward zero: "12.7px" gives 12.
		case "left": frame.x = (int) n; break;
		case "top": frame.y = (int) n; break;
		case "width": frame.width = (int) n; break;
		case "height": frame.height = (int) n; break;
		case "maskalpha": maskAlpha = n; break;
		}
	}

	public void draw(GaeaCanvas g, Bounds b, Context context, RenderParams params) {
		// A popup draws in its own frame and ignores the given bounds; pageStack must be set
		// first, as GroupPage.drawPart does for its parts.
		pageStack.pageRenderer.render(g.getCanvas(), this, isPopup ? frame : b, pageStack.theme);
		drawState = 1;
	}

	public void attachScreen(ScreenView screen) {
		screenView = screen;
	}

	public void attachLeftScreen(ScreenView screen) {
		leftScreenView = screen;
	}

	public void setTopMost(boolean topMost) {
		alwaysOnTop = topMost;
	}

	public boolean isBusy() {
		return animating;
	}

	public void setActive(boolean active) {
		if (active) {
			// currentPage is static and shared by all pages; deactivating clears it only when it
			// still points at this page.
			JsPageHolder.currentPage = this;
		} else if (JsPageHolder.currentPage == this) {
			JsPageHolder.currentPage = null;
		}
	}

	public void suspend() {
		setActive(false);
	}

	public void restore() {
		setActive(true);
	}

	public void show() {
		hidden = false;
		if (screenView != null) {
			// The canvas is only invalidated when a screen is attached; otherwise the page is just
			// unhidden.
			screenView.getCanvas().invalidate();
		}
	}

	public void hide(boolean animate) {
		hidden = true;
		// Hiding also clears onScreen, but show does not set it back.
		onScreen = false;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isVisible() {
		return !hidden;
	}

	/** Drops an embedded view from the screen. */
	public void releaseControls() {
		if (embedView != null && embedView.getParent() instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) embedView.getParent()).removeView(embedView);
		}
		// The reference is cleared even when the view had no parent to be removed from.
		embedView = null;
	}

	public void destroy() {
		// The released flag set here makes the stack's teardown runnables skip pages already
		// destroyed.
		released = true;
		setActive(false);
		ViewRegistry.getInstance().unregister(this);
	}

	boolean fire(String name, Object arg) {
		// A script function that is missing, or that returns false, gives false; the caller then
		// treats the event as not handled.
		return script != null && script.callTruth(name, arg);
	}

	public void triggerEvent(int type, boolean bubble) {
		fire("triggerEvent", type);
	}

	public void onOpened() {
		fire("onOpened", this);
	}

	public void onShown() {
		// currentPage is set before the script runs, so the script sees this page as current.
		JsPageHolder.currentPage = this;
		fire("onShown", this);
	}

	/** A page as the receiver of a module's reply. */
	public boolean handleEvent(ModuleEvent event, Context context) {
		// PageEvents go to onPageEvent; every other event goes to the script's onModuleEvent.
		return event instanceof PageEvent ? onPageEvent((PageEvent) event) : onModuleEvent(event);
	}

	public boolean onKeyEvent(KeyEvent event) {
		return fire("onKeyEvent", event);
	}

	public boolean onInputEvent(InputEvent event, Context context) {
		return fire("onInputEvent", event);
	}

	public boolean onCloseEvent(CloseEvent event) {
		return fire("onCloseEvent", event);
	}

	public boolean onPageEvent(PageEvent event) {
		return fire("onPageEvent", event);
	}

	/** A menu event the script does not take opens the page's menu. */
	public boolean onMenuEvent(MenuEvent event) {
		// Handled when the script returns true; while menuShown is set no second menu is made.
		if (fire("onMenuEvent", event) || menuShown) {
			return true;
		}
		// A new PopupMenuView is made for this page, and the event counts as handled.
		new PopupMenuView(this);
		return true;
	}

	public boolean onTimerEvent(TimerEvent event) {
		return fire("onTimerEvent", event);
	}

	public boolean onResultEvent(ResultEvent event) {
		return fire("onResultEvent", event);
	}

	public boolean onViewEvent(ViewEvent event) {
		return fire("onViewEvent", event);
	}

	public boolean onTouchEvent(TouchEvent event) {
		return fire("onTouchEvent", event);
	}

	public boolean onMessageEvent(MessageEvent event, Context context) {
		return fire("onMessageEvent", event);
	}

	public boolean onModuleEvent(ModuleEvent event) {
		return fire("onModuleEvent", event);
	}

	public boolean onOtherEvent(ModuleEvent event) {
		return fire("onOtherEvent", event);
	}
}
