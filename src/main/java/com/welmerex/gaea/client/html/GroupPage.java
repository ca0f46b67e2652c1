/*
 * Builds one page from an htmlgroup document. Up to three sub pages, head, main and side, are each
 * read from an app file and loaded as ordinary pages. Only the main page is required, and the
 * group takes its title and script from it. Drawing splits the bounds among the sub pages.
 * Destroying the group destroys each sub page before the group itself.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;

import com.welmerex.gaea.client.core.engine.RenderParams;
import com.welmerex.gaea.client.html.xml.XmlDocument;
import com.welmerex.gaea.client.html.xml.XmlNode;
import com.welmerex.gaea.client.model.Bounds;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.PageUtils;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

/** An htmlgroup page: head, main and side pages, each read from the local page its url names; its scripts are the main page's. */
public class GroupPage extends JsPage {
	public GroupPage(Context context, String appId, String pageName, String pageUrl, String groupTarget) {
		super(appId, pageName, pageUrl);
	}

	@Override
	public boolean load(XmlDocument doc, boolean reload, Context context, int width, int height) {
		XmlNode root = doc.getRoot();
		if (root == null || !"htmlgroup".equalsIgnoreCase(root.getName())) {
			return false;
		}
		// Each part is optional: a missing child node or a file that fails to load leaves that
		// field null.
		headPage = subPage(root, "head", reload, context, width, height);
		mainPage = subPage(root, "main", reload, context, width, height);
		sidePage = subPage(root, "side", reload, context, width, height);
		// Without a main page the load fails, even when head or side loaded; those stay set until
		// destroy.
		if (mainPage == null) {
			return false;
		}
		// The group page has no script of its own; script events fired on it run the main page's
		// script.
		title = mainPage.title;
		script = mainPage.script;
		return true;
	}

	JsPage subPage(XmlNode root, String name, boolean reload, Context context, int width, int height) {
		XmlNode node = root.getChild(name);
		if (node == null) {
			return null;
		}
		// An absent url attribute gives an empty url, which is then looked up as an app file like
		// any other.
		String url = node.getAttributes().getString(253, "");
		String content = FileUtil.readFile(PageUtils.getAppFile(appId, url), context);
		JsPage page = new JsPage(appId, name, url);
		// A page that fails to load is destroyed at once, so it is unregistered and marked
		// released before being dropped.
		if (content == null || !page.loadContent(content, reload, context, width, height)) {
			page.destroy();
			return null;
		}
		return page;
	}

	/** The head takes the top sixth, the side the left quarter of the rest, the main page what is left. */
	@Override
	public void draw(GaeaCanvas g, Bounds b, Context context, RenderParams params) {
		// Example: bounds of 600 by 1200 with all three parts give headHeight 200, sideWidth 150
		// and restHeight 1000. The main page gets x+150, y+200, 450 by 1000. A missing head or
		// side takes 0 and the main page grows into its place.
		int headHeight = headPage == null ? 0 : b.height / 6;
		int sideWidth = sidePage == null ? 0 : b.width / 4;
		int restHeight = b.height - headHeight;
		drawPart(headPage, g, new Bounds(b.x, b.y, b.width, headHeight), context, params);
		drawPart(sidePage, g, new Bounds(b.x, b.y + headHeight, sideWidth, restHeight), context, params);
		drawPart(mainPage, g, new Bounds(b.x + sideWidth, b.y + headHeight, b.width - sideWidth, restHeight), context, params);
		drawState = 1;
	}

	void drawPart(JsPage page, GaeaCanvas g, Bounds b, Context context, RenderParams params) {
		if (page != null) {
			// Sub pages are never placed in a stack themselves, and JsPage.draw reads pageStack,
			// so each part borrows the group's before drawing.
			page.pageStack = pageStack;
			page.draw(g, b, context, params);
		}
	}

	@Override
	public void destroy() {
		// Null parts are skipped; super.destroy runs last so the group is released only after its
		// parts.
		for (JsPage page : new JsPage[] { headPage, mainPage, sidePage }) {
			if (page != null) {
				page.destroy();
			}
		}
		super.destroy();
	}
}
