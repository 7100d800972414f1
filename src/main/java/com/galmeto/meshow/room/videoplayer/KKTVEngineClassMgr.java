/*
 * Both methods are native, so the library must be loaded before either runs, or the call throws
 * UnsatisfiedLinkError.
 */
package com.galmeto.meshow.room.videoplayer;

/**
 * The native engine's object manager (libKKTVEngine.so): makes and frees its engine objects by type.
 */
public class KKTVEngineClassMgr {
	public static final int VIDEOPLAYENGINE = 1;

	public native int ObjectCreate(int type, int[] handle);

	public native int Objectdestroy(int type, int handle);
}
