/*
 * Checks the voice codec and receive path on synthetic frames made by pcm(), with peak() reading
 * back the loudest sample of a buffer. The first test runs one frame through encode and decode and
 * requires both compression and close sample values. The second marshals three PMPStreamData
 * packets, feeds them to AudioMgr out of order, and expects playback in seq order. Each played
 * frame's peak must match the level its packet was encoded at.
 */
package com.lorneza.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorneza.audio.engine.AudioEngine;
import com.lorneza.medianet.proto.PMPStreamData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The voice engine through the native tpaudio library: the codec, and received packets played in order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioEngineTest {

	/** One 40 ms frame of 8 kHz 16-bit little-endian PCM, as RecordThread reads it. */
	private static byte[] pcm(int level) {
		// The frame holds 320 samples of 2 bytes each; at 8 kHz, 320 samples last 40 ms.
		byte[] b = new byte[640];
		for (int i = 0; i < 320; i++) {
			// The sine completes a cycle about every 25 samples, so each frame peaks close to
			// level. Levels up to 9000 stay within the short range.
			short s = (short) (level * Math.sin(i / 4.0));
			// The low byte is written first, then the high byte, which gives little-endian order.
			b[2 * i] = (byte) s;
			b[2 * i + 1] = (byte) (s >> 8);
		}
		return b;
	}

	private static int peak(byte[] b, int len) {
		int peak = 0;
		// The i + 1 < len test skips a trailing odd byte.
		for (int i = 0; i + 1 < len; i += 2) {
			// The & 0xff keeps the low byte from sign-extending, and the cast restores the sign.
			// For example, bytes 0x30 and 0xF8 give -2000, so the peak is 2000.
			peak = Math.max(peak, Math.abs((short) ((b[i] & 0xff) | (b[i + 1] << 8))));
		}
		return peak;
	}

	@Test
	public void encodeThenDecodeGivesAudioOfTheSameLength() {
		AudioEngine engine = new AudioEngine(AudioSDK.QUALITY_NORMAL);
		byte[] in = pcm(8000);
		byte[] coded = new byte[4096];
		int clen = engine.encode(in, in.length, coded, coded.length);
		// A length from 1 to 639 proves the codec both produced output and compressed the frame.
		assertTrue(clen > 0 && clen < in.length);

		byte[] out = new byte[in.length];
		assertEquals(in.length, engine.decode(coded, clen, out, out.length));
		for (int i = 0; i < in.length; i += 2) {
			int a = (short) ((in[i] & 0xff) | (in[i + 1] << 8));
			int b = (short) ((out[i] & 0xff) | (out[i + 1] << 8));
			// Lossy coding allows an error of 16 + |a|/16; for a = 8000 that is 516.
			assertTrue(a + " / " + b, Math.abs(a - b) <= 16 + Math.abs(a) / 16);
		}
		engine.close();
	}

	@Test
	public void receivedVoicePlaysInSeqOrderAndAGapAsksForTheMissingPacket() {
		AudioMgr mgr = new AudioMgr(AudioSDK.QUALITY_NORMAL);
		byte[][] packets = new byte[4][];
		for (int seq = 1; seq <= 3; seq++) {
			byte[] coded = new byte[4096];
			PMPStreamData data = new PMPStreamData();
			data.sid = 5;
			data.from = 10002;
			data.seq = seq;
			data.payload = coded;
			// Levels 3000, 6000 and 9000 make each packet's frame distinguishable by its peak
			// after decoding.
			data.len = mgr.getAudioEngine().encode(pcm(seq * 3000), 640, coded, coded.length);
			// The array is indexed by seq, so slot 0 stays empty.
			packets[seq] = data.marshall();
		}
		long now = System.currentTimeMillis();
		assertEquals(0, mgr.addPacket(now, packets[1], packets[1].length));
		// Packet 3 arriving after 1 leaves a gap, and the call returns the missing seq, 2.
		assertEquals(2, mgr.addPacket(now, packets[3], packets[3].length));
		assertEquals(0, mgr.addPacket(now, packets[2], packets[2].length));

		byte[] play = new byte[640];
		for (int seq = 1; seq <= 3; seq++) {
			assertEquals(640, mgr.getPacket(now, play, play.length));
			// The tolerance is a sixteenth of the level; for seq 3 that is 9000 ± 562.
			assertEquals(seq * 3000, peak(play, 640), seq * 3000 / 16);
		}
		// Once the queue is empty, no bytes are returned.
		assertEquals(0, mgr.getPacket(now, play, play.length));
		mgr.release();
	}
}
