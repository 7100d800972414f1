package com.galmeto.engine.live.lib;

/**
 * Effect 10, "violet": a violet cast.
 */
public class FilterTypeTen extends BaseFilter {
	public FilterTypeTen() {
		super(vertexShader, effect("\tc *= vec3(1.1, 0.85, 1.2);\n"));
	}
}
