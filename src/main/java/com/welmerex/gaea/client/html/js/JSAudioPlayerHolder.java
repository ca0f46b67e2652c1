/*
 * Wraps one MediaPlayer and reports its state as one of three codes.
 */
package com.welmerex.gaea.client.html.js;

import android.media.MediaPlayer;

public class JSAudioPlayerHolder {
	public static final int MEDIA_RUNNING = 1;
	public static final int MEDIA_PAUSED = 2;
	public static final int MEDIA_STOPPED = 3;

	final MediaPlayer player;
	boolean stopped;

	public JSAudioPlayerHolder(MediaPlayer player) {
		this.player = player;
	}

	public int getStatus() {
		// The flag is checked first, so after stop or release the player is not queried; not
		// playing at position 0 counts as stopped, later as paused.
		if (stopped) {
			return MEDIA_STOPPED;
		}
		return player.isPlaying() ? MEDIA_RUNNING : player.getCurrentPosition() > 0 ? MEDIA_PAUSED : MEDIA_STOPPED;
	}

	public void stop() {
		stopped = true;
		player.stop();
	}

	public void release() {
		stopped = true;
		player.release();
	}
}
