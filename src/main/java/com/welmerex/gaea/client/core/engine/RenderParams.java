/*
 * Plain holder of draw position, mode, flags, layer, level and a repaint flag.
 */
package com.welmerex.gaea.client.core.engine;

public class RenderParams {
	public int left, top, drawMode, drawFlags, layer, level;
	public boolean repaint;
}
