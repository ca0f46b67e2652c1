/*
 * Wraps one ViewItem in a field that can be reassigned.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.view.ViewItem;

public class ViewHolder {
	public ViewItem view;

	public ViewHolder(ViewItem view) {
		this.view = view;
	}
}
