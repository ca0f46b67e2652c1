/*
 * Starts the client and then forwards input to module 0. On create it records itself as the home
 * and top activity and loads the app configuration. It registers the window, data-manager and
 * communication modules and sends each of them messages 1 and then 3. Then it shows a screen view,
 * opens the home app and sends module 1 the startup event. Later, menu preparation, activity
 * results and a pending notified page become events for module 0.
 */
package com.welmerex.gaea.client.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.welmerex.gaea.client.core.communication.CommunicationModule;
import com.welmerex.gaea.client.core.datamanager.DataManagerModule;
import com.welmerex.gaea.client.core.engine.BaseModule;
import com.welmerex.gaea.client.core.engine.MenuEvent;
import com.welmerex.gaea.client.core.engine.ModuleManager;
import com.welmerex.gaea.client.core.engine.ResultEvent;
import com.welmerex.gaea.client.core.event.ModuleMessage;
import com.welmerex.gaea.client.core.event.StartupEvent;
import com.welmerex.gaea.client.core.pagestack.WindowModule;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.model.AppConfig;
import com.welmerex.gaea.client.util.CommonUtil;

/** The launcher: starts the modules, opens the home app and hands the user's input (menu, results too) to module 0. */
public class GaeaAndroid extends PageActivity {
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		GaeaContext.init(this);
		ClientContext.appContext = getApplicationContext();
		GaeaContext.setHomeActivity(this);
		GaeaContext.setTopActivity(this);
		AppConfig.load(this);
		WindowModule window = new WindowModule();
		BaseModule[] modules = { window, new DataManagerModule(), new CommunicationModule() };
		ModuleManager manager = ModuleManager.getInstance();
		// Every module is registered before any message is sent, so a module handling message 1
		// can already reach the others through the manager.
		for (BaseModule m : modules) {
			manager.register(m);
		}
		// Message 1 reaches all three modules, in array order, before any of them gets message 3.
		for (int id : new int[] { 1, 3 }) {
			for (BaseModule m : modules) {
				manager.sendEvent(m.getModuleId(), new ModuleMessage(id), this);
			}
		}
		screen = new ScreenView(this);
		setContentView(screen);
		window.setScreenView(screen);
		window.openApp(null, true, this);
		manager.sendEvent(1, new StartupEvent(), this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		send(new MenuEvent());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ResultEvent event = new ResultEvent();
		event.requestCode = requestCode;
		event.resultCode = resultCode;
		event.data = data;
		send(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CommonUtil.notifiedPage != null) {
			send(CommonUtil.notifiedPage);
			// Cleared after sending, so the same event is not sent again on the next resume.
			CommonUtil.notifiedPage = null;
		}
	}
}
