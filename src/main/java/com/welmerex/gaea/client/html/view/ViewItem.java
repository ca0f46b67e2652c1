/*
 * Something shown over a page that dismiss takes away.
 */
package com.welmerex.gaea.client.html.view;

public interface ViewItem {
	void dismiss();
}
