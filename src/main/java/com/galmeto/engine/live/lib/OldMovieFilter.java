/*
 * Tints the grey value g, and brightness falls to about 43% in the corners.
 */
package com.galmeto.engine.live.lib;

/**
 * Effect 2, "oldMovie": sepia, darkened towards the corners.
 */
public class OldMovieFilter extends BaseFilter {
	public OldMovieFilter() {
		super(vertexShader, effect("\tc = vec3(1.07, 0.74, 0.43) * g * (1.0 - 0.8 * d);\n"));
	}
}
