/*
 * Converts 8-bit ULaw WAV bytes written to it into a 16-bit PCM WAV stream on the wrapped output.
 * Written bytes drive a state machine through TranscoderState. Fixed-size headers are gathered in
 * accumulators, so they may arrive split across any number of writes, and unwanted chunk bodies
 * are counted off through m_skipBytes. Once the data chunk header is seen, a new PCM header is
 * written, followed by two output bytes per input byte. Bytes after the data chunk are discarded,
 * and close fails unless the data chunk was fully received.
 */
package com.fenleren.android.common.audio.transcoders;

import com.fenleren.android.common.audio.PcmSpec;
import com.fenleren.android.common.audio.UlawSpec;
import com.fenleren.android.common.audio.WavSpec;
import com.fenleren.android.common.audio.exceptions.BadWavFileException;
import com.fenleren.android.common.audio.exceptions.UnsupportedWavFileException;
import com.fenleren.android.common.audio.utils.BufferAccumulator;
import com.fenleren.android.common.audio.utils.WaveDataInputStream;
import com.fenleren.android.common.audio.utils.WaveDataOutputStream;
import com.fenleren.android.common.utils.Preconditions;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Accepts an 8-bit ULaw WAV stream and writes it out as a 16-bit PCM WAV stream.
public class Ulaw2PcmTranscodingOutputStream extends FilterOutputStream {

  /**
   * Current parsing stage; it starts at the RIFF header and only ever moves forward.
   */
  TranscoderState m_state = TranscoderState.RIFF_CHUNK;
  WavSpec.RiffChunk m_riffChunk = new WavSpec.RiffChunk();
  WavSpec.FmtChunk m_fmtChunk = new WavSpec.FmtChunk();
  WavSpec.DataChunk m_dataChunk = new WavSpec.DataChunk();
  /**
   * Header of the chunk being handled; in the data stage its chunkSize counts down the ULaw bytes
   * still expected.
   */
  WavSpec.ChunkHeader m_currChunkHeader = new WavSpec.ChunkHeader();

  /**
   * These collect the 12-byte RIFF header, the 24-byte fmt chunk and each chunk header across
   * writes until each is full.
   */
  BufferAccumulator m_riffChunkAccumulator = new BufferAccumulator(12);
  BufferAccumulator m_fmtChunkAccumulator = new BufferAccumulator(24);
  BufferAccumulator m_chunkHeaderAccumulator = new BufferAccumulator(WavSpec.ChunkHeader.CHUNK_HEADER_SIZE);

  /**
   * Bytes of the current chunk still to be dropped before the next state handler sees input.
   */
  int m_skipBytes = 0;

  byte[] transcodeBuffer;
  final int m_transcodeBufferLen;

  public Ulaw2PcmTranscodingOutputStream(OutputStream out) {
    this(out, 1024);
  }

  public Ulaw2PcmTranscodingOutputStream(OutputStream out, int transcodeBufferLen) {
    super(out);
    // IMPORTANT - must be a multiplier of 2.
    m_transcodeBufferLen = (transcodeBufferLen / 2) * 2;
    Preconditions.check(transcodeBufferLen > 0, "Transcode buffer must be positive.");
  }

  @Override
  public void close() throws IOException {
    // A stream closed before the data chunk was fully written is reported as truncated, naming the
    // stage reached; the finally still closes the wrapped stream.
    try {
      if (m_state != TranscoderState.END) {
        throw BadWavFileException.asUnexpectedEOF(m_state);
      }
    } finally {
      super.close();
    }
  }

  /**
   * Takes at most the remaining data-chunk size. A 1000-byte remainder in a 4096-byte write
   * transcodes 1000 bytes into 2000 PCM bytes and moves to END, leaving the other 3096 bytes to
   * the END branch.
   */
  private int onDataChunkState(byte[] data, int off, int len) throws IOException {
    int bytesToShip = Math.min(m_currChunkHeader.chunkSize, len);
    transcode(data, off, bytesToShip);

    m_currChunkHeader.chunkSize -= bytesToShip;
    if (m_currChunkHeader.chunkSize == 0) {
      m_state = TranscoderState.END;
    }

    return bytesToShip;
  }

