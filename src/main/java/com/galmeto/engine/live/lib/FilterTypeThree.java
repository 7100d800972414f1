package com.galmeto.engine.live.lib;

/**
 * Effect 3, "juicy": stronger colours.
 */
public class FilterTypeThree extends BaseFilter {
	public FilterTypeThree() {
		super(vertexShader, effect("\tc = mix(vec3(g), c, 1.6);\n"));
	}
}
