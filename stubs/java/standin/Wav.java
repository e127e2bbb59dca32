/*
 * Stand-in for the voicemail server, written from the client's code (not from any server's code):
 * the WAV files it keeps and sends. The client accepts only G.711 mu-law WAV (format 7, mono,
 * 8000 Hz, 8 bits) whose data chunk size equals the sample bytes sent.
 * Run as a program it writes a quiet test tone: java standin.Wav FILE SECONDS HZ
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public final class Wav {

	public static final int RATE = 8000;

	private Wav() {
	}

	/**
	 * Returns the file as a canonical mu-law WAV: mu-law data passes through, 16-bit PCM is
	 * encoded. Other formats (or other rates, or stereo) are refused with an IOException.
	 */
	public static byte[] toUlawWav(byte[] file) throws IOException {
		ByteBuffer in = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
		if (file.length < 12 || in.getInt(0) != 0x46464952 || in.getInt(8) != 0x45564157) {
			throw new IOException("not a RIFF/WAVE file");
		}
		int format = -1, channels = 0, rate = 0, bits = 0;
		int pos = 12;
		while (pos + 8 <= file.length) {
			int id = in.getInt(pos);
			int size = in.getInt(pos + 4);
			int start = pos + 8;
			if (size < 0 || start + size > file.length) {
				size = file.length - start;
			}
			if (id == 0x20746d66 && size >= 16) { // "fmt "
				format = in.getShort(start) & 0xffff;
				channels = in.getShort(start + 2);
				rate = in.getInt(start + 4);
				bits = in.getShort(start + 14);
			} else if (id == 0x61746164) { // "data"
				if (channels != 1 || rate != RATE) {
					throw new IOException("only 8000 Hz mono is served");
				}
				if (format == 7 && bits == 8) {
					byte[] samples = new byte[size];
					System.arraycopy(file, start, samples, 0, size);
					return ulawWav(samples);
				}
				if (format == 1 && bits == 16) {
					byte[] samples = new byte[size / 2];
					for (int i = 0; i < samples.length; i++) {
						samples[i] = linearToUlaw(in.getShort(start + 2 * i));
					}
					return ulawWav(samples);
				}
				throw new IOException("unsupported WAV format " + format + "/" + bits + " bits");
			}
			pos = start + size + (size & 1);
		}
		throw new IOException("WAV file has no data chunk");
	}

	/** Whole seconds of audio in a WAV file (rounded up), 0 if it cannot be read. */
	public static int seconds(byte[] file) {
		try {
			int samples = toUlawWav(file).length - 44;
			return (samples + RATE - 1) / RATE;
		} catch (IOException e) {
			return 0;
		}
	}

	/** RIFF/WAVE, a 16-byte fmt chunk (7, 1 channel, 8000 Hz, 8 bits), then the data chunk. */
	public static byte[] ulawWav(byte[] samples) {
		ByteBuffer b = ByteBuffer.allocate(44 + samples.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0x46464952).putInt(36 + samples.length).putInt(0x45564157);
		b.putInt(0x20746d66).putInt(16).putShort((short) 7).putShort((short) 1);
		b.putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8);
		b.putInt(0x61746164).putInt(samples.length).put(samples);
		return b.array();
	}

	/** G.711 mu-law encoding of one 16-bit linear sample. */
	public static byte linearToUlaw(int pcm) {
		int sign = (pcm >> 8) & 0x80;
		if (sign != 0) {
			pcm = -pcm;
		}
		pcm = Math.min(pcm, 32635) + 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (pcm >> (exponent + 3)) & 0x0f;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	/** A quiet sine tone with short fades, as a mu-law WAV. */
	public static byte[] tone(double seconds, double hz) {
		int n = (int) (seconds * RATE);
		int fade = RATE / 20;
		byte[] samples = new byte[n];
		for (int i = 0; i < n; i++) {
			double gain = Math.min(1.0, Math.min(i, n - 1 - i) / (double) fade);
			samples[i] = linearToUlaw((int) (2000 * gain * Math.sin(2 * Math.PI * hz * i / RATE)));
		}
		return ulawWav(samples);
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.err.println("usage: java standin.Wav FILE SECONDS HZ");
			System.exit(2);
		}
		Files.write(new File(args[0]).toPath(), tone(Double.parseDouble(args[1]), Double.parseDouble(args[2])));
	}
}
