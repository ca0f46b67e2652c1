// The renderer's plain stand-in: it paints the theme's background, the page title and the body text.
package com.welmerex.gaea.client.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welmerex.gaea.client.html.JsPage;
import com.welmerex.gaea.client.model.Bounds;
import com.welmerex.gaea.client.model.ThemeInfo;

public class PageRenderer {
	public void render(Canvas canvas, JsPage page, Bounds b, ThemeInfo theme) {
		if (canvas == null) {
			return;
		}
		// With no theme given, the app theme is looked up. Its colors stay 0 when the resources
		// are missing.
		if (theme == null) {
			theme = ThemeManager.getInstance().getAppTheme();
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(theme.backgroundColor);
		canvas.drawRect(b.x, b.y, b.x + b.width, b.y + b.height, paint);
		// Text size follows the smaller side: a 400 by 800 area gives 20, and small areas bottom
		// out at 12.
		float size = Math.max(12, Math.min(b.width, b.height) / 20f);
		float y = b.y + size * 2;
		paint.setColor(theme.textColor);
		paint.setTextSize(size * 1.3f);
		paint.setFakeBoldText(true);
		canvas.drawText(page.title, b.x + size, y, paint);
		paint.setTextSize(size);
		paint.setFakeBoldText(false);
		float width = b.width - 2 * size;
		// The body is split at newlines, and the whitespace around each break is dropped.
		for (String line : page.bodyText.split("\\s*\n\\s*")) {
			// No new line starts once the baseline has reached the bottom edge, so the remaining
			// text is not drawn.
			while (line.length() > 0 && y < b.y + b.height) {
				// At least one character is taken, so every pass shortens the line and the loop
				// ends.
				int n = Math.max(1, paint.breakText(line, true, width, null));
				int space = line.lastIndexOf(' ', n);
				// When the rest does not fit and a space lies after index 0, the cut moves to just
				// past that space, so words stay whole.
				if (n < line.length() && space > 0) {
					n = space + 1;
				}
				y += size * 1.5f;
				canvas.drawText(line, 0, n, b.x + size, y, paint);
				line = line.substring(n);
			}
		}
	}
}
