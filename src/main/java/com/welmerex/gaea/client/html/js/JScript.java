package com.welmerex.gaea.client.html.js;

import android.util.Log;

import com.welmerex.gaea.client.html.JsPage;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/** A page's scripts, run by Rhino in interpreted mode; their functions are called by name. */
public class JScript {
	Scriptable scope;

	public JScript(JsPage page, String source) {
		Context cx = enter();
		try {
			scope = cx.initStandardObjects();
			cx.evaluateString(scope, source, page.pageUrl == null ? "page" : page.pageUrl, 1, null);
		} catch (RhinoException e) {
			Log.e("JScript", "script error", e);
		} finally {
			Context.exit();
		}
	}

	static Context enter() {
		Context cx = Context.enter();
		cx.setOptimizationLevel(-1);
		return cx;
	}

	public boolean hasFunction(String name) {
		return ScriptableObject.getProperty(scope, name) instanceof Function;
	}

	/** Returns the function's result, null when the function is not defined or fails. */
	public Object callJSFunction(String name, Object[] args) {
		Context cx = enter();
		try {
			if (!hasFunction(name)) {
				return null;
			}
			Object[] jsArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				jsArgs[i] = Context.javaToJS(args[i], scope);
			}
			return ((Function) ScriptableObject.getProperty(scope, name)).call(cx, scope, scope, jsArgs);
		} catch (RhinoException e) {
			Log.e("JScript", name, e);
			return null;
		} finally {
			Context.exit();
		}
	}

	/** Calls the function with one argument and returns the truth of its result, false when it is not defined. */
	public boolean callTruth(String name, Object arg) {
		Context.enter();
		try {
			Object result = callJSFunction(name, new Object[] { arg });
			return result != null && Context.toBoolean(result);
		} finally {
			Context.exit();
		}
	}
}
