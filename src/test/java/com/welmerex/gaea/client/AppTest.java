package com.welmerex.gaea.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.core.engine.ModuleEvent;
import com.welmerex.gaea.client.core.engine.ModuleManager;
import com.welmerex.gaea.client.core.engine.PageLoadEvent;
import com.welmerex.gaea.client.core.pagestack.PageStack;
import com.welmerex.gaea.client.core.pagestack.WindowModule;
import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.model.AppConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.GatewayServer;

/** Starts GaeaAndroid as the app starts and gives the tests its modules, pages and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static GatewayServer server;
	static File serverData;
	protected ActivityController<GaeaAndroid> controller;
	protected GaeaAndroid activity;
	protected WindowModule window;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(GaeaAndroid.class).setup();
		activity = controller.get();
		idle();
		window = (WindowModule) ModuleManager.getInstance().getModule(0);
	}

	/** Starts the stand-in once on a free port with a copy of its data, and points the setting at it. */
	protected void serve() throws Exception {
		if (server == null) {
			serverData = Files.createTempDirectory("gateway").toFile();
			copy(new File("stubs/server/data"), serverData);
			server = new GatewayServer(0, serverData);
			server.start();
		}
		AppConfig.getServerSettings().serverIp = "127.0.0.1";
		AppConfig.getServerSettings().serverPort = server.port();
	}

	static void copy(File from, File to) throws Exception {
		to.mkdirs();
		for (File f : from.listFiles()) {
			if (f.isDirectory()) {
				copy(f, new File(to, f.getName()));
			} else {
				Files.copy(f.toPath(), new File(to, f.getName()).toPath());
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run (animations included) for the given time. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, for replies that come from another thread. */
	protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	protected boolean send(int module, ModuleEvent event) {
		return ModuleManager.getInstance().sendEvent(module, event, activity);
	}

	protected PageStack stack() {
		return window.getCurrentStack();
	}

	protected JsPage top() {
		return stack().getCurrentPage();
	}

	protected static String page(String title, String attributes, String script) {
		return "<html " + attributes + "><head><title>" + title + "</title></head><body>" + title + " text"
				+ (script == null ? "" : "<script>" + script + "</script>") + "</body></html>";
	}

	/** Opens a page in the current stack through module 0 and lets its opening finish. */
	protected JsPage open(String content, int action) {
		PageLoadEvent event = new PageLoadEvent();
		event.appId = stack().appId;
		event.content = content;
		event.action = action;
		send(0, event);
		idleFor(1000);
		return top();
	}
}
