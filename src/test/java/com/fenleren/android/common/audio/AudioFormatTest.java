/*
 * Writes 100 ms of a synthetic 16-bit PCM tone through the recorder's WAV stream into a temporary
 * folder. It then checks that WavFileInfo reads the same format back, and that transcoding to
 * µ-law and back keeps every sample within one µ-law step. recordPcm feeds both tests, while write
 * and readAll move whole byte arrays between streams and files. Every file comes from the rule's
 * folder, which JUnit deletes after each test.
 */
package com.fenleren.android.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenleren.android.common.audio.recorder.RawPcm2WavFileOutputStream;
import com.fenleren.android.common.audio.transcoders.Pcm2UlawTranscodingInputStream;
import com.fenleren.android.common.audio.transcoders.Ulaw2PcmTranscodingOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * WAV headers as the recorder writes and the player reads them, and the µ-law transcoders.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFormatTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * At 8000 samples a second, 800 samples last 100 ms and take 1600 bytes of 16-bit data, which
	 * are the duration and size the first test expects.
	 */
	static final int SAMPLES = 800;

	short sample(int i) {
		// A sine with a period of about 44 samples (2π·7) whose amplitude grows linearly with i.
		// Values run from near zero to just under 30000, so they always fit a short; at i = 400
		// the bound is 15000.
		return (short) (30000 * Math.sin(i / 7.0) * i / SAMPLES);
	}

	/** 100 ms of 8 kHz 16-bit mono PCM, written the way AudioRecorder does. */
	File recordPcm() throws Exception {
		File file = folder.newFile("pcm.wav");
		RawPcm2WavFileOutputStream out = new RawPcm2WavFileOutputStream(file, 1, 8000, 16);
		for (int i = 0; i < SAMPLES; ++i) {
			// Little-endian: the low byte comes first, then the high byte, taken by shifting the
			// short right 8 bits.
			out.write(new byte[] { (byte) sample(i), (byte) (sample(i) >> 8) });
		}
		// The stream is closed before the file is handed out, so the header is read only after all
		// writing has ended.
		out.close();
		return file;
	}

	File write(String name, byte[] data) throws Exception {
		File file = folder.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reading stops once read returns 0 or -1, and 333-byte chunks do not line up with 2-byte
		// samples or with the header's end.
		byte[] buffer = new byte[333];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void recordedHeaderReadsBack() throws Exception {
		WavFileInfo info = WavFileInfo.getWavFileInfo(recordPcm());

		assertEquals(WavSpec.FMT_AUDIO_FORMAT_PCM, info.getAudioFormat());
		assertEquals(1, info.getChannelNumber());
		assertEquals(8000, info.getRate());
		assertEquals(16, info.getBitsPerSample());
		assertEquals(2 * SAMPLES, info.getAudioDataSize());
		assertEquals(100, info.getDuration());
	}

	@Test
	public void pcmToUlawAndBackStaysWithinTheCodecStep() throws Exception {
		byte[] ulaw = readAll(new Pcm2UlawTranscodingInputStream(new FileInputStream(recordPcm()), 100));
		WavFileInfo ulawInfo = WavFileInfo.getWavFileInfo(write("ulaw.wav", ulaw));
		assertEquals(WavSpec.FMT_AUDIO_FORMAT_ULAW, ulawInfo.getAudioFormat());
		assertEquals(8, ulawInfo.getBitsPerSample());
		// µ-law uses one byte per sample, so the data chunk halves from 1600 bytes to 800.
		assertEquals(SAMPLES, ulawInfo.getAudioDataSize());

		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		Ulaw2PcmTranscodingOutputStream out = new Ulaw2PcmTranscodingOutputStream(pcm, 64);
		// Feeds the µ-law file, header included, in 50-byte pieces, so the decoder gets the header
		// and the data split across several writes.
		for (int i = 0; i < ulaw.length; i += 50) {
			out.write(ulaw, i, Math.min(50, ulaw.length - i));
		}
		out.close();
		File decoded = write("decoded.wav", pcm.toByteArray());
		WavFileInfo info = WavFileInfo.getWavFileInfo(decoded);
		assertEquals(WavSpec.FMT_AUDIO_FORMAT_PCM, info.getAudioFormat());
		assertEquals(2 * SAMPLES, info.getAudioDataSize());

		RandomAccessFile file = new RandomAccessFile(decoded, "r");
		// getAudioDataOffset points at the start of the data chunk's header, so the chunk header
		// size is skipped to reach the first sample.
		file.seek(info.getAudioDataOffset() + WavSpec.ChunkHeader.CHUNK_HEADER_SIZE);
		// Worked bound: a sample of 1000 may come back off by at most (1000 + 132) / 16 = 70.
		for (int i = 0; i < SAMPLES; ++i) {
			// Reassembles a little-endian sample; the cast to short turns a high byte of 128 or
			// more into a negative value.
			int value = (short) ((file.read() & 0xff) | (file.read() << 8));
			// A µ-law segment's step is at most a sixteenth of the biased magnitude.
			assertTrue(i + ": " + sample(i) + " became " + value, Math.abs(value - sample(i)) <= (Math.abs(sample(i)) + 132) / 16);
		}
		file.close();
	}
}
