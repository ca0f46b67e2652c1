/*
 * PageStack keeps one app's pages in an ordered list, with an index for the page that receives
 * input, and sends engine events to that page. openPage parses page XML and builds a GroupPage, a
 * PopupPage or a plain JsPage; an alert-type document is shown as a dialog and never joins the
 * list. The new page either starts an empty stack or is placed by the event's action code through
 * navigateStack, and a posted OpenPageRunnable carries on later on the handler. Closing goes
 * through dispatchEvent(BackEvent) and animateOut, which plays a close animation or calls
 * removePage directly; removePage then redraws the page that is uncovered. Every method that reads
 * pageList at currentIndex needs currentIndex to be -1 or a valid index.
 */
package com.welmerex.gaea.client.core.pagestack;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaContext;
import com.welmerex.gaea.client.util.CommonUtil;
import com.welmerex.gaea.client.core.engine.AskDialogEvent;
import com.welmerex.gaea.client.core.engine.BackEvent;
import com.welmerex.gaea.client.core.engine.CloseAnimation;
import com.welmerex.gaea.client.core.engine.CloseEvent;
import com.welmerex.gaea.client.core.engine.DrawEvent;
import com.welmerex.gaea.client.core.engine.InputEvent;
import com.welmerex.gaea.client.core.engine.KeyEvent;
import com.welmerex.gaea.client.core.engine.MenuEvent;
import com.welmerex.gaea.client.core.engine.MessageEvent;
import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.core.engine.ModuleManager;
import com.welmerex.gaea.client.core.engine.OpenAnimation;
import com.welmerex.gaea.client.core.engine.OpenPageEvent;
import com.welmerex.gaea.client.core.engine.OpenWithExtrasEvent;
import com.welmerex.gaea.client.core.engine.PageEvent;
import com.welmerex.gaea.client.core.engine.PageLoadEvent;
import com.welmerex.gaea.client.core.engine.RenderParams;
import com.welmerex.gaea.client.core.engine.RenderRequest;
import com.welmerex.gaea.client.core.engine.ResultEvent;
import com.welmerex.gaea.client.core.engine.TimerEvent;
import com.welmerex.gaea.client.core.engine.TouchEvent;
import com.welmerex.gaea.client.core.engine.ViewEvent;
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
import com.welmerex.gaea.client.html.view.PageHost;
import com.welmerex.gaea.client.html.view.PopupMenuView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.ViewItem;
import com.welmerex.gaea.client.html.xml.ScriptAction;
import com.welmerex.gaea.client.html.xml.XmlDocument;
import com.welmerex.gaea.client.html.xml.XmlNode;
import com.welmerex.gaea.client.model.AlertType;
import com.welmerex.gaea.client.model.AppConfig;
import com.welmerex.gaea.client.model.Bounds;
import com.welmerex.gaea.client.model.ConfigInfo;
import com.welmerex.gaea.client.model.ModeConstants;
import com.welmerex.gaea.client.model.ResourceUtil;
import com.welmerex.gaea.client.model.ThemeInfo;
import com.welmerex.gaea.client.model.app.AppInfo;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.PageUtils;
import com.welmerex.gaea.client.view.PageRenderer;
import com.welmerex.gaea.client.view.ThemeManager;
import com.welmerex.gaea.client.view.ViewHolder;
import com.welmerex.gaea.client.view.canvas.CanvasState;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;
import com.welmerex.xloc.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * Not thread-confined by any lock; several steps are handed to PageUtils' handler, so the list and
 * index may change between a call and its posted runnable.
 */
public class PageStack {
	
	
	/**
	 * The constructor sets this to true, and loadConfig may then replace it with the config value.
	 */
	public boolean showTitle = false;
	
	/**
	 * Taken from the app config, but forced to ModeConstants.HOME_MODE for the home app and for
	 * the download app id; getMode returns it.
	 */
	public int defaultMode;
	
	/**
	 * Raw list of JsPage objects, bottom page at index 0; entries are cast to JsPage wherever they
	 * are read.
	 */
	public ArrayList pageList;
	/**
	 * -1 means no page is open. Otherwise it is the page that input and dispatch methods go to; it
	 * is not always the last entry, because a page kept always-on-top can sit above it.
	 */
	public int currentIndex;
	/**
	 * Set by navigateStack to the index of the page it deactivates. When a popup is on top this is
	 * the page under the popup. It is then compared with the replace target so the same page is
	 * not deactivated twice.
	 */
	public int pendingIndex;
	public String defaultTitle;
	public String themeId;
	
	public HashMap pageExtras;
	public HashMap pageStates;
	
	public AppInfo appInfo;
	
	public String appId;
	public String appName;
	public boolean isDownloadMode;
	public ThemeInfo theme;
	public PageRenderer pageRenderer;
	public String homePage;
	public boolean keepAlive = false;

	/**
	 * Values are recycled as Bitmaps by release, which afterwards sets the field to null.
	 */
	public HashMap bitmapCache = new HashMap();
	/**
	 * Cleared to null by showPageWithTransition just before it starts a page activity.
	 */
	public static Activity currentActivity=null;

	/**
	 * Cancelled and cleared by release.
	 */
	public Timer refreshTimer;
	public PageHost currentScreen=null;
	/**
	 * promptExit sets this to false so only one exit prompt appears; release sets it back to true.
	 */
	public boolean canShowExit;

	private boolean homeApp;
	
	/**
	 * The page that navigateStack or the alert path is taking out of the list. It is set just
	 * before ClosedPageRunnable or ReplacedPageRunnable is posted with this stack.
	 */
	JsPage pendingPage = null;
	/**
	 * Set by dispatchRequest when the top page handled a module event, so the next key event
	 * outside a popup is not turned into a BackEvent. Touch and key handling clear it.
	 */
	boolean skipNextBack = false;
	
	/**
	 * Order matters here: appId must be final before loadConfig reads it, the home overrides must
	 * come after loadConfig so they beat the config values, and initTheme must run last because it
	 * reads isDownloadMode and themeId.
	 */
	public PageStack(String appId,boolean isHome) {
		this.currentScreen = null;
		this.homeApp = isHome;
		
		// Defaults that loadConfig may overwrite when a config file is found.
		this.showTitle = true;
		this.canShowExit = true;
		this.currentIndex = -1;
		this.pendingIndex = -1;
		this.defaultTitle= "";
		this.themeId = "";
		this.pageList = new ArrayList(0);
		
		this.appId = appId;
		// The home app ignores the id it is given and always uses the fixed home id, so its config
		// and app info are looked up under that id.
		if (isHome) {
			this.appId = "home_exmobi@welmerex";
		}
		this.isDownloadMode = false;
		this.appName="";
		this.homePage = "";
		loadConfig(GaeaContext.getContext());
		// Applied after loadConfig so a config downloadMode of false cannot switch the home app
		// out of download mode.
		if(isHome){
			this.isDownloadMode = true;
			defaultMode = ModeConstants.HOME_MODE;
		}
		
		if(this.appId.equalsIgnoreCase("download_exmobi@welmerex")){
			defaultMode = ModeConstants.HOME_MODE;
			this.isDownloadMode = true;
		}
		this.pageExtras = new HashMap();
		this.pageStates = new HashMap();
		pageRenderer = new PageRenderer();
		
		// Every non-empty id except the home id gets an app info record. The record is fetched,
		// created once if missing, fetched again, and its database is opened under the file name
		// appId plus ".db3".
		if (this.appId != null && this.appId.length() > 0
				&& !this.appId.equalsIgnoreCase("home_exmobi@welmerex")) {
			AppInfoStore store = AppInfoStore.getInstance(GaeaContext.getContext());
			this.appInfo = store.getAppInfo(appId);
			if (this.appInfo == null) {
				store.createAppInfo(appId);
				this.appInfo = store.getAppInfo(appId);
			}
			if(this.appInfo!=null){
				this.appInfo.openDatabase(appId + ".db3", true ,
						"","", appId);
			}
		}
		
		initTheme();
	}
	
	/**
	 * Picks the engine call by the type of the top activity. GaeaAndroid opens the page only when
	 * the page has no activityClass of its own, each map activity type uses its own open method
	 * with a null third argument, and any other activity opens nothing.
	 */
	private void openInActivity(Context context, JsPage page){

		Activity activity = GaeaContext.getTopActivity();
		if((activity instanceof GaeaAndroid) && page.activityClass == null ){
			GaeaContext.getEngine().openPage(context, page);
		}
		//地图page
		else if(activity instanceof GMapActivity ){
			GaeaContext.getEngine().openBaiduMapPage(context, page, null);
		}
		
		//GaoDeMap
		else if(activity instanceof GaodeMapActivity ){
			GaeaContext.getEngine().openGaodeMapPage(context, page, null);
		}

	}
	
	/**
	 * The mask is a grey of 0x40 per channel, with alpha equal to 255 times maskAlpha, truncated.
	 * For example, maskAlpha 0.5 gives alpha 127 painted over the whole canvas.
	 */
	private void drawTransparentMask(DrawEvent drawEvent,JsPage page,Context context,int currentIndex){

		//画透明mask	
		if (page.showMask ) {
	       int mask = Color.argb((int)(255.0 * page.maskAlpha), 0x40, 0x40, 0x40);
	       drawEvent.graphics.getCanvas().drawColor(mask);
		}
	}
	
