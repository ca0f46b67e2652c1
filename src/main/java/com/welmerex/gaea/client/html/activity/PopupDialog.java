/*
 * Shows an alert as a dialog. The public fields, or load from an alert page, give the title,
 * message and behaviour, and prepare builds the view from them, so fields set after prepare don't
 * show until it runs again. OK leads to confirm, which dismisses, runs the script or actions, then
 * tells the callback and the listener; Cancel appears only for ALERT_ASK.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.core.pagestack.PageStack;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.xml.ScriptAction;
import com.welmerex.gaea.client.html.xml.XmlDocument;
import com.welmerex.gaea.client.html.xml.XmlNode;
import com.welmerex.gaea.client.model.AlertType;
import com.welmerex.gaea.client.model.ResourceUtil;

import java.util.ArrayList;

/** An alert: title, message, OK, and Cancel when it asks. OK runs okScript, else the actions. */
public class PopupDialog extends Dialog {
	public PageStack pageStack;
	public AlertType alertType = AlertType.ALERT_INFO;
	public String title = "";
	public String message = "";
	public String appId;
	public String okScript;
	public boolean blocking;
	public boolean showLicense;
	public ArrayList actions = new ArrayList();
	public JsCallBack callback;
	DialogInterface.OnClickListener clickListener;

	public PopupDialog(Context context, String appId) {
		super(context);
		this.appId = appId;
	}

	/** An alert page: its title, and its body text as the message; false when it has no body. */
	public boolean load(XmlDocument doc, boolean reload, Context context, int width, int height) {
		XmlNode root = doc.getRoot();
		XmlNode body = root == null ? null : root.getChild("body");
		// Without a root or a body element the dialog is left as it was.
		if (body == null) {
			return false;
		}
		XmlNode head = root.getChild("head");
		XmlNode titleNode = head == null ? null : head.getChild("title");
		title = titleNode == null ? "" : titleNode.getText();
		// The body's text includes the text of its nested elements, trimmed at the ends.
		message = body.getText();
		prepare();
		return true;
	}

	public void prepare() {
		Context context = getContext();
		setTitle(title);
		// A blocking alert ignores the back key and touches outside; only its buttons close it.
		setCancelable(!blocking);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 16, 32, 16);
		TextView text = new TextView(context);
		// With showLicense, the license string from the app's resources follows the message after
		// a blank line.
		text.setText(showLicense ? message + "\n\n" + ResourceUtil.getString("exmobi_res_license", context) : message);
		layout.addView(text);
		LinearLayout buttons = new LinearLayout(context);
		addButton(buttons, android.R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		if (alertType == AlertType.ALERT_ASK) {
			addButton(buttons, android.R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel runs no script, callback or click listener here.
					cancel();
				}
			});
		}
		layout.addView(buttons);
		setContentView(layout);
	}

	void addButton(LinearLayout row, int label, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(listener);
		row.addView(button);
	}

	void confirm() {
		// Dismisses first, so the dialog is off screen before the action runs; the callback then
		// gets true and the message.
		dismiss();
		executeAction(getContext());
		if (callback != null) {
			callback.call(true, message);
		}
		if (clickListener != null) {
			clickListener.onClick(this, BUTTON_POSITIVE);
		}
	}

	public void executeAction(Context context) {
		// A non-empty okScript wins and the actions are skipped; with neither, OK only closes.
		// Each action must be a ScriptAction, and they run in list order.
		if (okScript != null && okScript.length() > 0) {
			new ScriptAction(okScript, (short) 1, appId).execute(context);
			return;
		}
		for (Object action : actions) {
			((ScriptAction) action).execute(context);
		}
	}

	public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
		clickListener = listener;
	}
}
