// Stands in for the map view of Baidu's map SDK, which is not served: a plain, empty view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View {
	public MapView(Context context) {
		super(context);
	}
}