	/**
	 * In going-back mode it only acts for action 0 with a current page: that page is deactivated,
	 * its controls released and it is removed, and currentIndex steps back to no lower than 0, so
	 * index 2 becomes 1. In forward mode it places newPage by action: 0 replaces, 1 pushes, 2
	 * replaces the page below, 3 appends.
	 */
	private void navigateStack(PageLoadEvent event, Context context, JsPage newPage,boolean isGoingBack){
		int oldIdx = -1;
		pendingPage = null;
		if(isGoingBack){
			
			if (event.action == 0 && currentIndex >= 0) 
			{
				pendingPage = (JsPage)pageList.get(currentIndex);
				pendingPage.setActive(false);
				PageUtils.handler.post(new ClosedPageRunnable(this));
				if (pendingPage != null) 
				{
					pendingPage.releaseControls();
				}
				pageList.remove(currentIndex);
				currentIndex = currentIndex<1?0:(currentIndex-1);	    
			}
			
		}else{
			
			pendingIndex = -1;
			
			// The current page is deactivated before placing the new one. When it is hidden at
			// once (replace) rather than posted, the replaced page goes out of view straight away.
			JsPage curPage = (JsPage)pageList.get(currentIndex);
			
			if (curPage != null) {
				
				pendingIndex = currentIndex;
				// With a popup on top, the page under it becomes the page to deactivate, and
				// oldIdx = 1 records that case for the target below.
				if(curPage instanceof PopupPage && currentIndex>0){
					pendingIndex = currentIndex-1;
					curPage = (JsPage)pageList.get(pendingIndex);
					oldIdx = 1;
				}
				
				curPage.setActive(false);
				// A replace hides the old page right away; other actions post CurrentPageRunnable
				// with the page instead.
				if (event.action == 0) {
					curPage.hide(false);
				}
				else {                         
					PageUtils.getHandler().post(new CurrentPageRunnable(this, curPage));
				}
			}               
			
			int pageIdx = currentIndex;
			switch(event.action)
			{
				// Only the push case moves currentIndex here; for actions 0, 2 and 3 the caller's
				// currentIndex is left as it was.
				case 0: //:replace action
				{
					pageIdx = currentIndex;
					break;
				}
				case 1: //push action
				{
					++pageIdx;
					++currentIndex;
					break;
				}
				case 2: //pop action
				{
					pageIdx = currentIndex<1?0:(currentIndex-1);
					break;
				}
				case 3: //add page at last
				{
					pageIdx = pageList.size();
					break;
				}
			}
			// when a popup was on top, the page below it is the one replaced
			int targetIdx = pageIdx;
			// Worked case: the list is [A, P] with P a popup, currentIndex is 1 and action is 0.
			// Then pendingIndex is 0 and pageIdx is 1, so targetIdx is 0; A is released and the
			// list becomes [N, P] with the popup still on top.
			if(oldIdx!=-1 &&pageIdx>0)
			{
				targetIdx = pageIdx-1;
			}
			
			// The old top page is read before inserting, so an always-on-top page can be kept
			// above a new ordinary page.
			int oldTop = pageList.size() - 1;
			JsPage topPage = null;
			if (oldTop >= 0) {
				topPage = (JsPage)pageList.get(oldTop);
			}
			if(pageIdx>=pageList.size())
			{
				// For example, [A, T] with T always on top and a new page N gives [A, N, T], and N
				// has its top-most flag cleared.
				if(!newPage.alwaysOnTop && (topPage != null) && topPage.alwaysOnTop)
				{
					newPage.setTopMost(false);
					pageList.add(oldTop,newPage);
				}
				else
				{
					pageList.add(newPage);
				}
			}
			else
			{
				if(pageIdx>=0&&pageIdx<pageList.size())
				{
					pendingPage = (JsPage)pageList.get(targetIdx);
					// The replaced page is deactivated and ReplacedPageRunnable posted only when
					// it is not the page already deactivated above; for a push onto [A] (index 0
					// to 1, appended), this branch is not reached.
					if(pendingIndex!=targetIdx)
					{
						pendingPage.setActive(false);
						PageUtils.handler.post(new ReplacedPageRunnable(this));
					}
					pendingPage.releaseControls();
				}
				pageList.set(targetIdx,newPage);
			}
		}
		
	}
	
	/**
	 * Reads attribute 238 as a ";"-separated list of "key:value" pairs. An entry without exactly
	 * one ":" is skipped, keys are trimmed and matched without regard to case, and a later
	 * duplicate wins. For example, "openanimation: x; closeanimation: y" sets both values, after
	 * PageUtils parses them. A parse result of -1 leaves the page's existing animation in place.
	 */
	private void applyAnimations(XmlNode documentElement, JsPage newPage){
		String propValue = documentElement.getAttributes().getString(238, "");
		String[] stringArray = propValue.split(";");
		int openAni = -1;
		int closeAni = -1;
		for(int i=0; i<stringArray.length; i++ ){
			String[] elements = stringArray[i].split(":");
			if(elements.length != 2){
				continue;
			}
			String key = elements[0];
			String value = elements[1];
		
			key = key.trim();
			value = value.trim();
			if(key.equalsIgnoreCase("openanimation") ){
				openAni = PageUtils.parseOpenAnimation(value);
			}
			else if(key.equalsIgnoreCase("closeanimation") ){
				closeAni = PageUtils.parseCloseAnimation(value);
			}
		}
		if(openAni != -1 ){
			newPage.openAnimation = openAni;
		}
		if(closeAni != -1 ){
			newPage.closeAnimation = closeAni;
		}
	}
	
	/**
	 * With fromCloseEvent, the page is removed from pageList here; popups are only removed, while
	 * other pages are first hidden, released and destroyed. Without it, the page is torn down but
	 * left in the list for the caller to remove, and isOpenTrans is recomputed from the page.
	 */
	final void removePage(JsPage pagetoRemove, int oldPageCount, boolean isOpenTrans,boolean fromCloseEvent, int pageIndex) {
	  	
	  	JsPage topPage = null;
	  	JsPage prevTopPage = null;
	  	if (fromCloseEvent)  
	  	{
	  		if (!(pagetoRemove instanceof PopupPage)) {
				pagetoRemove.hide(false);
				pagetoRemove.releaseControls();
				pagetoRemove.destroy();
			}
	  		pageList.remove(pagetoRemove);
	  	}
	  	else{
			if(pagetoRemove!=null){
				isOpenTrans = PageUtils.hasTransition(pagetoRemove);		  
				pagetoRemove.hide(false);
				pagetoRemove.releaseControls();
				pagetoRemove.destroy();
			}
	  	}
	  	// Chooses the page to uncover. Example with fromCloseEvent: [A,B,C] closing C at pageIndex
	  	// 2 leaves [A,B]; size 2 <= 2, so the last page B is chosen. Without it the list is still
	  	// [A,B,C]; size 3 > 2 gives index 1, also B. pageIndex 0 with a non-empty list chooses
	  	// nothing.
	  	if(pageList.size()>pageIndex&&pageIndex>0){
		  	topPage = (JsPage)pageList.get(pageIndex-1);
	  		if(topPage!=null&& isOpenTrans)
		  	{
		  		// triggerEvent(2, false) is sent only when the closed page had a transition.
		  		topPage.triggerEvent(2, false);
		  	}
	  		if(topPage!=null)
		  	{
		  		topPage.restore();
		  		topPage.show();
		  	}
	  	}else if(pageList.size() <= pageIndex && pageList.size()>=1){
		  	topPage = (JsPage)pageList.get(pageList.size()-1);
	  		if(topPage!=null&& isOpenTrans)
		  	{
		  		topPage.triggerEvent(2, false);
		  	}
	  		if(topPage!=null)
		  	{
		  		topPage.restore();
		  		topPage.show();
		  	}
	  	}
		
	  	if(topPage != null){
			CanvasState canvasState = new CanvasState();
			
			canvasState.offsetX = 0;
			canvasState.offsetY = 0;
			
			// Undoes drawPrevPageSnapshot: the page is no longer covered and its own mask alpha is
			// restored before a full redraw with zero offsets and no region.
			topPage.coveredByPopup = false;
			topPage.maskAlpha = topPage.savedMaskAlpha;
			RenderRequest request = new RenderRequest();
			request.state = canvasState;
			request.page = topPage;
			request.region = null;
			
			topPage.screenView.getCanvas().requestDraw(request);
	  	}
	  	
	  	
	  	// The page under the uncovered one is also redrawn: the second from top, or the third when
	  	// the uncovered page is itself second from top, as it is when an always-on-top page is
	  	// last.
	  	if (pageList.size() - 2 >= 0)
	  	{
	  		prevTopPage = (JsPage) pageList.get(pageList.size() - 2);
  		  
	  		if(prevTopPage != null &&
	  		   topPage == prevTopPage &&
	  		   pageList.size() - 3 >= 0)
	  		{
	  			prevTopPage = (JsPage) pageList.get(pageList.size() - 3);
	  		}
	  		if(prevTopPage != null){
				RenderRequest request = new RenderRequest();
				
				request.page = prevTopPage;
				prevTopPage.screenView.getCanvas().requestDraw(request);
	  		}
	  	}  		
	  	
	  	// The engine always detaches the page, but the page view is only closed when the page was
	  	// not shown in an activity of its own.
	  	GaeaContext.getEngine().detachPage(pagetoRemove);
	  	if(pagetoRemove.activityClass==null)
	  	{
	  		GaeaContext.getEngine().closePageView(pagetoRemove);
	  	}
  }
	
	/**
	 * True only when open animations are on in the config, the page has an open animation other
	 * than NONE, it is not the welcome app used by clearAndOpenWelcome, a default open animation
	 * is configured, no menu is shown, it has no own activity or embedded view, and it is visible
	 * with a screen view.
	 */
	private boolean shouldAnimateOpen(JsPage page){
		
		return (AppConfig.getConfig().showOpenAnimation &&
				page.openAnimation != OpenAnimation.NONE.value &&  
				!(page.appId != null  && page.appId.equalsIgnoreCase("openwelcompage@welmerex")) &&
				AppConfig.getConfig().openAnimation != null &&
				!page.menuShown && 
				page.activityClass == null && 
				page.embedView == null &&
				page.isVisible() &&
				page.screenView != null);
	}
	
