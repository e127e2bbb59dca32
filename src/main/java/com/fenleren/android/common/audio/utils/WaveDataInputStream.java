/*
 * Reads wave-format numbers from a wrapped stream. Every value is first read by a DataInputStream
 * and then passed through the WavSpec data converter. The raw variants skip that conversion.
 * WaveDataOutputStream writes values in the matching layout.
 */
package com.fenleren.android.common.audio.utils;

import com.fenleren.android.common.audio.WavSpec;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Converts each value from wave byte order to host order through the WavSpec converter. readRawInt,
 * readRawLong and readRawShort return the bytes as read.
 */
public class WaveDataInputStream extends FilterInputStream {

	/**
	 * Each stream fetches one converter when it is created and uses it for every converted read.
	 */
	WavSpec.DataConverter m_waveDataConverter = WavSpec.getDataConverter();
	DataInputStream m_dataInputStream = null;

	public WaveDataInputStream(InputStream in) {
		// The constructor wraps the source in a DataInputStream and passes that to the superclass.
		// The cast below therefore always succeeds, and plain read calls go through the same
		// stream.
		super(new DataInputStream(in));
		m_dataInputStream = (DataInputStream)this.in;
	}

	public byte readByte() throws IOException {
		return m_dataInputStream.readByte();
	}

	public int readInt() throws IOException {
		// DataInputStream assembles the four bytes in big-endian order before the converter
		// rearranges them.
		return m_waveDataConverter.waveToHostInt(m_dataInputStream.readInt());
	}

	public long readLong() throws IOException {
		return m_waveDataConverter.waveToHostLong(m_dataInputStream.readLong());
	}

	public int readRawInt() throws IOException {
		return m_dataInputStream.readInt();
	}

	public long readRawLong() throws IOException {
		return m_dataInputStream.readLong();
	}

	/**
	 * The short is sign-extended to int. For example, bytes FF FE give -2, not 65534.
	 */
	public int readRawShort() throws IOException {
		return m_dataInputStream.readShort();
	}

	public short readShort() throws IOException {
		return m_waveDataConverter.waveToHostShort(m_dataInputStream.readShort());
	}
}
