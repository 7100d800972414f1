/*
 * Scales red down and blue up; values above 1 are clamped.
 */
package com.galmeto.engine.live.lib;

/**
 * Effect 4, "blue": a cool blue cast.
 */
public class BlueFilter extends BaseFilter {
	public BlueFilter() {
		super(vertexShader, effect("\tc *= vec3(0.85, 0.95, 1.2);\n"));
	}
}
