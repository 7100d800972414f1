/*
 * Pushes c away from its grey value g: with g 0.5, a channel at 0.7 becomes 0.82.
 */
package com.galmeto.engine.live.lib;

/**
 * Effect 3, "juicy": stronger colours.
 */
public class JuicyFilter extends BaseFilter {
	public JuicyFilter() {
		super(vertexShader, effect("\tc = mix(vec3(g), c, 1.6);\n"));
	}
}
