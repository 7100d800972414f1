/*
 * Raises each channel to the power 0.8, so 0.5 becomes about 0.574, then tints it.
 */
package com.galmeto.engine.live.lib;

/**
 * Effect 6, "fresh": lighter, with a green-cyan touch.
 */
public class FreshFilter extends BaseFilter {
	public FreshFilter() {
		super(vertexShader, effect("\tc = pow(c, vec3(0.8)) * vec3(0.95, 1.05, 1.05);\n"));
	}
}