	/**
	 * Marks the page under the opening one as covered, saves its mask alpha and gives it the new
	 * page's alpha, so renderPage paints the mask over it. For a page without a transition this
	 * happens whenever there is a page below, but the redraw only happens if that lower page has a
	 * transition; for a page with one it happens only for popups.
	 */
	private void drawPrevPageSnapshot(JsPage page){
		if (!PageUtils.hasTransition(page)) {
			if (currentIndex >= 1) {
				CanvasState canvasState = new CanvasState();
				
				canvasState.offsetX = 0;
				canvasState.offsetY = 0;
				
				JsPage prevPage = (JsPage)pageList.get(currentIndex - 1);
				prevPage.coveredByPopup = true;
				prevPage.savedMaskAlpha = prevPage.maskAlpha;
				prevPage.maskAlpha = page.maskAlpha;
				
				RenderRequest request = new RenderRequest();
				request.state = canvasState;
				request.page = prevPage;
				request.region = null;
				if (PageUtils.hasTransition(prevPage)) 
				{
					prevPage.screenView.getCanvas().requestDraw(request);
				}
			}
		} 
		else {
			if (page.isPopup && currentIndex >= 1) {
				
				CanvasState canvasState = new CanvasState();
				
				canvasState.offsetX = 0;
				canvasState.offsetY = 0;
				
				JsPage prevPage = (JsPage)pageList.get(currentIndex - 1);
				
				prevPage.coveredByPopup = true;
				prevPage.savedMaskAlpha = prevPage.maskAlpha;
				prevPage.maskAlpha = page.maskAlpha;
				
				RenderRequest request = new RenderRequest();
				
				request.state = canvasState;
				request.page = prevPage;
				request.region = null;
				
				prevPage.screenView.getCanvas().requestDraw(request);
			}
		}
	}
	
	/**
	 * Download mode takes the download theme and other apps take the app theme; the chosen theme
	 * is then applied with this app's id, its themeId and the runtime style.
	 */
	private void initTheme(){
		ThemeManager themeManager = ThemeManager.getInstance();
		if(this.isDownloadMode) {
			theme = themeManager.getDownloadTheme();
		}
		else{
			theme = themeManager.getAppTheme();
		}
		ThemeManager.getInstance().applyTheme(this.appId, this.themeId, this.theme, AppConfig.getRuntime().getThemeStyle());
		
	}
	
	/**
	 * Returns -1 when currentIndex is negative or not below the page count, and 0 otherwise.
	 * drawEvent.page, when set, is drawn instead of the current page.
	 */
	public int renderPage(DrawEvent drawEvent, Context context)
	{	
		if(currentIndex<0&&pageList.size()>0 || !(currentIndex>=0&&currentIndex<pageList.size()))
		{
			return -1;
		}
		
		JsPage mPage = (JsPage)pageList.get(currentIndex);
		
		if(drawEvent.page!=null)
		{
			mPage=drawEvent.page;
		}
		
		if(mPage==null)
		{
			return 0;
		}

		RenderParams renderParams = new RenderParams();
		renderParams.left = drawEvent.viewport.left;
		renderParams.drawMode = drawEvent.drawMode;
		renderParams.top = drawEvent.viewport.top;
		renderParams.repaint = false;
		renderParams.drawFlags = drawEvent.drawFlags;
		renderParams.layer = drawEvent.layer;
		renderParams.level = drawEvent.level; 
		
		
		// onScreen is set only when the page drawn is the current one, not a page passed in
		// through drawEvent.page.
		if(this.getCurrentPage() == mPage){
			mPage.onScreen = true;
		}
		if (mPage.isPopup){
			mPage.draw(drawEvent.graphics, new Bounds(drawEvent.x, drawEvent.y, drawEvent.width, drawEvent.height), context, renderParams);
		}else{
			
			mPage.draw(drawEvent.graphics, new Bounds(drawEvent.x, drawEvent.y, drawEvent.width, drawEvent.height), context, renderParams);
			
			// The grey mask is painted only over a non-popup page that drawPrevPageSnapshot marked
			// as covered, and never in draw mode 1.
			if (mPage.coveredByPopup) {
				
				if (drawEvent.drawMode != 1) {
					drawTransparentMask(drawEvent, mPage, context, currentIndex);
				}
			}
		}
		
			
		return 0;
	}
	
