package com.welmerex.gaea.client.html;

/** A page opened over others; its style may also set exclusive and slideanimation. */
public class PopupPage extends JsPage {
	/** While on top, blocking alerts are not shown. */
	public boolean exclusive;
	/** Closes with a slide rather than a scale when alwaysOnTop. */
	public boolean slideAnimation;

	public PopupPage(String appId, String pageName, String pageUrl) {
		super(appId, pageName, pageUrl);
	}

	@Override
	protected void style(String key, String value) {
		if (key.equals("exclusive")) {
			exclusive = Boolean.parseBoolean(value);
		} else if (key.equals("slideanimation")) {
			slideAnimation = Boolean.parseBoolean(value);
		} else {
			super.style(key, value);
		}
	}
}
