/*
 * Tests MAudioIn's capture thread under Robolectric, feeding ShadowAudioRecord a scripted source
 * in place of the microphone. The first test makes the first read come back short, then watches
 * the value read back through GetConfig(10) become nonzero as full blocks go through. The second
 * test makes reads slow and checks that Uninit does not return while one is in progress. tearDown
 * clears the source so one test's script does not reach the next.
 */
package com.galmeto.meshow.room.videoplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MAudioInTest {

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	// The mic answers one read short: the next reads must fill the rest of the block, so blocks keep reaching their consumer
	@Test
	public void aShortReadStillCompletesTheBlock() throws Exception {
		// A one-element array lets the anonymous source count its calls, since a captured local
		// must be effectively final.
		final int[] reads = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Only the first call is short, filling 100 bytes; every later call fills
				// everything asked for.
				int n = reads[0]++ == 0 ? 100 : size;
				for (int i = offset; i < offset + n; i++) {
					// Bytes alternate 0 and 0x40 by absolute index, so each 16-bit little-endian
					// sample is 0x4000, which is nonzero and lets a computed volume rise above
					// zero.
					data[i] = (byte) (i % 2 == 0 ? 0 : 0x40);
				}
				return n;
			}
		});
		MAudioIn mic = new MAudioIn();
		mic.Init(MAudioBase.MAUDIO_FORMAT_PCM, 1, MAudioBase.MAUDIO_BITPERSAMPLE_16, 44100, 8192, 0, 0);
		// No native consumer: with EQ on, each block sets the spectrum volume
		mic.SetConfig(9, 1, 0);
		mic.Start();
		// Polls up to 300 times at 20 ms, about 6 s, until the value read back leaves 0.
		for (int i = 0; i < 300 && mic.GetConfig(10, 0, 0) == 0; i++) {
			Thread.sleep(20);
		}
		mic.Stop();

		// Read again after Stop, so a block that completed before stopping still counts.
		assertTrue(mic.GetConfig(10, 0, 0) > 0);
	}

	// Closing the mic while a read is under way: Uninit must wait for the reader, so nothing reads the released recorder
	@Test
	public void uninitWaitsForTheReader() throws Exception {
		final AtomicBoolean reading = new AtomicBoolean();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				reading.set(true);
				try {
					Thread.sleep(50);	// the mic's pace
				} catch (InterruptedException ignored) {
				}
				reading.set(false);
				return size;
			}
		});
		MAudioIn mic = new MAudioIn();
		mic.Init(MAudioBase.MAUDIO_FORMAT_PCM, 1, MAudioBase.MAUDIO_BITPERSAMPLE_16, 44100, 8192, 0, 0);
		mic.Start();
		// Waits until the reader is inside one of its 50 ms reads, so Uninit overlaps a read in
		// progress.
		for (int i = 0; i < 300 && !reading.get(); i++) {
			Thread.sleep(10);
		}

		mic.Uninit();

		// Stays true only if Uninit returned while the reader was still sleeping inside the read.
		assertFalse(reading.get());
	}
}
