/*
 * Keeps 40% of the colour over grey, then warms the result by reducing blue.
 */
package com.galmeto.engine.live.lib;

/**
 * Effect 8, "retro": faded, warm colours.
 */
public class RetroFilter extends BaseFilter {
	public RetroFilter() {
		super(vertexShader, effect("\tc = mix(vec3(g), c, 0.4) * vec3(1.1, 1.0, 0.8);\n"));
	}
}
