package com.welmerex.gaea.client.core.pagestack;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.welmerex.gaea.client.base.GaeaContext;
import com.welmerex.gaea.client.core.engine.BackEvent;
import com.welmerex.gaea.client.core.engine.BaseModule;
import com.welmerex.gaea.client.core.engine.CloseEvent;
import com.welmerex.gaea.client.core.engine.DrawEvent;
import com.welmerex.gaea.client.core.engine.InputEvent;
import com.welmerex.gaea.client.core.engine.KeyEvent;
import com.welmerex.gaea.client.core.engine.MenuEvent;
import com.welmerex.gaea.client.core.engine.MessageEvent;
import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.core.engine.ModuleManager;
import com.welmerex.gaea.client.core.engine.OpenWithExtrasEvent;
import com.welmerex.gaea.client.core.engine.PageEvent;
import com.welmerex.gaea.client.core.engine.PageLoadEvent;
import com.welmerex.gaea.client.core.engine.ResultEvent;
import com.welmerex.gaea.client.core.engine.TimerEvent;
import com.welmerex.gaea.client.core.engine.TouchEvent;
import com.welmerex.gaea.client.core.engine.ViewEvent;
import com.welmerex.gaea.client.core.event.HttpResponseEvent;
import com.welmerex.gaea.client.core.event.PageContentEvent;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.view.PopupMenuView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.model.AlertType;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.PageUtils;
import com.welmerex.gaea.client.view.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/** Module 0: the apps' page stacks, and the engine that puts their pages on screens. */
public class WindowModule extends BaseModule {
	public ArrayList appStacks = new ArrayList();
	public ArrayList viewHolders = new ArrayList();
	/** The screens made for pages that opened over another, by page. */
	public HashMap pageViews = new HashMap();
	public ScreenView screenView, leftScreenView;
	PageStack currentStack;

	@Override
	public short getModuleId() {
		return 0;
	}

	@Override
	public boolean handleEvent(ModuleEvent event, Context context) {
		int id = event.getEventId();
		if (id == 1 || id == 3) {
			return true;
		}
		if (event instanceof PageLoadEvent) {
			return loadPage((PageLoadEvent) event, context);
		}
		if (event instanceof DrawEvent) {
			DrawEvent draw = (DrawEvent) event;
			PageStack stack = draw.page != null && draw.page.pageStack != null ? draw.page.pageStack : currentStack;
			return stack != null && stack.getCurrentPage() != null && stack.renderPage(draw, context) == 0;
		}
		PageStack stack = currentStack;
		if (stack == null) {
			return false;
		}
		switch (id) {
		case OpenWithExtrasEvent.ID:
			return stack.openPageWithExtras((OpenWithExtrasEvent) event, context) == 0;
		case BackEvent.ID:
			boolean done = stack.dispatchEvent((BackEvent) event);
			if (stack.getPageCount() == 0) {
				closeApp(stack.appId);
			}
			return done;
		case KeyEvent.ID:
			return stack.onKeyEvent((KeyEvent) event, context);
		case InputEvent.ID:
			return stack.dispatchEvent((InputEvent) event, context);
		case MessageEvent.ID:
			return stack.dispatchEvent((MessageEvent) event, context);
		case CloseEvent.ID:
			return stack.dispatchCloseEvent((CloseEvent) event);
		case PageEvent.ID:
			return stack.dispatchEvent((PageEvent) event);
		case MenuEvent.ID:
			return stack.dispatchEvent((MenuEvent) event);
		case ResultEvent.ID:
			return stack.dispatchEvent((ResultEvent) event);
		case ViewEvent.ID:
			return stack.dispatchEvent((ViewEvent) event);
		case TouchEvent.ID:
			return stack.dispatchTouchEvent((TouchEvent) event);
		case TimerEvent.ID:
			return timer((TimerEvent) event);
		case PageContentEvent.ID:
		case HttpResponseEvent.ID:
			return stack.dispatchRequest(event);
		default:
			return stack.dispatchOther(event);
		}
	}

	/** Opens the page in its app's stack, made (and current) when there is none; no app id means the current stack. */
	boolean loadPage(PageLoadEvent event, Context context) {
		PageStack stack = event.appId == null || event.appId.length() == 0 ? currentStack : findStack(event.appId);
		if (stack == null) {
			// a stack that clearAndOpenWelcome emptied has nothing left to show
			for (int i = appStacks.size() - 1; i >= 0; i--) {
				if (((PageStack) appStacks.get(i)).getPageCount() == 0) {
					appStacks.remove(i);
				}
			}
			stack = new PageStack(event.appId, false);
			appStacks.add(stack);
			currentStack = stack;
		}
		boolean opened = stack.openPage(event, context) >= 0;
		orderScreens(stack);
		return opened;
	}

	/** Stacks the screens of the stack's pages in its order: a page put below an alwaysOnTop page shows below it. */
	void orderScreens(PageStack stack) {
		for (Object page : stack.pageList) {
			if (((JsPage) page).screenView != null) {
				((JsPage) page).screenView.bringToFront();
			}
		}
	}

