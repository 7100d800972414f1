/*
 * Edges are stored as given; nothing here checks their order or range.
 */
package com.galmeto.engine.push;

/**
 * The part of the picture that is pushed, in pixels. The native engine reads these fields by
 * name, so they must keep their names.
 */
public class MRect {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
