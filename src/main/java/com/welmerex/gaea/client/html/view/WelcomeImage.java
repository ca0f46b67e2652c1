package com.welmerex.gaea.client.html.view;

/** A startup image from the server's list; times as TimeUtil reads them. */
public class WelcomeImage {
	public String id, startTime, endTime, msg, url, localPath;
	/** When the image was stored on the device; the newest current image is shown. */
	public String configTime;
}
