/*
 * Mutable public fields; ClientRect stays null until an MRECT is assigned, and Mode and Rotate
 * start at 0.
 */
package com.galmeto.meshow.room.videoplayer;

/**
 * Where the video is drawn on the surface, with its fit mode and rotation.
 */
public class ViewPort {
	public MRECT ClientRect;
	public int Mode;
	public int Rotate;
}
