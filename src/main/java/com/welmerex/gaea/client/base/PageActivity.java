package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.view.MotionEvent;

import com.welmerex.gaea.client.core.engine.BackEvent;
import com.welmerex.gaea.client.core.engine.KeyEvent;
import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.core.engine.ModuleManager;
import com.welmerex.gaea.client.core.engine.TouchEvent;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.util.CommonUtil;

/** An activity that shows pages on its screen and hands the user's keys, back and touches to module 0. */
public class PageActivity extends Activity {
	public ScreenView screen;
	/** The page this activity was started for; it finishes once back has closed that page. */
	protected JsPage page;

	boolean send(ModuleEvent event) {
		return ModuleManager.getInstance().sendEvent(0, event, this);
	}

	/** Takes the page at the index the activity was started with from module 0's current stack. */
	protected JsPage hostPage() {
		page = (JsPage) GaeaContext.getEngine().getCurrentStack().getPages().get(getIntent().getIntExtra(CommonUtil.EXTRA_INDEX, 0));
		return page;
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent e) {
		KeyEvent event = new KeyEvent();
		event.keyCode = keyCode;
		return send(event) || super.onKeyDown(keyCode, e);
	}

	@Override
	public void onBackPressed() {
		if (!send(new BackEvent())) {
			super.onBackPressed();
		} else if (page != null && page.released) {
			finish();
		}
	}

	/** Touches reach module 0 in the screen's coordinates, as page frames are. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		int[] at = new int[2];
		screen.getLocationInWindow(at);
		TouchEvent event = new TouchEvent();
		event.x = (int) e.getX() - at[0];
		event.y = (int) e.getY() - at[1];
		event.action = e.getActionMasked();
		return send(event) || super.dispatchTouchEvent(e);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GaeaContext.setTopActivity(this);
		GaeaContext.foreground = true;
	}

	@Override
	protected void onPause() {
		GaeaContext.foreground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		GaeaContext.forget(this);
		super.onDestroy();
	}
}
