package com.welmerex.gaea.client.core.pagestack;

import com.welmerex.gaea.client.core.engine.TimerEvent;

/** A timer's interval has passed: its event reaches the current stack's page, and is set again when it repeats. */
class TimerRunnable implements Runnable {
	final WindowModule window;
	final TimerEvent event;

	TimerRunnable(WindowModule window, TimerEvent event) {
		this.window = window;
		this.event = event;
	}

	@Override
	public void run() {
		if (window.currentStack != null) {
			window.currentStack.dispatchEvent(event);
			if (event.repeat) {
				window.timer(event);
			}
		}
	}
}
