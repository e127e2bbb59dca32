/*
 * Collects a fixed number of bytes into one region of a byte array, chunk by chunk, and then
 * exposes that region as an input stream. Callers feed data through accumulate until done or left
 * reports zero bytes remaining. Only then do createByteArrayInputStream or
 * createWaveDataInputStream succeed. reset rewinds the write position so the same region can be
 * filled again.
 */
package com.fenleren.android.common.audio.utils;

import java.io.ByteArrayInputStream;

public class BufferAccumulator {

	byte[] m_buffer;
	int m_offset;
	int m_length;
	int m_pos;
	int m_bytesLeft;

	public BufferAccumulator(int totalLength) {
		this(new byte[totalLength], 0, totalLength);
	}

	public BufferAccumulator(byte[] buffer, int offset, int length) {
		// The region from offset through offset + length must lie inside the array, or the
		// constructor rejects it.
		if (buffer.length < offset + length) {
			throw new IllegalArgumentException("Buffer is too small to contain all data.");
		}

		this.m_buffer = buffer;
		this.m_offset = offset;
		this.m_length = length;
		this.m_pos = this.m_offset;
		this.m_bytesLeft = this.m_length;
	}

	public int accumulate(byte[] chunk, int offset, int len) {
		// Copies at most the bytes still missing, so extra chunk data is ignored. For example,
		// with 10 bytes left and a 16-byte chunk, 10 bytes are copied and 10 is returned, leaving
		// the caller to handle the other 6.
		int bytes2read = Math.min(len, m_bytesLeft);

		System.arraycopy(chunk, offset, m_buffer, m_pos, bytes2read);

		m_bytesLeft -= bytes2read;
		m_pos += bytes2read;

		return bytes2read;
	}

	public ByteArrayInputStream createByteArrayInputStream() {
		// A stream over a partly filled region would expose stale bytes, so this throws until
		// every byte has been accumulated.
		if (0 != m_bytesLeft) {
			throw new IllegalStateException("Can't create stream because not all data is accumulated.");
		}

		return new ByteArrayInputStream(m_buffer, m_offset, m_length);
	}

	public WaveDataInputStream createWaveDataInputStream() {
		return new WaveDataInputStream(createByteArrayInputStream());
	}

	public boolean done() {
		return 0 == m_bytesLeft;
	}

	public int getAccumulatedLength() {
		return m_pos - m_offset;
	}

	public byte[] getBuffer() {
		return m_buffer;
	}

	public int getLength() {
		return m_length;
	}

	public int getOffset() {
		return m_offset;
	}

	public int left() {
		return m_bytesLeft;
	}

	public void reset() {
		// Rewinds the counters only; old bytes stay in the array until accumulate overwrites them.
		m_pos = m_offset;
		m_bytesLeft = m_length;
	}
}
