/*
 * Red gets steeper contrast, green is lifted, and blue is squeezed into 0.15..0.85, so black
 * becomes slightly blue.
 */
package com.galmeto.engine.live.lib;

/**
 * Effect 5, "crossProcess": a separate curve per channel.
 */
public class CrossProcessFilter extends BaseFilter {
	public CrossProcessFilter() {
		super(vertexShader, effect("\tc = vec3(smoothstep(0.05, 0.95, c.r), pow(c.g, 0.85), c.b * 0.7 + 0.15);\n"));
	}
}
