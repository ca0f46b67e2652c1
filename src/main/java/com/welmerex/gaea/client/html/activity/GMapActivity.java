package com.welmerex.gaea.client.html.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.MapView;
import com.welmerex.gaea.client.base.GaeaContext;
import com.welmerex.gaea.client.base.PageActivity;
import com.welmerex.gaea.client.html.view.ScreenView;

/** Hosts a map page: the map view with a screen for pages over it. */
public class GMapActivity extends PageActivity {
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		FrameLayout layout = new FrameLayout(this);
		MapView map = new MapView(this);
		layout.addView(map);
		screen = new ScreenView(this);
		layout.addView(screen);
		setContentView(layout);
		GaeaContext.getEngine().openBaiduMapPage(this, hostPage(), map);
	}
}
