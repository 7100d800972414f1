/*
 * Stretches contrast 1.3 times; in a corner d² is 0.5, which darkens the pixel to 10%.
 */
package com.galmeto.engine.live.lib;

/**
 * Effect 7, "lomo": more contrast and dark corners.
 */
public class LomoFilter extends BaseFilter {
	public LomoFilter() {
		super(vertexShader, effect("\tc = ((c - 0.5) * 1.3 + 0.5) * (1.0 - 1.8 * d * d);\n"));
	}
}
