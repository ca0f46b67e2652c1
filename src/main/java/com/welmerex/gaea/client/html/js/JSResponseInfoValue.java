package com.welmerex.gaea.client.html.js;

/** What a script's response callback gets. */
public class JSResponseInfoValue {
	public int status;
	public String responseText;
}
