package com.welmerex.gaea.client.html.js;

public class JSAudioPlayerValue {
	/** The player shared by all pages; null when none plays. */
	public static JSAudioPlayerHolder audioplayerholder;
}
