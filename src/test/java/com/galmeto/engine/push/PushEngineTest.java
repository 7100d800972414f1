/*
 * Checks PushEngine under Robolectric after registering a hardware encoder with
 * ShadowMediaCodecList, so the engine takes the hard-encode path with no device present. Each test
 * builds a 640x480 engine through hardEngine, starts a push to a local RTMP address, and then
 * inspects either the engine's two encoder threads or the frames it queues. The native pushengine
 * library must load in the static block before any engine call.
 */
package com.galmeto.engine.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PushEngineTest {
	static {
		// Runs once when the class loads. An UnsatisfiedLinkError here fails every test in the
		// class before any of them starts.
		System.loadLibrary("pushengine");
	}

	// Hard encoding in normal mode: stopping must end both encoder threads and leave the caller alone
	@Test
	public void stopPushEndsTheEncoderThreadsNotTheCaller() throws Exception {
		PushEngine engine = hardEngine();
		assertEquals(0, engine.startPush("rtmp://127.0.0.1/live/test"));
		Thread video = engine.encodeVideo;
		Thread audio = engine.encodeAudio;
		// both wait for frames
		for (int i = 0; i < 500 && (video.getState() != Thread.State.WAITING || audio.getState() != Thread.State.WAITING); i++) {
			Thread.sleep(10);
		}

		engine.stopPush();

		// Thread.interrupted also clears the flag, so this both asserts that stopPush did not
		// interrupt the test thread and keeps the joins below from throwing.
		assertFalse(Thread.interrupted());
		// The bounded joins keep a stuck thread from hanging the run, and isAlive then turns a
		// timeout into a failure.
		video.join(5000);
		audio.join(5000);
		assertFalse(video.isAlive());
		assertFalse(audio.isAlive());
	}

	// The preview size changes, then the app goes to the background: the black frames must have the new size
	@Test
	public void blackFramesTakeTheNewPreviewSize() throws Exception {
		PushEngine engine = hardEngine();
		final List<Integer> sizes = new CopyOnWriteArrayList<Integer>();
		// Swaps in the queue before startPush so every offered frame records its byte size.
		// CopyOnWriteArrayList is used because the encoder thread adds sizes while the test thread
		// reads them.
		engine.videoQueue = new ArrayBlockingQueue<VideoFrame>(20) {
			@Override
			public boolean offer(VideoFrame frame) {
				sizes.add(frame.getDataSize());
				return super.offer(frame);
			}
		};
		assertEquals(0, engine.startPush("rtmp://127.0.0.1/live/test"));
		// Shrinks the preview while pushing, before any black frame exists, so the first black
		// frame shows which size the engine uses.
		engine.setPreviewSize(320, 240);

		engine.setRunBackGround(true);
		// Waits up to about 5 s for the first frame; if none arrives, sizes.get(0) below throws.
		for (int i = 0; i < 500 && sizes.isEmpty(); i++) {
			Thread.sleep(10);
		}
		engine.stopPush();

		// Semi-planar YUV 4:2:0 takes 1.5 bytes per pixel, so 320*240*3/2 = 115200 bytes. A frame
		// built with the old 640x480 size would hold 460800.
		assertEquals(320 * 240 * 3 / 2, (int) sizes.get(0));
	}

	// A 640x480 engine that encodes through a hard encoder, in normal mode
	private static PushEngine hardEngine() {
		// Registers an encoder for CodecSelector.MIME_TYPE at 640x480 that accepts only
		// semi-planar YUV 4:2:0, so the hard-encode setup below finds a match.
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
						.setMediaFormat(MediaFormat.createVideoFormat(CodecSelector.MIME_TYPE, 640, 480))
						.setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
				.build());
		PushParam param = new PushParam();
		param.setAudioChannel(12);
		param.setAudioSampleRate(44100);
		param.setAudioBitRate(128000);
		param.setVideoFormat(17);
		param.setVideoWidth(640);
		param.setVideoHeight(480);
		param.setPreviewWidth(640);
		param.setPreviewHeight(480);
		param.setEncodeType(PushParam.PUSH_DATA_HARD_ENCODE);
		param.setPushMode(PushParam.PUSH_CAMERA_MODE_NORMAL);
		PushEngine engine = new PushEngine();
		// A nonzero result fails here, in the helper, rather than later inside the test body.
		assertEquals(0, engine.createEngine(param));
		return engine;
	}
}
