/*
 * Plain holder of one app's settings, filled by PageUtils.loadConfig.
 */
package com.welmerex.gaea.client.model;

/** An app's config.xml settings. */
public class ConfigInfo {
	public String appName, homePage, defaultTitle, themeId;
	public boolean downloadMode, showTitle, keepAlive;
	public int mode;
}
