/*
 * Ordinal order is the quarter-turn count that fromDegrees indexes by, so -90 gives ROTATION_270.
 */
package com.galmeto.engine.live.lib;

/**
 * Clockwise rotation of the camera picture, in quarter turns.
 */
public enum Rotation {
	NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

	// Whole quarter turns only: 90 and -270 both give ROTATION_90
	public static Rotation fromDegrees(int degrees) {
		return values()[(degrees / 90) & 3];
	}
}
