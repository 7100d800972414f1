/*
 * Drives VideoPlayer against a real PlaySurface inside a Robolectric activity, with the native
 * KKTVEngine library loaded first. The test sets a source before any surface exists, then fires
 * the fake holder's callbacks by hand, running the main looper after each step so posted events
 * reach heard. The player helper attaches a listener that records load and failure events, and it
 * shares the heard list with the surface's own shown listener so their order is checked as one
 * sequence.
 */
package com.galmeto.meshow.room.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.renvonor.ui.widget.videoplayer.Global;
import com.renvonor.ui.widget.videoplayer.PlaySurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	static {
		System.loadLibrary("KKTVEngine");
	}

	/**
	 * Events are kept in arrival order, so the assertions check order as well as occurrence.
	 */
	private final List<String> heard = new ArrayList<String>();

	// A stream set before the surface exists plays once it does: the surface takes the video's shape and says it shows;
	// a stream that can't be opened is reported as failed
	@Test
	public void playsOnceTheSurfaceIsReadyAndReportsFailure() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PlaySurface surface = new PlaySurface(activity, null);
		FrameLayout frame = new FrameLayout(activity);
		// A fixed 320x240 slot gives the surface a known width for the height check below.
		frame.addView(surface, new FrameLayout.LayoutParams(320, 240));
		activity.setContentView(frame);
		surface.setLiveLoadCompleteListener(new PlaySurface.OnLiveLoadCompleteListener() {
			@Override
			public void onLiveLoadComplete() {
				heard.add("shown");
			}
		});
		VideoPlayer player = player(surface, activity);
		player.setVideoSource("rtmp://127.0.0.1/live/7");
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing is reported yet, because no surface has been created.
		assertEquals(0, heard.size());

		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Iterates over a copy, so a callback that adds or removes callbacks on the holder cannot
		// break the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// Reports the surface's size after creation, in the same order as the platform does.
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 240);
		shadowOf(Looper.getMainLooper()).idle();
		// 640x480 shown at the surface's width
		assertEquals("[loaded, shown]", heard.toString());
		// 640x480 is 4:3, so at a width of 320 the height becomes 320*480/640 = 240.
		assertEquals(240, surface.getLayoutParams().height);
		// Global keeps the size in static fields, which is why the end of the test sets them back
		// to 0 for later tests in the same sandbox.
		assertEquals(240, Global.portraitVideoHeight);

		// Destroys the first player before reusing the surface, and clears heard so the check
		// below sees only the second player's events.
		player.onDestroy(true);
		heard.clear();
		player = player(surface, activity);
		player.setVideoSource("null?only-audio=1");
		shadowOf(Looper.getMainLooper()).idle();
		// Checks only the last event, so whatever the player reports before the failure does not
		// matter.
		assertEquals("failed", heard.get(heard.size() - 1));
		Global.portraitVideoWidth = Global.portraitVideoHeight = 0;
	}

	private VideoPlayer player(PlaySurface surface, Activity activity) {
		VideoPlayer player = new VideoPlayer(surface, activity, false);
		player.setVideoPlayListener(new VideoPlayer.VideoPlayListener() {
			@Override
			public void onLoadingComplete() {
				heard.add("loaded");
			}

			@Override
			public void onBuffLoading() {
			}

			@Override
			public void onStreamLoadFailed() {
				heard.add("failed");
			}

			@Override
			public void notifyNetworkState(int state) {
			}
		});
		return player;
	}
}
