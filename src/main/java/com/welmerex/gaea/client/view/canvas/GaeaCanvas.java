package com.welmerex.gaea.client.view.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.welmerex.gaea.client.core.engine.DrawEvent;
import com.welmerex.gaea.client.core.engine.ModuleManager;
import com.welmerex.gaea.client.core.engine.RenderRequest;
import com.welmerex.gaea.client.html.JsPage;

/** Draws a page: onDraw sends a DrawEvent to module 0, which renders it through the page's stack. */
public class GaeaCanvas extends View {
	public JsPage page;
	/** The page being animated in or out, drawn instead of the others until the animation ends. */
	JsPage drawPage;
	RenderRequest request;
	Canvas canvas;

	public GaeaCanvas(Context context) {
		super(context);
	}

	public void setPage(JsPage page) {
		this.page = page;
		request = null;
	}

	/** Whether the page comes or goes (closing), it is drawn while the canvas animates. */
	public void setDrawPage(JsPage page, boolean closing) {
		drawPage = page;
		invalidate();
	}

	public void requestDraw(RenderRequest request) {
		this.request = request;
		invalidate();
	}

	/** The android Canvas being drawn; valid during onDraw only. */
	public Canvas getCanvas() {
		return canvas;
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		drawPage = null;
	}

	@Override
	protected void onDraw(Canvas c) {
		CanvasState state = request == null || request.state == null ? new CanvasState() : request.state;
		DrawEvent event = new DrawEvent();
		event.graphics = this;
		event.page = drawPage != null ? drawPage : request != null && request.page != null ? request.page : page;
		event.drawMode = state.mode;
		event.x = state.offsetX;
		event.y = state.offsetY;
		event.width = getWidth();
		event.height = getHeight();
		event.viewport = new Rect(event.x, event.y, event.x + event.width, event.y + event.height);
		canvas = c;
		c.save();
		if (state.scale > 0) {
			c.scale(state.scale, state.scale);
		}
		ModuleManager.getInstance().sendEvent(0, event, getContext());
		c.restore();
		canvas = null;
	}
}
