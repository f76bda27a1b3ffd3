/*
 * Plain JUnit tests of LameConvertHelper: one checks the LAME version string; the other writes a
 * 16-bit mono WAV to a temp file, converts it with convertmp3 and checks that the output starts
 * with an MPEG frame sync and has a fitting size.
 */
package com.quaretor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;

public class LameConvertHelperTest {

	@Test
	public void givesLamesVersion() {
		// Only leading digits, a dot and more digits are checked.
		assertTrue(LameConvertHelper.getLameVersion().matches("\\d+\\.\\d+.*"));
	}

	/** Two seconds of 16 kHz mono tone in a WAV become MP3 frames; bytes past the header's data length are not read. */
	@Test
	public void convertsAWavToMp3() throws Exception {
		int samples = 32000;
		// 44 header bytes, 64000 data bytes for 32000 samples, and 800 zero bytes past the
		// declared data.
		ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2 + 800).order(ByteOrder.LITTLE_ENDIAN);
		// A canonical PCM header: RIFF size 36 + 64000, then a 16-byte fmt chunk with format 1,
		// one channel, 16000 Hz, byte rate 32000 = 16000 * 2, block align 2 and 16 bits, then data
		// size 64000.
		wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
		for (int t = 0; t < samples; t++) {
			wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000.0)));
		}
		File in = File.createTempFile("lame", ".wav");
		File out = File.createTempFile("lame", ".mp3");
		Files.write(in.toPath(), wav.array());

		LameConvertHelper.convertmp3(in.getPath(), out.getPath());

		byte[] mp3 = Files.readAllBytes(out.toPath());
		// 0xff followed by three set top bits form the MPEG frame sync.
		assertEquals(0xff, mp3[0] & 0xff);
		assertEquals(0xe0, mp3[1] & 0xe0);
		// Bounds for two seconds of audio, twice the range the recording test allows for one.
		assertTrue(mp3.length > 4000 && mp3.length < 16000);
	}
}
