package com.galmeto.engine.live.lib;

/**
 * Effect 11, "warm": a warm cast.
 */
public class WarmFilter extends BaseFilter {
	public WarmFilter() {
		super(vertexShader, effect("\tc *= vec3(1.15, 1.05, 0.85);\n"));
	}
}
