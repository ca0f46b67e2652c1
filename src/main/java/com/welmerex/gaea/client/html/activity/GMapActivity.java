package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.MapView;
import com.welmerex.gaea.client.base.GaeaContext;
import com.welmerex.gaea.client.html.view.ScreenView;

/** Hosts a map page: the map view with a screen for pages over it. */
public class GMapActivity extends Activity {
	public ScreenView screen;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(new MapView(this));
		screen = new ScreenView(this);
		layout.addView(screen);
		setContentView(layout);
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