  private int onFmtChunkState(byte[] data, int off, int len) throws IOException {
    int bytesShipped = m_fmtChunkAccumulator.accumulate(data, off, len);
    if (m_fmtChunkAccumulator.done()) {
      WaveDataInputStream is = m_fmtChunkAccumulator.createWaveDataInputStream();
      m_fmtChunk.read(is);
      if (!UlawSpec.isCompatible(m_fmtChunk)) {
        throw UnsupportedWavFileException.asUnsupportedFormat(UlawSpec.createFmtChunk(), m_fmtChunk);
      }

      m_state = TranscoderState.OTHER_CHUNK_POST_FMT;
      // Extra bytes of an extended fmt chunk beyond FMT_MIN_CHUNK_SIZE are skipped before the next
      // chunk header is gathered.
      m_skipBytes = m_fmtChunk.chunkSize - WavSpec.FmtChunk.FMT_MIN_CHUNK_SIZE;
    }
    return bytesShipped;
  }

  private int onOtherChunkPostFmtState(byte[] data, int off, int len) throws IOException {
    int bytesShipped = m_chunkHeaderAccumulator.accumulate(data, off, len);
    if (m_chunkHeaderAccumulator.done()) {
      WaveDataInputStream is = m_chunkHeaderAccumulator.createWaveDataInputStream();
      m_currChunkHeader.read(is);
      // Reset so the next chunk header accumulates from empty if this chunk is skipped.
      m_chunkHeaderAccumulator.reset();

      if (m_currChunkHeader.chunkId == WavSpec.DATA_CHUNK_ID) { // Transcode the data chunk.
        m_state = TranscoderState.DATA_CHUNK;
        m_dataChunk.chunkId = m_currChunkHeader.chunkId;
        m_dataChunk.chunkSize = m_currChunkHeader.chunkSize;
        // The PCM header must reach the output before any transcoded data, so it is written as
        // soon as the data size is known.
        preamble();
      } else { // Skip all other chunks.
        m_skipBytes = m_currChunkHeader.chunkSize;
      }
    }

    return bytesShipped;
  }

  private int onOtherChunkPostRiffState(byte[] data, int off, int len) throws IOException {
    int bytesShipped = m_chunkHeaderAccumulator.accumulate(data, off, len);
    if (m_chunkHeaderAccumulator.done()) {
      WaveDataInputStream is = m_chunkHeaderAccumulator.createWaveDataInputStream();
      m_currChunkHeader.read(is);
      m_chunkHeaderAccumulator.reset();

      if (m_currChunkHeader.chunkId == WavSpec.FMT_CHUNK_ID) {
        m_state = TranscoderState.FMT_CHUNK;
        m_fmtChunkAccumulator.accumulate(
            m_chunkHeaderAccumulator.getBuffer(),
            m_chunkHeaderAccumulator.getOffset(),
            m_chunkHeaderAccumulator.getLength());
        // Rejects fmt chunks declaring less than FMT_MIN_CHUNK_SIZE, which would also make the
        // skip count computed after parsing negative.
        if (m_currChunkHeader.chunkSize < WavSpec.FmtChunk.FMT_MIN_CHUNK_SIZE) {
          throw BadWavFileException.asBadChunk(
              WavSpec.FMT_CHUNK_ID,
              String.format(
                  "Too small. Expected at least: %d, was: %d",
                  WavSpec.FmtChunk.FMT_MIN_CHUNK_SIZE,
                  m_currChunkHeader.chunkSize));
        }
      } else {
        // Any chunk other than fmt that appears before fmt is dropped whole.
        m_skipBytes = m_currChunkHeader.chunkSize;
      }
    }
    return bytesShipped;
  }

  private int onRiffChunkState(byte[] data, int off, int len) throws IOException {
    int bytesShipped = m_riffChunkAccumulator.accumulate(data, off, len);
    if (m_riffChunkAccumulator.done()) {
      WaveDataInputStream is = m_riffChunkAccumulator.createWaveDataInputStream();
      m_riffChunk.read(is);
      if (m_riffChunk.chunkId != WavSpec.RIFF_CHUNK_ID || m_riffChunk.waveId != WavSpec.RIFF_WAVE_ID) {
        throw BadWavFileException.asBadFileHeader(m_riffChunk);
      }

      m_state = TranscoderState.OTHER_CHUNK_POST_RIFF;
      m_chunkHeaderAccumulator.reset();
    }

    return bytesShipped;
  }

