/*
 * Alert kinds; PopupDialog shows a Cancel button only for ALERT_ASK.
 */
package com.welmerex.gaea.client.model;

public enum AlertType {
	ALERT_INFO, ALERT_ASK
}
