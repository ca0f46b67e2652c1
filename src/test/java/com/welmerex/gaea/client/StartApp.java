/*
 * Boots the launcher activity under Robolectric with native graphics, runs its main looper for
 * about three seconds, then prints the current page stack's app id and page titles, starring the
 * current page, and renders the whole window into a PNG file.
 */
package com.welmerex.gaea.client;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.core.engine.ModuleManager;
import com.welmerex.gaea.client.core.pagestack.PageStack;
import com.welmerex.gaea.client.core.pagestack.WindowModule;
import com.welmerex.gaea.client.html.JsPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The README's start: runs GaeaAndroid under Robolectric, prints the current stack and saves the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		GaeaAndroid activity = Robolectric.buildActivity(GaeaAndroid.class).setup().get();
		// Idles repeatedly for three seconds of wall-clock time, 20 ms apart, so tasks posted by
		// earlier passes also run before the stack is read.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		PageStack stack = ((WindowModule) ModuleManager.getInstance().getModule(0)).getCurrentStack();
		System.out.println("app: " + stack.appId);
		for (Object page : stack.getPages()) {
			System.out.println((page == stack.getCurrentPage() ? "* " : "  ") + ((JsPage) page).title);
		}
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}
}
