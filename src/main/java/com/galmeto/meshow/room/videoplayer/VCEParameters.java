/*
 * Plain public fields with no constructor or defaults: references start null and ints start at 0,
 * so each one must be assigned before the object is handed over.
 */
package com.galmeto.meshow.room.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

/**
 * What PlayerEngine plays and where: the stream URL, the surface and its rectangle, the play mode
 * (audio or video) and the handler that gets the player's events.
 */
public class VCEParameters {
	public MRECT ClientRect;
	public String Url;
	public int CPUType;
	public int androidVersion;
	public Context appContext;
	public Handler mHandler;
	public int playMode;
	public Surface hDevice;
}
