/*
 * Hosts a 2D map page: a frame stacks the map view under a screen view, and each lifecycle step of
 * the activity is passed on to the map view.
 */
package com.welmerex.gaea.client.html.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.amap.api.maps2d.MapView;
import com.welmerex.gaea.client.base.GaeaContext;
import com.welmerex.gaea.client.base.PageActivity;
import com.welmerex.gaea.client.html.view.ScreenView;

/** Hosts a 2D map page: the map view, told of the activity's life, with a screen for pages over it. */
public class GaodeMapActivity extends PageActivity {
	MapView map;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		FrameLayout layout = new FrameLayout(this);
		map = new MapView(this);
		// The map view gets the saved state before it is laid out, so it can restore what
		// onSaveInstanceState stored.
		map.onCreate(state);
		layout.addView(map);
		screen = new ScreenView(this);
		layout.addView(screen);
		setContentView(layout);
		GaeaContext.getEngine().openGaodeMapPage(this, hostPage(), map);
	}

	@Override
	protected void onResume() {
		super.onResume();
		map.onResume();
	}

	@Override
	protected void onPause() {
		// The map pauses before the activity and is destroyed before it, the reverse of the order
		// in which they resume and are created.
		map.onPause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		map.onSaveInstanceState(state);
	}

	@Override
	protected void onDestroy() {
		map.onDestroy();
		super.onDestroy();
	}
}