  // Write the new PCM header to the output.
  private void preamble() throws IOException {
    // Builds RIFF, fmt, fact and data headers and writes them straight to out, with sizes derived
    // from the ULaw data chunk.
    WavSpec.RiffChunk riffChunk = new WavSpec.RiffChunk();
    WavSpec.FmtChunk fmtChunk = PcmSpec.createFmtChunk();
    WavSpec.FactChunk factChunk = new WavSpec.FactChunk();
    WavSpec.DataChunk dataChunk = new WavSpec.DataChunk();

    // Number of samples.
    int sampleCount = m_dataChunk.chunkSize / 1;
    // ULaw uses one byte per sample, so a 1000-byte data chunk means 1000 samples and a 2000-byte
    // PCM data chunk.
    int dataLen = sampleCount * 2;
    dataChunk.prepare(dataLen);

    fmtChunk.prepare();
    factChunk.prepare(sampleCount);
    riffChunk.prepare(fmtChunk, factChunk, dataChunk);

    WaveDataOutputStream os = new WaveDataOutputStream(out);
    riffChunk.write(os);
    fmtChunk.write(os);
    factChunk.write(os);
    dataChunk.write(os);
    os.flush();
  }

  /**
   * Decodes each ULaw byte through the table and writes the sample low byte first. The buffer is
   * flushed to out whenever it fills and once at the end, so nothing stays buffered between calls.
   * With a 1024-byte buffer, 600 input bytes give one 1024-byte write and one 176-byte write.
   */
  private void transcode(byte buf[], int off, int len) throws IOException {
    if (transcodeBuffer == null) {
      transcodeBuffer = new byte[m_transcodeBufferLen];
    }

    final int bufferLen = (transcodeBuffer.length / 2) * 2;
    int bufferedDataLen = 0;

    for (int i = off; i < off + len; ++i) {
      if (bufferedDataLen == bufferLen) {
        out.write(transcodeBuffer, 0, bufferLen);
        bufferedDataLen = 0;
      }

      // Convert ULaw 8-bit to a PCM short value.
      int ulawByte = buf[i] & 0xff;
      short uncompressedValue = TranscoderSpec.UlawDecompressTable[ulawByte];

      transcodeBuffer[bufferedDataLen++] = (byte) ((uncompressedValue >>> 0) & 0xff);
      transcodeBuffer[bufferedDataLen++] = (byte) ((uncompressedValue >>> 8) & 0xff);
    }

    if (bufferedDataLen > 0) {
      out.write(transcodeBuffer, 0, bufferedDataLen);
    }
  }

  /**
   * Feeds a write through the state machine. Pending skip bytes are dropped first, then the
   * current state's handler takes what it needs and reports how many bytes it used, and the loop
   * repeats until the input is exhausted.
   */
  public void process(byte[] buffer, int offset, int length) throws IOException {
    while (length > 0) {
      int bytesShipped = 0;

      // Skip the bytes of chunks that are not needed.
      if (m_skipBytes > 0) {
        int bytesToSkip = Math.min(m_skipBytes, length);
        bytesShipped = bytesToSkip;

        m_skipBytes -= bytesToSkip;
        if ((length -= bytesToSkip) == 0) {
          break;
        }

        offset += bytesToSkip;
      }

      // Dispatch based on current state.
      if (m_state == TranscoderState.RIFF_CHUNK) {
        bytesShipped = onRiffChunkState(buffer, offset, length);
      } else if (m_state == TranscoderState.OTHER_CHUNK_POST_RIFF) {
        bytesShipped = onOtherChunkPostRiffState(buffer, offset, length);
      } else if (m_state == TranscoderState.FMT_CHUNK) {
        bytesShipped = onFmtChunkState(buffer, offset, length);
      } else if (m_state == TranscoderState.OTHER_CHUNK_POST_FMT) {
        bytesShipped = onOtherChunkPostFmtState(buffer, offset, length);
      } else if (m_state == TranscoderState.DATA_CHUNK) {
        bytesShipped = onDataChunkState(buffer, offset, length);
      } else if (m_state == TranscoderState.END) {
        // After END, every remaining byte in this write or later ones is ignored, and the
        // transcode buffer is released.
        transcodeBuffer = null;
        return;
      }

      // Adjust offsets.
      length -= bytesShipped;
      offset += bytesShipped;
    }
  }

  @Override
  public void write(int b) throws IOException {
    // Wraps the single byte; only its low 8 bits are kept.
    write(new byte[]{(byte) b});
  }

  @Override
  public void write(byte[] buffer) throws IOException {
    write(buffer, 0, buffer.length);
  }

  @Override
  public void write(byte[] buffer, int offset, int length) throws IOException {
    process(buffer, offset, length);
  }
}
