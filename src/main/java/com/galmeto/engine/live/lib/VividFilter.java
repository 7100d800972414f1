package com.galmeto.engine.live.lib;

/**
 * Effect 9, "vivid": more contrast and saturation.
 */
public class VividFilter extends BaseFilter {
	public VividFilter() {
		super(vertexShader, effect("\tc = mix(vec3(g), (c - 0.5) * 1.2 + 0.5, 1.3);\n"));
	}
}
