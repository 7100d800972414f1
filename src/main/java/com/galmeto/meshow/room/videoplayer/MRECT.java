/*
 * A mutable rectangle shared by VCEParameters and ViewPort; setRect overwrites all four edges at
 * once and does not check their order.
 */
package com.galmeto.meshow.room.videoplayer;

/**
 * A rectangle in view pixels.
 */
public class MRECT {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public void setRect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