	/**
	 * Returns -1 when parsing or loading fails, -1000 when an alert page fails to load, 1 when a
	 * group page is sent on as an external URL request, and 0 otherwise. On success the page is in
	 * pageList before OpenPageRunnable is posted.
	 */
	public int openPage(PageLoadEvent event, Context context)
	{
		Logger.debug("---------------------------------------------------------");
		
		// A reset prepares the event's app before anything is parsed.
		if (event.resetApp) {
			PageUtils.prepareApp(event.appId, context);
		}
		
		int fullWidth = AppConfig.getRuntime().getScreenWidth();
		int fullHeight = AppConfig.getRuntime().getScreenHeight();
		
		JsPage newPage = null;
		 	
		XmlNode documentElement;
		// parse page
		XmlDocument pageDoc = new XmlDocument(null);
		if (!pageDoc.parse(event.content)) {
			PageUtils.showAlert(AlertType.ALERT_INFO,
								ResourceUtil.getString("exmobi_res_msg_tip",context),
								ResourceUtil.getString("exmobi_add_xml_error",context),
								"", null, 0, context);
			return -1;
		}
		documentElement = pageDoc.getRoot();
		
		if (null == documentElement)
		{
			return -1;
		}
		String rootTag = documentElement.getName();
		// The root tag is compared without regard to case; "htmlgroup" selects the group page
		// path.
		if(null != rootTag && rootTag.equalsIgnoreCase("htmlgroup")){

			if(event.groupTarget == null || event.groupTarget.length() <= 0){
				//根元素名为htmlgroup的时候，查找main元素,并查看其url属性是否为外链地址
				for(int i=0; i<documentElement.getChildCount(); i++){
					XmlNode element = documentElement.getChild(i);
					
					String tagName = element.getName();
					if(tagName.equalsIgnoreCase("main")){
						// Any url beginning with "http", https included, turns the load into an
						// OpenPageEvent of type 6 sent to module 1, and no page is created.
						String url = element.getAttributes().getString(253, "");
						if(url.startsWith("http") || url.startsWith("https")) {
							OpenPageEvent openPageEvent = new OpenPageEvent(event.appId, 6);
							openPageEvent.showLoading = false;
							openPageEvent.requestType = 0;
							
							openPageEvent.appId = event.appId;
							openPageEvent.pageUrl = event.pageUrl;
							openPageEvent.fromGroup = true;
							openPageEvent.content = event.content;
							openPageEvent.action = event.action;
							
							openPageEvent.params.put("url", url);							
							openPageEvent.params.put("appid", openPageEvent.appId);
							
							if((openPageEvent.page != null) && (openPageEvent.page.pushIdentifier.length() > 0) ){
								openPageEvent.params.put("pushidentifier", openPageEvent.page.pushIdentifier);
							}
							if((openPageEvent.page != null) && (openPageEvent.page.channelId.length() > 0) ){
								openPageEvent.params.put("channelid", openPageEvent.page.channelId);
							}
							
							ModuleManager.getInstance().sendEvent(1, openPageEvent, context);
							return 1;
						}
					}
				}
			}
			
			// The group page receives the group target, and the event's fields are copied over
			// when set.
			newPage = new GroupPage(context, event.appId, event.pageName, event.pageUrl, event.groupTarget);
			if(event.params != null){
				newPage.params = event.params;
			}
		
			newPage.cacheMode = event.cacheMode;
			if(event.module != null){
				newPage.module = event.module;
			}
			
			if(event.postData != null){
				// writeTo copies the event's bytes into a new stream, so the page does not share
				// the event's buffer. A write failure is only printed, and the page keeps whatever
				// was copied.
				newPage.postData = new ByteArrayOutputStream();
				try {
					event.postData.writeTo(newPage.postData);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// -1 in pageType or requestCode means unset, and the page keeps its own default.
			if(event.pageType != -1){
				newPage.pageType = event.pageType;
			}
			if(event.requestCode != -1 && event.requestData != null){
				newPage.requestData = event.requestData;
			}
			
			// Each branch sets pageStack before load.
			newPage.pageStack = this;
			
			if(!newPage.load(pageDoc, false, context, fullWidth, fullHeight)){
				PageUtils.showAlert(AlertType.ALERT_INFO,
						ResourceUtil.getString("exmobi_res_msg_tip",context),
						ResourceUtil.getString("exmobi_add_xml_error",context),
						"", null, 0, context);
				return -1;
			}
		}
		else{
			// The value of attribute 204 chooses between alert dialog, "pop" popup page and plain
			// page.
			String openType = documentElement.getAttributes().getString(204, "");

			// An alert page is shown as a dialog and never enters pageList. With action 0 the
			// current page, if there is one, is still destroyed and removed first, and
			// currentIndex steps back, never below 0.
			if (openType.equalsIgnoreCase("alert")) {
				PopupDialog alertDialog = new PopupDialog(context, event.appId);
				
				alertDialog.pageStack = this;
				
				if (!alertDialog.load(pageDoc,
							false,
							context,
							fullWidth, fullHeight)) 
				{
					// A failed alert load runs the going-back path of navigateStack, so with
					// action 0 the current page is also removed before -1000 is returned.
					navigateStack(event, context,null,true);
					
					return -1000;
				}
						
				// pop out the page if need
				if (event.action == 0 && currentIndex >= 0) 
				{
					pendingPage = (JsPage)pageList.get(currentIndex);
					pendingPage.setActive(false);
					pendingPage.hide(false);            
					if (pendingPage != null) 
					{
						pendingPage.releaseControls();
						pendingPage.destroy();
						GaeaContext.getEngine().detachPage(pendingPage);
					}
					pageList.remove(currentIndex);
					currentIndex = currentIndex<1?0:(currentIndex-1);
					// pendingPage is cleared because no runnable is posted on this path.
					pendingPage = null;
				}
					
				alertDialog.show();
				
				// Listeners are attached after show(); they get this stack, not the removed page.
				alertDialog.setOnButtonClickListener(new AlertClickListener(this));
				alertDialog.setOnCancelListener(new AlertCancelListener(this)); 
				
				return 0;
			} 
			else if (openType.equalsIgnoreCase("pop")) 
			{
				final JsPage topPage = this.getCurrentPage();
				// An open popup menu on the current page is dismissed before the popup opens:
				// module 0's view holders are searched and only the first PopupMenuView is closed.
				if(topPage!=null&&topPage.menuShown)
				{
					WindowModule winmod =(WindowModule) ModuleManager.getInstance().getModule(0);
					
					for(int i=0; i<winmod.viewHolders.size(); i++){
						ViewHolder viewHolder = (ViewHolder) winmod.viewHolders.get(i);
						ViewItem viewItem = viewHolder.view;
						if(viewItem instanceof PopupMenuView){
							viewItem.dismiss();
							break;
						}
					}
				}
				
				String popupStyle = documentElement.getAttributes().getString(238, "");
				JsPage popupPage = new PopupPage(event.appId, event.pageName, event.pageUrl);
					
				if(event.params != null){
					popupPage.params = event.params;
					}
				
				popupPage.cacheMode = event.cacheMode;
				
				if(event.module != null){
					popupPage.module = event.module;
				}
				
				if(event.postData != null){
					popupPage.postData = new ByteArrayOutputStream();
					try {
						event.postData.writeTo(popupPage.postData);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
					
				if(event.pageType != -1){
					popupPage.pageType = event.pageType;
				}
				if(event.requestCode != -1 && event.requestData != null){
					popupPage.requestData = event.requestData;
				}
				
				// Popups from "pop" documents cannot be cancelled, always show a mask, and take
				// their style text from attribute 238, applied before load.
				popupPage.isPopup = true;
				popupPage.cancelable = false;
				popupPage.showMask = true; //for pop mode
				popupPage.styleText = popupStyle;
				popupPage.pageStack = this;
				popupPage.applyStyle();
					
				if(!popupPage.load(pageDoc, false, context, fullWidth, fullHeight)){
					PageUtils.showAlert(AlertType.ALERT_INFO,
						ResourceUtil.getString("exmobi_res_msg_tip",context),
						ResourceUtil.getString("exmobi_add_xml_error",context),
						"", null, 0, context);
					return -1;
				}	
				
				newPage = popupPage;
			}
			else
			{
				newPage = new JsPage(event.appId, event.pageName, event.pageUrl);
					
				if(event.params != null){
					newPage.params = event.params;
					}
				
				newPage.cacheMode = event.cacheMode;
				
				if(event.module != null){
					newPage.module = event.module;
				}
				
				if(event.postData != null){
					newPage.postData = new ByteArrayOutputStream();
					try {
						event.postData.writeTo(newPage.postData);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if(event.requestCode != -1 && event.requestData != null){
					newPage.requestData = event.requestData;
				}
				
				if(event.pageType != -1){
					newPage.pageType = event.pageType;
				}
				
				newPage.pageStack = this;
				
				if(!newPage.load(pageDoc, false, context, fullWidth, fullHeight)){
					PageUtils.showAlert(AlertType.ALERT_INFO,
						ResourceUtil.getString("exmobi_res_msg_tip",context),
						ResourceUtil.getString("exmobi_add_xml_error",context),
						"", null, 0, context);
					return -1;
				}	
			}
		}
		
		// The configured default animations fill only values still at -1; applyAnimations then
		// lets the document override either one. Example: a default fade open plus a document
		// "closeanimation" gives fade in and the document's close animation.
		if (AppConfig.getConfig().openAnimation != null) {
			if(newPage.openAnimation==-1)
			{
				newPage.openAnimation = AppConfig.getConfig().openAnimation.value;
			}
		}
    
		if (AppConfig.getConfig().closeAnimation != null) {
			if(newPage.closeAnimation==-1)
			{
				newPage.closeAnimation = AppConfig.getConfig().closeAnimation.value;
			}
		}
		
		
		this.applyAnimations(documentElement, newPage);
		
		// The page id comes from attribute 228, defaulting to ""; keepHistory from attribute 775
		// defaults to true.
		newPage.pageId = documentElement.getAttributes().getString(228, "");
		
		newPage.keepHistory = documentElement.getAttributes().getBoolean(775, true);
		
		// A page of type 2 gets the current navigation path as its push identifier, unless the
		// event carries a non-empty one, which wins.
		if (newPage.pageType == 2 ){
			newPage.pushIdentifier = this.getNavigationTag();
		}
		if (event.pushIdentifier.length() > 0) {
			newPage.pushIdentifier = event.pushIdentifier;
		}
		if (event.channelId.length() > 0) {
			newPage.channelId = event.channelId;
		}
		if (event.referrer != null) {
			newPage.referrer = event.referrer;
		}
		
		if(event.extras!=null)
		{
			newPage.extras = event.extras;
		}
		
		// First page of the stack: a page that already has a screen view is bound to it.
		// Otherwise, when module 0 holds more than one app stack, it opens in an activity; if not,
		// it is attached to the main and left screen views that are free, with a GroupPage's head,
		// main and side pages attached as well.
		if(currentIndex<0)
		{
			ScreenView pageScreen = newPage.screenView;
			if(pageScreen != null)
			{
				pageScreen.getCanvas().setPage(newPage);
				pageScreen.setPage(newPage);
			}
			else
			{
				WindowModule winmod = (WindowModule) ModuleManager.getInstance().getModule(0);
				if(winmod != null && winmod.appStacks.size() > 1)
				{
					openInActivity(context, newPage);
				}
				else
				{
					ScreenView screen = GaeaContext.getEngine().getScreenView();
					if(screen != null && !screen.occupied)
					{
						if(newPage instanceof GroupPage)
						{
							if(newPage.headPage != null)
								newPage.headPage.attachScreen(screen);
							if(newPage.mainPage != null)
								newPage.mainPage.attachScreen(screen);
							if(newPage.sidePage != null)
								newPage.sidePage.attachScreen(screen);
						}
						screen.getCanvas().setPage(newPage);
						screen.setPage(newPage);
						newPage.attachScreen(screen);
					}
					ScreenView leftscreen = GaeaContext.getEngine().getLeftScreenView();
					if(leftscreen != null && !leftscreen.occupied)
					{
						if(newPage instanceof GroupPage)
						{
							if(newPage.headPage != null)
								newPage.headPage.attachLeftScreen(leftscreen);
							if(newPage.mainPage != null)
								newPage.mainPage.attachLeftScreen(leftscreen);
							if(newPage.sidePage != null)
								newPage.sidePage.attachLeftScreen(leftscreen);
						}
						leftscreen.getCanvas().setPage(newPage);
						leftscreen.setPage(newPage);
						newPage.attachLeftScreen(leftscreen);
					}
					// An occupied main screen sends the page to an activity instead.
					if(screen != null && screen.occupied)
					{
						openInActivity(context, newPage);
					}
				}
			}
			
			// The stack starts at index 0 whichever path attached the page.
			pageList.add(newPage);
			currentIndex= 0;
		}
		else
		{		
			
			// Opening in the activity comes before navigateStack, so the engine sees the page
			// before the old one is deactivated.
			openInActivity(context, newPage);
			
			navigateStack(event, context,newPage,false);
		}
		
		// animating is set before the runnable is posted, so the page is flagged during the time
		// until the open animation starts.
		if (shouldAnimateOpen(newPage)) {
			newPage.animating = true;
		}
		
		PageUtils.getHandler().post(new OpenPageRunnable(this, newPage, event, this, context));
				
		return 0;
	}
	
	/**
	 * Opens a popup page described by the event rather than by the document: frame, mask,
	 * cancelable and callbacks come from the event. The parse result is not checked; only a
	 * missing root returns -1, and a failed load returns -1000.
	 */
	public int openPageWithExtras(OpenWithExtrasEvent event, Context context)
	{
		
		 // parse page
		XmlDocument pageDoc = new XmlDocument(null);
		pageDoc.parse(event.content);
		
		XmlNode documentElement = pageDoc.getRoot();
		
		if (documentElement == null)
		{
			return -1;		
		}
		
		final JsPage topPage = this.getCurrentPage();
		if(topPage!=null&&topPage.menuShown)
		{
			WindowModule winmod =(WindowModule) ModuleManager.getInstance().getModule(0);
			
			for(int i=0; i<winmod.viewHolders.size(); i++){
				ViewHolder viewHolder = (ViewHolder) winmod.viewHolders.get(i);
				ViewItem viewItem = viewHolder.view;
				
				if(viewItem instanceof PopupMenuView){
					viewItem.dismiss();
					break;
				}
				
			}
		}
		
		JsPage newPage = new JsPage(event.appId, event.pageName, event.pageUrl);

		newPage.pageStack = this;
		newPage.isPopup = true;
		newPage.cancelable = event.cancelable;
		newPage.showMask = event.showMask;
		newPage.frame.set(event.frame);
		newPage.module = event.module;
		newPage.standalone = event.standalone;
		String eventTitle = event.title;
		String documentStyle = documentElement.getAttributes().getString(238, "");
		
		// The title is used as style text, but a non-empty document style replaces it; nothing is
		// applied when the event asks to ignore style.
		if( !event.ignoreStyle && ((eventTitle.length() > 0) || (documentStyle.length() > 0))){
			
			if(eventTitle.length() > 0) {
				newPage.styleText = eventTitle;
			}
			
			if(documentStyle.length() > 0) {
				newPage.styleText = documentStyle;
			}
			
			newPage.applyStyle();
		}
		
		// A frame of all -1 values means no explicit frame was given, so applyStyle is run to size
		// the page; it may run a second time after the block above.
		if (!event.ignoreStyle &&newPage.frame.x == -1 && newPage.frame.y == -1 && newPage.frame.width == -1 && newPage.frame.height == -1) {
			newPage.applyStyle();
		}
		
		// Unlike openPage, the configured animations overwrite the page values outright, and only
		// the document attributes can change them after that.
		if (AppConfig.getConfig().openAnimation != null) {
			newPage.openAnimation = AppConfig.getConfig().openAnimation.value;
		}
		if (AppConfig.getConfig().closeAnimation != null) {
			newPage.closeAnimation = AppConfig.getConfig().closeAnimation.value;
		}
		
		this.applyAnimations(documentElement, newPage);
		
		newPage.pageId =documentElement.getAttributes().getString(228, "");
		if (event.hasCallback) {
			newPage.hasCallback = true;
			newPage.callbackId = event.callbackId;
			newPage.callbackData = event.callbackData;
			newPage.callbackFlag = event.callbackFlag;
		}
		// Sizes come from PageUtils' view size, where openPage uses the runtime screen size.
		int fullWidth =PageUtils.getViewWidth();
		int fullHeight =PageUtils.getViewHeight();
		
		if (!newPage.loadContent(event.content, true, context, fullWidth, fullHeight)) 
		{
			PageUtils.showAlert(AlertType.ALERT_INFO, 
					context.getText(PageUtils.getResourceId(context,  "R.string.exmobi_res_msg_tip")).toString(),
					context.getText(PageUtils.getResourceId(context,  "R.string.exmobi_add_xml_error")).toString(),
						"", null, 0, context);		
			
			return -1000;
		}
		
		// Params, page type and push identifiers are set after loading here, so load does not see
		// them.
		if (event.params != null) {
			newPage.params = event.params;
		}
		if (event.pageType != -1) {
			newPage.pageType = event.pageType;
		}
		if (newPage.pageType == 2) {
			newPage.pushIdentifier = this.getNavigationTag();
		}
		if (event.pushIdentifier.length() > 0) {
			newPage.pushIdentifier = event.pushIdentifier;
		}
		if (event.channelId.length() > 0) {
			newPage.channelId = event.channelId;
		}
		newPage.openerName = event.openerName;
		newPage.openerTag = event.openerTag;
		if (currentIndex < 0) {
			
			GaeaContext.getEngine().openPage(context, newPage);
			
			pageList.add(newPage);
			currentIndex = 0;
		
		} else {
			// The current page is hidden when the new page has a transition and suspended
			// otherwise. The action codes then match navigateStack, but currentIndex is set to
			// pageIdx at the end, and a popup on top gets no special case. Example: size 3 and
			// currentIndex 2 with action 1 appends at 3 and makes 3 current.
			int pageIdx = currentIndex;
			int oldIdx = -1;
			JsPage curPage = (JsPage)pageList.get(currentIndex);
			if (curPage != null) {
				oldIdx = currentIndex;
				if (PageUtils.hasTransition(newPage))
				{
					curPage.hide(false);
				} else {
					curPage.suspend();
				}
			}
			
			switch (event.action) {
				case 0: {
					pageIdx = currentIndex;
				}
				break;
				case 1: {
					pageIdx = currentIndex + 1;
				}
				break;
				case 2: {
					pageIdx = currentIndex<1?0:currentIndex-1;
				}
				break;
				case 3: {
					pageIdx = pageList.size();
				}
				break;
				default:
				break;
			}
			if (pageIdx >= pageList.size()) {
				openInActivity(context, newPage);
				pageList.add(newPage);
			} else {
			if(pageIdx>=0&&pageIdx<pageList.size())
			{
					JsPage replacedPage = (JsPage)pageList.get(pageIdx);
					// The replaced page is hidden only when it is not the current page, which was
					// already hidden or suspended above; it is then destroyed and detached.
					if (oldIdx != pageIdx) {
						replacedPage.hide(false);
					}
					
					if (replacedPage != null) {
						replacedPage.releaseControls();
						replacedPage.destroy();
						GaeaContext.getEngine().detachPage(replacedPage);
					}
			}
				openInActivity(context, newPage);
				pageList.set(pageIdx,newPage);
			}
			currentIndex = pageIdx;
		}

		// onOpened runs at once, before the posted OpenPageWithExtrasRunnable.
		newPage.onOpened();
		
		if (shouldAnimateOpen(newPage)) {
			newPage.animating = true;
		}
		
		PageUtils.handler.post(new OpenPageWithExtrasRunnable(this, newPage,
				event, this, context));
		
		return 0;
	}
	
	/**
	 * Searches from the top of the list down for a GroupPage whose main, side or head page is the
	 * given page. With no match it returns the page itself, so the result is never null for a
	 * non-null argument.
	 */
	public JsPage findParentPage(JsPage page)
	{
		if(pageList!=null &&pageList.size() > 0)
		{
			for(int i=pageList.size()-1; i>=0; i--){
				JsPage parentPage = (JsPage) pageList.get(i);
				
				if(parentPage!=null && parentPage instanceof GroupPage){
					GroupPage groupPage = (GroupPage)parentPage;
	
					if((groupPage.mainPage != null && groupPage.mainPage == page) || 
							(groupPage.sidePage != null && groupPage.sidePage == page) ||
							(groupPage.headPage != null && groupPage.headPage == page) ){
						return groupPage;
					} 
				}
			}
		}
		
		return page;
	}
	
	
	/**
	 * Has no body, so a state change causes no action here.
	 */
	public void onStateChanged(int state) {
	}

	/**
	 * Reads config.xml from the app's directory. A stored "apptheme_themeid_" preference for this
	 * app overrides the config themeId. With an empty id or no config file the fields keep their
	 * current values.
	 */
	public void loadConfig(Context context) {
		if (this.appId != null && this.appId.length() > 0) {	
			String cfgFile = PageUtils.getAppFile(this.appId, "config.xml");
			ConfigInfo config = PageUtils.loadConfig(cfgFile, context);
			
			String themeID = CommonUtil.getPreference(GaeaContext.getContext(), "apptheme_themeid_"+this.appId , null);
			
			if (config != null) {
			 	this.appName = config.appName;
				this.homePage = config.homePage;
				this.defaultTitle = config.defaultTitle;
				this.isDownloadMode = config.downloadMode;
				this.showTitle = config.showTitle;
				if(themeID!=null){
					this.themeId = themeID;	
				}else{
					this.themeId = config.themeId;
				}
						
				this.defaultMode = config.mode;
				this.keepAlive = config.keepAlive;
			}
		}
	}


	/**
	 * Only the first call after construction or release shows a dialog. The update script joins
	 * this.appId and appid with a fixed separator. A non-empty launcher id or main app id switches
	 * the confirm action to "script:exit_" and the client-exit message, and otherwise
	 * "script:exitapp" is used.
	 */
	public void promptExit(Context context, String appid) {
	    if (!this.canShowExit) {
	            return;
	        }
	    
	    this.canShowExit = false;
	    
	    
	    String scriptUrl = new StringBuffer()
	    .append("script:srvmng.update?id=").append(this.appId).append(".@%#*")
	    .append(appid).toString();
	    
	    String okScript = "script:exitapp";
	    String fbtnText = ResourceUtil.getString("exmobi_res_msg_appupdate_exitapp_message",context);
	    
	    if (AppConfig.getRuntime().launcherAppId != null
	                && AppConfig.getRuntime().launcherAppId.length() > 0) {
	            fbtnText = ResourceUtil.getString("exmobi_res_msg_appupdate_exitclient_message",context);
	            okScript = "script:exit_";
	            
	        }else if((AppConfig.mainAppId != null) && (AppConfig.mainAppId.trim().length() > 0)){
	            fbtnText = ResourceUtil.getString("exmobi_res_msg_appupdate_exitclient_message",context);
	            okScript = "script:exit_";
	        }
	    AskDialogEvent askEvent = new AskDialogEvent(
				AlertType.ALERT_ASK,ResourceUtil.getString("exmobi_res_msg_ask",context),fbtnText,scriptUrl,"",null);
	    askEvent.confirmScript = okScript;
		WindowModule winModule = (WindowModule) ModuleManager.getInstance().getModule(0);

		winModule.showAlertDialog(askEvent.alertType, askEvent.title, askEvent.message,
				askEvent.action, null, askEvent.confirmScript, context,false,appId);
	}


	/**
	 * Without an open animation the lower page is marked covered, the page is shown at once, and
	 * PreviousPageRunnable is posted.
	 */
	public void animateIn(JsPage page, int loadType, PageStack pageStack, ModuleEvent event, Context context){
		
		if (!shouldAnimateOpen(page)) {
			
			drawPrevPageSnapshot(page);
			showPageWithTransition(page,pageStack,event,context,false);
			PageUtils.handler.post(new PreviousPageRunnable(this));
		} else {
			// pages shown in their own activity are not animated here
			if (page instanceof GroupPage) {
				GroupPage groupPage = (GroupPage)page;
				if (groupPage.mainPage == null || groupPage.mainPage.activityClass == null) {
					if(groupPage.headPage==null||groupPage.headPage.activityClass==null)
					{
						if(groupPage.sidePage==null||groupPage.sidePage.activityClass==null)
						{
						}
						else
						{
							return;
						}
					}
					else
					{
						return;
					}
				} else {
					return;
				}
			}
			
			// Slide-left is the default. A page that is not always on top and has a transition
			// maps its openAnimation to a resource name, and an unknown value keeps slide-left;
			// every other page scales in.
			int openAnimationType = OpenAnimation.SWITCH_SLIDELEFT.value;
			
			String openAnimationDesc = "R.anim.exmobi_slide_left_in";

			if ((!page.alwaysOnTop) && (PageUtils.hasTransition(page))) {
				openAnimationType = page.openAnimation;
				if(openAnimationType == OpenAnimation.SWITCH_FADEIN.value ){
					openAnimationDesc = "R.anim.exmobi_fadein_alpha";
				}
				else if(openAnimationType == OpenAnimation.SWITCH_SLIDELEFT.value ){
					openAnimationDesc = "R.anim.exmobi_slide_left_in";
				}
				else if(openAnimationType == OpenAnimation.SWITCH_SLIDERIGHT.value ){
					openAnimationDesc = "R.anim.exmobi_slide_right_in";
				}
				else if(openAnimationType == OpenAnimation.SWITCH_SLIDEBOTTOM.value ){
					openAnimationDesc = "R.anim.exmobi_slide_bottom_in";
				}
				else if(openAnimationType == OpenAnimation.SWITCH_SLIDETOP.value ){
					openAnimationDesc = "R.anim.exmobi_slide_top_in";
				}
				else if(openAnimationType == OpenAnimation.SWITCH_ZOOM.value ){
					openAnimationDesc = "R.anim.exmobi_scale_in";
				}
			}
			else{
				openAnimationDesc = "R.anim.exmobi_scale_in";
			}
			
			if (page.screenView != null) {
				// The canvas draws the page with setDrawPage(page, false) while the animation
				// runs. AnimateInListener gets the same arguments as showPageWithTransition, for
				// use when the animation ends.
				drawPrevPageSnapshot(page);	
			    GaeaCanvas canvas = page.screenView.getCanvas();
				canvas.setDrawPage(page, false);	
				// The animation resource id is found by its "R.anim..." name at run time.
				Animation aniIn = AnimationUtils.loadAnimation(GaeaContext.getContext(), PageUtils.getResourceId(GaeaContext.getContext(), openAnimationDesc) );
				aniIn.setAnimationListener(new AnimateInListener(this, canvas, page, pageStack, event, context));
				
				canvas.startAnimation(aniIn);
			}
		}
	}

	
	/**
	 * Falls back to removePage straight away, clearing animating, when close animations are off,
	 * the page's close animation is NONE, no default close animation is set, a menu is shown, the
	 * page has its own activity or no screen view, or a group sub-page has its own activity.
	 */
	public void animateOut(JsPage page, int unloadType, boolean bShowAnimation, boolean fromCloseEvent, int pageIndex)
	{
		int oldPageCount = pageList.size();
		if(!AppConfig.getConfig().showCloseAnimation||page.closeAnimation==CloseAnimation.NONE.value)
		{
			removePage(page,oldPageCount,bShowAnimation,fromCloseEvent,pageIndex);
			page.animating=false;
			return;
		}
		if (AppConfig.getConfig().closeAnimation == null || page.menuShown || page.activityClass != null || page.screenView == null) 
		{
			removePage(page,oldPageCount,bShowAnimation,fromCloseEvent,pageIndex);
			page.animating=false;
			return;
		}
		
		if (page instanceof GroupPage) {
			GroupPage groupPage = (GroupPage)page;
			if (groupPage.mainPage == null || groupPage.mainPage.activityClass == null) {
				if(groupPage.headPage==null||groupPage.headPage.activityClass==null)
				{
					if(groupPage.sidePage==null||groupPage.sidePage.activityClass==null)
					{
					}
					else
					{
						removePage(page,oldPageCount,bShowAnimation,fromCloseEvent,pageIndex);
						page.animating=false;
						return;
					}
				}
				else
				{
					removePage(page,oldPageCount,bShowAnimation,fromCloseEvent,pageIndex);
					page.animating=false;
					return;
				}
			} else {
				removePage(page,oldPageCount,bShowAnimation,fromCloseEvent,pageIndex);
				page.animating=false;
				return;
			}
		}
		
		
		 // Always-on-top pages use scale-out when they are a PopupPage without slide animation,
		 // and slide-right otherwise. Pages without a transition scale out, and the rest map
		 // closeAnimation to a resource, falling back to slide-right.
		 String closeAnimationDesc = "R.anim.exmobi_slide_right_out";
		if (page.alwaysOnTop) {
			if (page instanceof PopupPage && ((PopupPage) page).slideAnimation == false) {
				closeAnimationDesc = "R.anim.exmobi_scale_out";
			} else {
				closeAnimationDesc = "R.anim.exmobi_slide_right_out";
			}
			
	     }
	     
	     else if (!PageUtils.hasTransition(page)) {
	              closeAnimationDesc = "R.anim.exmobi_scale_out";
	       
	     } else {
	            	int closeAnimationType = page.closeAnimation;
	            	if(closeAnimationType == CloseAnimation.SWITCH_FADEOUT.value ){
	            		closeAnimationDesc = "R.anim.exmobi_fadeout_alpha";
	            	}
	            	else if(closeAnimationType == CloseAnimation.SWITCH_SLIDELEFT.value ){
	            		closeAnimationDesc = "R.anim.exmobi_slide_left_out";
	            	}
	            	else if(closeAnimationType == CloseAnimation.SWITCH_SLIDERIGHT.value ){
	            		closeAnimationDesc = "R.anim.exmobi_slide_right_out";
	            	}
	            	else if(closeAnimationType == CloseAnimation.SWITCH_SLIDEBOTTOM.value ){
	            		closeAnimationDesc = "R.anim.exmobi_slide_bottom_out";
	            	}
	            	else if(closeAnimationType == CloseAnimation.SWITCH_SLIDETOP.value ){
	            		closeAnimationDesc = "R.anim.exmobi_slide_top_out";
	            	}
	            	else if(closeAnimationType == CloseAnimation.SWITCH_ZOOM.value ){
	            		closeAnimationDesc = "R.anim.exmobi_scale_out";
	            	}
	            else
	            {
	            	closeAnimationDesc = "R.anim.exmobi_slide_right_out";
	            }
	     }
	
	     if(page.screenView != null){
			GaeaCanvas canvas = page.screenView.getCanvas();
			// setDrawPage(page, true) is the closing counterpart of the false used in animateIn;
			// AnimateOutListener carries removePage's arguments except the old page count.
			canvas.setDrawPage(page, true);
	
			Animation aniOut = AnimationUtils.loadAnimation(GaeaContext.getContext(),PageUtils.getResourceId(GaeaContext.getContext(), closeAnimationDesc));
			aniOut.setAnimationListener(new AnimateOutListener(this, canvas, page, bShowAnimation, fromCloseEvent, pageIndex));
			canvas.startAnimation(aniOut);
	     }
	}

	public void showPageWithTransition(JsPage page,
			PageStack pageStack, ModuleEvent event,
			Context context, boolean bShowAnimation) {

		// For a popup opened with extras, the page under it is reset to draw state 0 and shown,
		// and the popup is redrawn. If that lower page has a menu shown, DismissPopupRunnable is
		// posted, and then every page's draw state is reset.
		if (event instanceof OpenWithExtrasEvent) {
			page.pageStack = pageStack;
			page.setHidden(false);
	      page.triggerEvent(1,false);  
	      int pos = currentIndex-1;
	      if (pos >= 0 && pos < pageList.size()) {
	        JsPage prevPage = (JsPage)pageList.get(pos);
	        prevPage.drawState = 0;
	        prevPage.show();
	      }
	      page.animating = false;
	      RenderRequest request = new RenderRequest();
	      request.page = page;
	      request.repaint = false;
	      request.index = 0;
	      page.screenView.getCanvas().requestDraw(request);
			page.drawState = 0;
			if (currentIndex - 1 >= 0 && pageList.size() > pos) {
				JsPage prevPage = (JsPage) pageList.get(pos);
				if (prevPage != null) {
					if (prevPage.menuShown) {
						if (page.isPopup) {
							PageUtils.handler.post(new DismissPopupRunnable(this, page));
						}
					}
				}
			}
	      for (int i = 0; i < pageList.size(); i++) {
	        ((JsPage)pageList.get(i)).drawState = 0;
	      }
	    }
	    else if (event instanceof PageLoadEvent) {
				PageLoadEvent loadEvent = (PageLoadEvent)event;
				page.pageStack = pageStack;
				page.setHidden(false);
		      page.triggerEvent(1,false);  
		      int pos = currentIndex-1;
		      if (pos >= 0 && pos < pageList.size()) {
		        JsPage prevPage = (JsPage)pageList.get(pos);
		        prevPage.show();
		      }
				page.animating = false;
				// A group with a sub-page that has its own activity is checked as main, then side,
				// then head. The first such sub-page's activity is started with no transition and
				// the method returns, so onShown is not called on that path.
				if (page instanceof GroupPage) {
					GroupPage groupPage = (GroupPage)page;
					if (groupPage.mainPage != null && groupPage.mainPage.activityClass != null) {
						currentActivity = null;
						CommonUtil.startPageActivity(context, loadEvent.action, currentIndex, groupPage.mainPage.activityClass);
						((Activity) context).overridePendingTransition(0, 0);	
						return;
					}
					if (groupPage.sidePage != null && groupPage.sidePage.activityClass != null) {
						currentActivity = null;
						CommonUtil.startPageActivity(context, loadEvent.action, currentIndex, groupPage.sidePage.activityClass);
						((Activity) context).overridePendingTransition(0, 0);	
						return;
					}
					if (groupPage.headPage!=null && groupPage.headPage.activityClass!=null) {
						currentActivity = null;
						CommonUtil.startPageActivity(context, loadEvent.action, currentIndex, groupPage.headPage.activityClass);
						((Activity) context).overridePendingTransition(0, 0);	
						return;
					}
			         CanvasState canvasState = new CanvasState();
					canvasState.scale = 1.0F;
					canvasState.offsetX = 0;				
					RenderRequest request = new RenderRequest();
					request.region = null;
					request.page = page;
					request.repaint = false;
					request.index = 0;
					page.drawState = 0;
					
					page.screenView.getCanvas().requestDraw(request);
					for (int i = 0; i < pageList.size(); i++) {
			        ((JsPage)pageList.get(i)).drawState = 0;
			      	}
				} else if (page.activityClass != null) {
					// A plain page with its own activity is started with no transition, and no
					// canvas draw is requested.
					currentActivity = null;
					CommonUtil.startPageActivity(context, loadEvent.action, currentIndex, page.activityClass);
					((Activity) context).overridePendingTransition(0, 0);						
				}
				else
				{
			          CanvasState canvasState = new CanvasState();
			          canvasState.scale = 1.0F;
			          canvasState.offsetX = 0;
			          RenderRequest request = new RenderRequest();
			          request.region = null;
			          // With bShowAnimation the last page in the list is redrawn, which may be an
			          // always-on-top page above this one; otherwise the page itself is.
			          if(this.pageList.size() >= 1) {
			        	  JsPage topPage = null;
			        	if(bShowAnimation) {
			  				topPage = (JsPage)pageList.get(pageList.size()-1);
			        	}
			        	else {
			        		topPage = page;
			        	}
			        	
			            request.page = topPage;
			            request.repaint = false;
			            request.index = 0;
			            topPage.screenView.getCanvas().requestDraw(request);
			          }
					page.drawState = 0;
					for (int i = 0; i < pageList.size(); i++) {
						((JsPage)pageList.get(i)).drawState = 0;
					}

				}
		} 
		else {
			// Any other event type redraws the page with canvas mode 1.
			page.animating = false;
	      CanvasState canvasState = new CanvasState();
	      canvasState.scale = 1.0F;
	      canvasState.offsetX = 0;
	      canvasState.mode = 1;
	      RenderRequest request = new RenderRequest();
	      request.region = null;
	      request.page = page;
	      request.repaint = false;
	      request.index = 0;
	      page.screenView.getCanvas().requestDraw(request);
	      page.drawState = 0;
	      for (int i = 0; i < pageList.size(); i++)
	      {
	        ((JsPage)pageList.get(i)).drawState = 0;
	      }
	    }
	    if (page != null) {
	    	page.onShown();
	    }
	}

	/**
	 * Tears down this app's stack: the shared audio player is stopped if running or paused and the
	 * static holder cleared, cached bitmaps are recycled, and pages are removed from the top down.
	 * App info is dropped unless this is the main app, and the refresh timer is cancelled.
	 */
	public void release(boolean isgoBackSuper)
	{
		if(JSAudioPlayerValue.audioplayerholder != null)
		{
			if(JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_RUNNING
					|| JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_PAUSED)
			{
				JSAudioPlayerValue.audioplayerholder.stop();
				JSAudioPlayerValue.audioplayerholder.release();
			}
			JSAudioPlayerValue.audioplayerholder = null;
		}
		
		if(bitmapCache!=null && !bitmapCache.isEmpty())
		{
			Set<Map.Entry<String, Bitmap>> entrys = bitmapCache.entrySet();            
			for (Map.Entry<String, Bitmap> entry : entrys) { 
			    Bitmap res = entry.getValue(); 
			    if(res!=null && !res.isRecycled()){ 
			        res.recycle(); 
			    } 
			} 
			bitmapCache.clear(); 
			bitmapCache =null;
		}
		
		if (this.pageList != null)
		{
			for(int i=pageList.size()-1;i>=0;i--)
			{
				JsPage page=(JsPage)pageList.get(i);
				// Pages already released skip hide and destroy but are still detached and removed.
				// releasePage is called only for pages without a transition.
				if(!page.released){
					page.hide(false);
					page.destroy();
				}
				GaeaContext.getEngine().detachPage(page);
				
				page.releaseControls();
				if (!PageUtils.hasTransition(page))
				{
					GaeaContext.getEngine().releasePage(page);
				}
				pageList.remove(i);
			}
		}
		if (this.appId != null && this.appId.length() > 0
				&& !this.appId.equalsIgnoreCase(AppConfig.mainAppId)) {
			AppInfoStore.getInstance(GaeaContext.getContext()).removeAppInfo(this.appId);
		}
		if(refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		
		appInfo = null;
		theme = null;
		canShowExit = true;

		WindowModule winmod =(WindowModule) ModuleManager.getInstance().getModule(0);
		
		Activity activity = GaeaContext.getHomeActivity();
		// Unless called with isgoBackSuper, the home activity is finished when module 0 has
		// exactly one active app left.
		if(!isgoBackSuper ){
			if(winmod != null && winmod.getActiveApps().size() == 1 && activity != null) {
				GaeaContext.finishActivity(activity);
			}
		}
	}
	
	public boolean isHomeApp() {
		return homeApp;
	}

	/**
	 * Returns false when the stack is empty or when a blocking alert is refused because of an
	 * exclusive popup on top of module 0's current stack, which may be another app's stack. A null
	 * message shows nothing but still returns true.
	 */
	public boolean showAlert(AlertType alertType, String title, String message, String action, JsCallBack callback,
			String okScript, Context context, boolean blocking) {
		if (currentIndex < 0) {
			return false;
		}
		
		PageUtils.setActivePage(null, false);
		if (message != null) {
			PageStack stack = ((WindowModule) ModuleManager.getInstance().getModule(0)).getCurrentStack();
			if (stack != null) {
				JsPage topPage = stack.getCurrentPage();
				// an exclusive popup on top suppresses blocking alerts
				if (topPage != null && topPage instanceof PopupPage && ((PopupPage) topPage).exclusive && blocking) {
					return false;
				}
			}
			// With no current stack in module 0 the alert belongs to this stack's app.
			String alertAppId = stack != null ? stack.appId : appId;
			PopupDialog alertDialog = new PopupDialog(context, alertAppId);
			alertDialog.alertType = alertType;
			alertDialog.title = title;
			alertDialog.message = message;
			alertDialog.blocking = blocking;
			if (okScript != null && okScript.length() > 0) {
				alertDialog.okScript = okScript;
			}
			// "showlicense" only sets the license flag. Any other non-null action becomes a
			// ScriptAction of type 1 for the alert's app.
			if (action != null && action.equalsIgnoreCase("showlicense")) {
				alertDialog.showLicense = true;
			}
			if (action != null && !action.equalsIgnoreCase("showlicense")) {
				ScriptAction scriptAction = new ScriptAction(action, (short) 1, alertAppId);
				alertDialog.actions.add(scriptAction);
			}
			// An empty message skips the dialog and runs the actions at once.
			if (message.length() <= 0) {
				Log.e("window ", "3333333333333333333333333333");
				alertDialog.executeAction(context);
				return true;
			}
			alertDialog.callback = callback;
			alertDialog.pageStack = this;
			alertDialog.prepare();
			alertDialog.show();
			alertDialog.setOnButtonClickListener(new DialogClickListener(this));
			alertDialog.setOnCancelListener(new DialogCancelListener(this));
		}
		return true;
	}
	  
	  /**
	   * A key event on a popup outside its frame becomes a BackEvent sent to module 0. This does
	   * not happen when the popup is busy, locked, of page type 30, was last touched inside, or a
	   * module request was just handled. In those cases both flags are cleared and the page gets
	   * the key.
	   */
	  public boolean onKeyEvent(KeyEvent event, Context context) {
			
		if (currentIndex < 0) {

			return false;
		}

		JsPage topPage = (JsPage) pageList.get(currentIndex);
		if (topPage != null) {
			if (topPage.isPopup && !topPage.frame.contains(event.x, event.y)
					&& !topPage.isBusy() && !topPage.locked
					&& !(topPage.pageType == 30) && !topPage.touchInside && !skipNextBack) {
				BackEvent backEvent = new BackEvent();
				ModuleManager.getInstance().sendEvent(0,
						backEvent, context);
				
				return true;

			} else {
				
				skipNextBack = false;
				topPage.touchInside = false;
				
			}

			return topPage.onKeyEvent(event);
		}
		return false;
	}
	
	/**
	 * This overload and the other single-event ones below need currentIndex to be -1 or a valid
	 * index, since they read pageList at it.
	 */
	public boolean dispatchEvent(InputEvent event, Context context) {
		if (currentIndex < 0) {
			return false;
		}

		JsPage topPage = (JsPage) pageList.get(currentIndex);
		return topPage.onInputEvent(event, context);
	}
	
	/**
	 * A popup on top is taken out of the list, but not destroyed, and currentIndex drops by one.
	 * The close event then goes to the page under it, or false is returned when no page remains.
	 */
	public boolean dispatchCloseEvent(CloseEvent event) {

		if (currentIndex < 0) {
			return false;
		}
		
		JsPage topPage = (JsPage) pageList.get(currentIndex);
		if (topPage == null) {
			return false;
		}
		
		if(topPage.isPopup){
			this.pageList.remove(topPage);
			currentIndex--;
			if(currentIndex < 0){
				return false;
			}
			topPage = (JsPage) pageList.get(currentIndex);
			
		}
	
		
		return topPage.onCloseEvent(event);
		
	}

	public boolean dispatchEvent(PageEvent event) {
		if (currentIndex < 0) {
			return false;
		}

		JsPage topPage = (JsPage) pageList.get(currentIndex);
		return topPage.onPageEvent(event);
	}
	
	public boolean dispatchEvent(MenuEvent event) {
		if (currentIndex < 0) {
			return false;
		}

		JsPage topPage = (JsPage) pageList.get(currentIndex);
		return topPage.onMenuEvent(event);
	}

	public boolean dispatchEvent(TimerEvent event) {
		if (currentIndex < 0) {
			return false;
		}

		JsPage topPage = (JsPage) pageList.get(currentIndex);
		return topPage.onTimerEvent(event);
	}
	
	public boolean dispatchEvent(ResultEvent event) {
		if (currentIndex < 0) {
			return false;
		}

		JsPage topPage = (JsPage) pageList.get(currentIndex);
		return topPage.onResultEvent(event);
	}

	public boolean dispatchEvent(ViewEvent event) {
		if (currentIndex < 0) {
			return false;
		}

		JsPage topPage = (JsPage) pageList.get(currentIndex);
		return topPage.onViewEvent(event);
	}
	
	/**
	 * A touch inside a popup's frame sets touchInside, which stays set until a key event clears
	 * it. A touch outside an idle, unlocked popup is reported as consumed without reaching the
	 * page.
	 */
	public boolean dispatchTouchEvent(TouchEvent event) {
		boolean result = false;
		
		skipNextBack = false;	
		
		if (currentIndex >= 0) {
			JsPage topPage = (JsPage) pageList.get(currentIndex);
			if (topPage.isPopup && topPage.frame.contains(event.x, event.y) ) {
				topPage.touchInside = true;
			}
			if(topPage!=null && topPage.isPopup && !topPage.frame.contains(event.x, event.y)
					&& !topPage.isBusy() && !topPage.locked
					&& !(topPage.pageType == 30) && !topPage.touchInside) {
				result = true;
			} else {
					
				result = topPage.onTouchEvent(event);
			}
		}

		return result;
	}
	
	public boolean dispatchEvent(MessageEvent event, Context context) {
		if (currentIndex < 0) {
			return false;
		}

		JsPage topPage = (JsPage) pageList.get(currentIndex);
		return topPage.onMessageEvent(event, context);
	}
	
	/**
	 * Returns false only when event.page is not in the list. With an empty stack nothing happens
	 * and true is returned.
	 */
	public boolean dispatchEvent(BackEvent event) {
		
		boolean bDone = true;
		
		if(currentIndex > 0) {
			
			int pageIndex = 0;
			
			// A page other than the current one is torn down and removed directly. The current
			// page goes through animateOut with fromCloseEvent, so removePage takes it off the
			// list.
			if(event.page != null) {//有窗口被关闭
				pageIndex = pageList.indexOf(event.page);
				if(pageIndex == -1){
					return false;
				}
				
				JsPage closePage = (JsPage) pageList.get(pageIndex);
				if (closePage != null) {
					boolean bOpenAnimation = PageUtils.hasTransition(closePage);
					if(pageIndex == currentIndex)	{
						closePage.animating = true;
						animateOut(closePage, 1, bOpenAnimation, true,pageIndex);	
					}else{							
						closePage.hide(false);
						closePage.releaseControls();
						closePage.destroy();
						GaeaContext.getEngine().detachPage(closePage);
						pageList.remove(closePage);
					}				
				}			
			}
			else{
				// Without a named page the current page is closed with fromCloseEvent false.
				// removePage leaves it in the list on that path, so it is removed here if it is
				// still there.
				JsPage closePage2 = (JsPage) pageList.get(currentIndex);
				if (closePage2 != null) {
				 	closePage2.animating = true;
				 	
					animateOut(closePage2, 1, true, false, currentIndex);
				}	
				if(pageList.contains(closePage2))
				{
					pageList.remove(closePage2);
				}
			}
			
			// Example: [A, B, C] at index 2 closing C leaves index 1; the index never drops below
			// 0 in this branch.
			currentIndex--;
			if(currentIndex < 0 ) {
				currentIndex = 0;
			}
			
		}else if(currentIndex == 0){
			// With a single page left it is destroyed and removed, and currentIndex goes back to
			// -1, as in a new stack.
			if(event.page != null && pageList.indexOf(event.page) == -1){
				return false;
			}
			JsPage closePage2 = (JsPage) pageList.get(currentIndex);
			
			if (closePage2 != null) {			 	
				//释放页面资源
				closePage2.destroy();
				GaeaContext.getEngine().detachPage(closePage2);
			}
			pageList.remove(currentIndex);
			currentIndex = -1;
		}
		
		
		return bDone;
		
	}
	
	/**
	 * An empty stack reports the request as done. When the top page handles it, skipNextBack is
	 * set so the next key outside a popup is not turned into a back.
	 */
	public boolean dispatchRequest(ModuleEvent event) {

		boolean bOperationDone = true;
		if(this.currentIndex >= 0) {
			JsPage topPage = (JsPage)pageList.get(currentIndex);

			bOperationDone = topPage.onModuleEvent(event);
			
			if(bOperationDone) {
				skipNextBack = true;
			}
		}
		return bOperationDone;
	}
	
	public int getCurrentIndex(){
		return currentIndex;
	}
	
	public void setCurrentIndex(int index){
		currentIndex = index;
	}


	/**
	 * Destroys and removes every page from the top down, resets currentIndex to -1 and drops app
	 * info. It then sends module 0 a resetting push load of the welcome page under the welcome app
	 * id, the id that shouldAnimateOpen excludes from open animations.
	 */
	public void clearAndOpenWelcome(Context context){
		if(pageList != null){
			for(int i=pageList.size() - 1 ; i>=0; i--){
				JsPage page = (JsPage)pageList.get(i);
				
				page.hide(false);
				page.releaseControls();
				page.destroy();
				GaeaContext.getEngine().detachPage(page);
				pageList.remove(page);            	
				if (!PageUtils.hasTransition(page)) {
					GaeaContext.getEngine().releasePage(page);
				}
			}
			currentIndex = -1;
		}
		if (this.appId != null && this.appId.length() > 0) {
			AppInfoStore.getInstance(GaeaContext.getContext()).removeAppInfo(this.appId);
		}
		
		String welcomePage = FileUtil.readFile("/data/sys/welcome-page.xhtml", context);
		PageLoadEvent loadEvent = new PageLoadEvent();
		loadEvent.appId = "openwelcompage@welmerex";
		loadEvent.content = welcomePage;
		loadEvent.action = 1;
		loadEvent.resetApp = true;

		ModuleManager.getInstance().sendEvent(0, loadEvent,context);
	}


	/**
	 * Removes the page without hiding or destroying it, and decrements currentIndex wherever the
	 * page was. Example: [A, B, C] at index 2 with A removed gives [B, C] at index 1.
	 */
	public void removePageFromStack(JsPage page) {

		if(pageList.size() > 0) {
			int index = pageList.indexOf(page);
			if (index >= 0) {
				
				pageList.remove(page);
				currentIndex--;
			}
		}
	}

	public boolean dispatchOther(ModuleEvent event) {
		if (currentIndex < 0) {
			return false;
		}
		JsPage topPage = (JsPage) pageList.get(currentIndex);
		return topPage.onOtherEvent(event);
	}
	
	/**
	 * Reports 0 when the list is null.
	 */
	public int getPageCount() {
		return pageList != null ? pageList.size():0;
	}

	public int getMode(){	
		return defaultMode;
	}
	
	/**
	 * Module 0's navigation path, or an empty string when that module is absent.
	 */
	public String getNavigationTag(){
		StringBuffer navigationTag = new StringBuffer();
		WindowModule winmod = (WindowModule) ModuleManager.getInstance().getModule(0);
		if(winmod != null){
			 navigationTag.append(winmod.getNavigationPath());
		}
		return navigationTag.toString();
	}
	/**
	 * Null when the stack is empty or currentIndex is -1 or out of range, so this read is safe to
	 * use where the dispatch methods' index read is not.
	 */
	public JsPage getCurrentPage() {
		return currentIndex != -1 && pageList.size() > 0 && currentIndex < pageList.size() ? (JsPage)pageList.get(currentIndex) : null;	
	}

	/**
	 * Returns the stack's own list, so changes made through it change the stack.
	 */
	public ArrayList getPages() {
	    return pageList;
	}

	public boolean isDownloadMode() {
			return isDownloadMode;
	}

	/**
	 * Only hides the current page with hide(false); nothing is reloaded here.
	 */
	public void refreshCurrentPage(){
		JsPage curPage = getCurrentPage();
		if(curPage!=null)
		{
			curPage.hide(false);
		}
	}
	
	/**
	 * Shows the page at currentIndex when one is open.
	 */
	public void showCurrentPage(){
	    if(currentIndex>=0)
	    {
	    	((JsPage)pageList.get(currentIndex)).show();
	    } 
	}
}
