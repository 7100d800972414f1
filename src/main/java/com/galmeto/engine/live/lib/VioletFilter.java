package com.galmeto.engine.live.lib;

/**
 * Effect 10, "violet": a violet cast.
 */
public class VioletFilter extends BaseFilter {
	public VioletFilter() {
		super(vertexShader, effect("\tc *= vec3(1.1, 0.85, 1.2);\n"));
	}
}
