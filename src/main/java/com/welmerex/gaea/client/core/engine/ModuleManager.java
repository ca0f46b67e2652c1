/*
 * Process-wide registry of modules, keyed by id in a concurrent map. Registering a module whose id
 * is taken replaces the earlier one. sendEvent calls handleEvent on the caller's own thread.
 */
package com.welmerex.gaea.client.core.engine;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleManager {
	private static final ModuleManager INSTANCE = new ModuleManager();
	private final Map<Integer, BaseModule> modules = new ConcurrentHashMap<>();

	public static ModuleManager getInstance() {
		return INSTANCE;
	}

	public void register(BaseModule m) {
		modules.put((int) m.getModuleId(), m);
	}

	public BaseModule getModule(int id) {
		return modules.get(id);
	}

	/** Delivers now; false when no module has the id. */
	public boolean sendEvent(int id, ModuleEvent event, Context context) {
		BaseModule m = modules.get(id);
		return m != null && m.handleEvent(event, context);
	}
}