	/** A timer with an interval reaches the current stack's page after it, again and again when it repeats. */
	boolean timer(TimerEvent event) {
		if (event.interval <= 0) {
			return currentStack.dispatchEvent(event);
		}
		PageUtils.handler.postDelayed(new TimerRunnable(this, event), event.interval);
		return true;
	}

	PageStack findStack(String appId) {
		for (Object s : appStacks) {
			String id = ((PageStack) s).appId;
			if (appId == null ? id == null : appId.equalsIgnoreCase(id)) {
				return (PageStack) s;
			}
		}
		return null;
	}

	public PageStack getCurrentStack() {
		return currentStack;
	}

	public ArrayList getActiveApps() {
		return appStacks;
	}

	/** The current app's id and the titles of its pages, joined by '/'. */
	public String getNavigationPath() {
		StringBuilder path = new StringBuilder();
		if (currentStack != null) {
			path.append(currentStack.appId);
			for (Object page : currentStack.pageList) {
				path.append('/').append(((JsPage) page).title);
			}
		}
		return path.toString();
	}

	/** Starts an app: its stack becomes current and its home page is loaded. */
	public PageStack openApp(String appId, boolean isHome, Context context) {
		PageStack stack = new PageStack(appId, isHome);
		appStacks.add(stack);
		currentStack = stack;
		PageLoadEvent event = new PageLoadEvent();
		event.appId = stack.appId;
		event.content = FileUtil.readFile(PageUtils.getAppFile(stack.appId, stack.homePage), context);
		event.action = 1;
		ModuleManager.getInstance().sendEvent(0, event, context);
		return stack;
	}

	/** Releases the app's stack, then drops it; the last stack left becomes current. */
	public void closeApp(String appId) {
		PageStack stack = findStack(appId);
		if (stack == null) {
			return;
		}
		stack.release(false);
		appStacks.remove(stack);
		if (currentStack == stack) {
			currentStack = appStacks.isEmpty() ? null : (PageStack) appStacks.get(appStacks.size() - 1);
		}
	}

	/** Releases every app and finishes the client's activities. */
	public void exitClient() {
		for (Object stack : appStacks) {
			((PageStack) stack).release(true);
		}
		appStacks.clear();
		currentStack = null;
		for (Activity activity : new Activity[] { GaeaContext.getTopActivity(), GaeaContext.getHomeActivity() }) {
			if (activity != null) {
				GaeaContext.finishActivity(activity);
			}
		}
	}

	/** Shows the alert on the app's stack, or on the current one; false when it is not shown. */
	public boolean showAlertDialog(AlertType alertType, String title, String message, String action, JsCallBack callback,
			String okScript, Context context, boolean blocking, String appId) {
		PageStack stack = appId == null ? currentStack : findStack(appId);
		if (stack == null) {
			stack = currentStack;
		}
		return stack != null && stack.showAlert(alertType, title, message, action, callback, okScript, context, blocking);
	}

	public void openPage(Context context, JsPage page) {
		show(page, null);
	}

	public void openBaiduMapPage(Context context, JsPage page, MapView map) {
		show(page, context instanceof GMapActivity ? ((GMapActivity) context).screen : null);
	}

	public void openGaodeMapPage(Context context, JsPage page, com.amap.api.maps2d.MapView map) {
		show(page, context instanceof GaodeMapActivity ? ((GaodeMapActivity) context).screen : null);
	}

	/** Shows the page on screen when it is free, else on a screen of its own on top of the top activity's content. */
	void show(JsPage page, ScreenView screen) {
		Activity top = GaeaContext.getTopActivity();
		if (page.screenView != null && page.screenView.page == page) {
			return;
		}
		if (screen == null || screen.occupied) {
			if (top == null) {
				return;
			}
			screen = new ScreenView(top);
			((ViewGroup) top.findViewById(android.R.id.content)).addView(screen,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			pageViews.put(page, screen);
		}
		screen.setPage(page);
		screen.getCanvas().setPage(page);
		screen.getCanvas().setVisibility(View.VISIBLE);
		page.attachScreen(screen);
	}

	/** Clears the page from its screen; a screen made for it goes too. */
	public void detachPage(JsPage page) {
		ScreenView screen = page.screenView;
		if (screen != null && screen.page == page) {
			screen.setPage(null);
			screen.getCanvas().setPage(null);
		}
		closePageView(page);
	}

	/** Removes the screen made for the page. */
	public void closePageView(JsPage page) {
		ScreenView screen = (ScreenView) pageViews.remove(page);
		if (screen != null && screen.getParent() instanceof ViewGroup) {
			((ViewGroup) screen.getParent()).removeView(screen);
		}
	}

	/** Drops what is held for the page: its screen and the menus shown over it. */
	public void releasePage(JsPage page) {
		closePageView(page);
		for (Object holder : viewHolders.toArray()) {
			if (((ViewHolder) holder).view instanceof PopupMenuView && ((PopupMenuView) ((ViewHolder) holder).view).page == page) {
				((ViewHolder) holder).view.dismiss();
			}
		}
	}

	public ScreenView getScreenView() {
		return screenView;
	}

	public void setScreenView(ScreenView screen) {
		screenView = screen;
	}

	public ScreenView getLeftScreenView() {
		return leftScreenView;
	}
}
