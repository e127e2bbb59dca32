/*
 * Writes wave-format numbers to a wrapped stream. Each value is passed through the WavSpec data
 * converter and then written by a DataOutputStream. The raw variants skip the conversion. This
 * mirrors WaveDataInputStream, so values written here read back the same way.
 */
package com.fenleren.android.common.audio.utils;

import com.fenleren.android.common.audio.WavSpec;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WaveDataOutputStream extends FilterOutputStream {

	/**
	 * One converter is fetched when the stream is created and is reused for every converted write.
	 */
	WavSpec.DataConverter m_converter = WavSpec.getDataConverter();
	DataOutputStream m_dataOutputStream = null;

	public WaveDataOutputStream(OutputStream out) {
		// The sink is wrapped in a DataOutputStream and handed to the superclass, so the cast
		// below always succeeds.
		super(new DataOutputStream(out));
		m_dataOutputStream = (DataOutputStream)this.out;
	}

	public void writeByte(byte b) throws IOException {
		m_dataOutputStream.writeByte(b);
	}

	public void writeInt(int i) throws IOException {
		m_dataOutputStream.writeInt(m_converter.hostToWaveInt(i));
	}

	public void writeLong(long l) throws IOException {
		m_dataOutputStream.writeLong(m_converter.hostToWaveLong(l));
	}

	public void writeRawInt(int i) throws IOException {
		m_dataOutputStream.writeInt(i);
	}

	public void writeRawLong(short l) throws IOException {
		// The short argument is sign-extended to a long and written as eight bytes.
		m_dataOutputStream.writeLong(l);
	}

	public void writeRawShort(short s) throws IOException {
		m_dataOutputStream.writeShort(s);
	}

	public void writeShort(short s) throws IOException {
		m_dataOutputStream.writeShort(m_converter.hostToWaveShort(s));
	}
}
