/*
 * Converts a 16-bit PCM WAV stream into an 8-bit ULaw WAV stream as it is read. The first read
 * parses the source RIFF header, fmt chunk and data chunk header, checks the format, and builds a
 * new RIFF/fmt/fact/data header sized for ULaw. Reads then hand out that header first, and
 * afterwards turn each pair of PCM input bytes into one output byte until the source data chunk is
 * used up. Chunks other than fmt and data are skipped, and bytes after the data chunk are never
 * read. Every public read overload funnels into process.
 */
package com.fenleren.android.common.audio.transcoders;

import com.fenleren.android.common.audio.PcmSpec;
import com.fenleren.android.common.audio.UlawSpec;
import com.fenleren.android.common.audio.WavSpec;
import com.fenleren.android.common.audio.exceptions.BadWavFileException;
import com.fenleren.android.common.audio.exceptions.UnsupportedWavFileException;
import com.fenleren.android.common.audio.utils.WaveDataInputStream;
import com.fenleren.android.common.audio.utils.WaveDataOutputStream;
import com.fenleren.android.common.utils.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// Reads a 16-bit PCM WAV stream and yields it as an 8-bit ULaw WAV stream.
public class Pcm2UlawTranscodingInputStream extends FilterInputStream {

  /**
   * Size of the raw PCM read-ahead buffer, kept even so each refill holds whole 16-bit samples.
   */
  final int m_transcodeBufferLen;

  /**
   * Output header built on the first read; it stays null until then, which is how process knows
   * parsing has not happened yet. m_preambleOffset counts how much of it has been handed out.
   */
  byte[] m_preambleBuffer = null;
  int m_preambleOffset = 0;

  /**
   * Source data-chunk bytes not yet consumed; each transcoded sample takes 2, and reaching zero
   * ends the stream.
   */
  int m_pcmBytesLeft = 0;
  /**
   * Raw PCM bytes read ahead from the source. m_transcodeBufferOffset is the next unconsumed byte
   * and m_transcodeBufferDataLen the filled length, so equal values mean empty. They persist
   * across reads so read-ahead bytes survive when the caller's buffer fills first.
   */
  byte[] m_transcodeBuffer = null;
  int m_transcodeBufferOffset = 0;
  int m_transcodeBufferDataLen = 0;

  WavSpec.DataConverter m_dataConverter = WavSpec.getDataConverter();

  public Pcm2UlawTranscodingInputStream(InputStream in) {
    this(in, 1024);
  }

  public Pcm2UlawTranscodingInputStream(InputStream in, int transcodeBufferLen) {
    super(in);
    // IMPORTANT - must be a multiplier of 2.
    m_transcodeBufferLen = (transcodeBufferLen / 2) * 2;
    Preconditions.check(m_transcodeBufferLen > 0, "Transcode buffer must be positive.");
  }

  // Attempt to find the DATA chunk header and parse it.
  private WavSpec.DataChunk findAndReadDataChunkHeader() throws IOException {
    // Headers of any chunks before data are skipped; running out of input here reports
    // OTHER_CHUNK_POST_FMT.
    WavSpec.ChunkHeader chunkHeader =
        findChunkHeader(WavSpec.DATA_CHUNK_ID, TranscoderState.OTHER_CHUNK_POST_FMT);

    WavSpec.DataChunk dataChunk = new WavSpec.DataChunk();
    dataChunk.chunkId = chunkHeader.chunkId;
    dataChunk.chunkSize = chunkHeader.chunkSize;
    return dataChunk;
  }

  // Attempts to find the FMT chunk header and parse it.
  private WavSpec.FmtChunk findAndReadFmtChunk() throws IOException {
    // Find the chunk header.
    WavSpec.ChunkHeader chunkHeader =
        findChunkHeader(WavSpec.FMT_CHUNK_ID, TranscoderState.OTHER_CHUNK_POST_RIFF);
    // Read the rest of the chunk data.
    if (chunkHeader.chunkSize < WavSpec.FmtChunk.FMT_MIN_CHUNK_SIZE) {
      throw BadWavFileException.asBadChunk(
          WavSpec.FMT_CHUNK_ID,
          String.format(
              "FMT chunk is too small. Expected at least: %d, was: %d.",
              WavSpec.FmtChunk.FMT_MIN_CHUNK_SIZE, chunkHeader.chunkSize));
    }

    // The 24-byte buffer is laid out as chunk header plus fmt body, but only the part after the
    // header slot is filled, because the header was already consumed. fmtChunk.read parses from
    // offset zero, and the id and size it sees are replaced below with the real ones.
    byte[] buf = new byte[24];
    int off = WavSpec.ChunkHeader.CHUNK_HEADER_SIZE;
    int expectedRead = buf.length - off;
    if (in.read(buf, off, expectedRead) < expectedRead) {
      throw BadWavFileException.asUnexpectedEOF(TranscoderState.FMT_CHUNK);
    }

    ByteArrayInputStream bais = new ByteArrayInputStream(buf);
    WaveDataInputStream is = new WaveDataInputStream(bais);

    WavSpec.FmtChunk fmtChunk = new WavSpec.FmtChunk();
    fmtChunk.read(is);
    fmtChunk.chunkId = chunkHeader.chunkId;
    fmtChunk.chunkSize = chunkHeader.chunkSize;
    if (!PcmSpec.isCompatible(fmtChunk)) {
      throw UnsupportedWavFileException.asUnsupportedFormat(PcmSpec.createFmtChunk(), fmtChunk);
    }

    // Bytes that an extended fmt chunk carries beyond FMT_MIN_CHUNK_SIZE are skipped so the next
    // read lands on a chunk header; a size 2 over the minimum skips 2 bytes.
    int leftover = fmtChunk.chunkSize - WavSpec.FmtChunk.FMT_MIN_CHUNK_SIZE;
    in.skip(leftover);

    return fmtChunk;
  }

  /**
   * Reads chunk headers in sequence, skipping the body of each non-matching chunk, until one with
   * chunkId is found. If input ends while reading a header, it throws unexpected EOF tagged with
   * transcoderStateOnExit.
   */
  private WavSpec.ChunkHeader findChunkHeader(int chunkId, TranscoderState transcoderStateOnExit)
      throws IOException {

    while (true) {
      WavSpec.ChunkHeader chunkHeader = readChunkHeader(transcoderStateOnExit);

      if (chunkHeader.chunkId == chunkId) {
        return chunkHeader;
      }

      in.skip(chunkHeader.chunkSize);
    }
  }

  /**
   * Serves a read by building the preamble on the first call, then filling the caller's range from
   * the remaining preamble and then from transcoded samples. With 4 preamble bytes left and len
   * 10, 4 header bytes are copied and up to 6 ULaw bytes follow. Returns -1 only when nothing
   * could be produced.
   */
  private int process(byte[] buf, int off, int len) throws IOException {
    if (m_preambleBuffer == null) {
      preparePreamble();
    }

    int totalRead = 0;

    while (len > 0) {
      if (m_preambleOffset < m_preambleBuffer.length) {
        int readLen = Math.min(m_preambleBuffer.length - m_preambleOffset, len);
        System.arraycopy(m_preambleBuffer, m_preambleOffset, buf, off, readLen);
        m_preambleOffset += readLen;
        off += readLen;
        len -= readLen;
        totalRead += readLen;
      } else if (m_pcmBytesLeft > 0) {
        int read = transcode(buf, off, len);
        // transcode returning nothing while data remains means the source ended early.
        if (read == 0 && m_pcmBytesLeft > 0) {
          throw BadWavFileException.asUnexpectedEOF(TranscoderState.DATA_CHUNK);
        }

        off += read;
        len -= read;
        totalRead += read;
      } else {
        // No more data left to read.
        break;
      }
    }

    return totalRead == 0 ? -1 : totalRead;
  }

  /**
   * The order RIFF, fmt, data header matters because each step reads straight on from where the
   * previous one stopped in the source stream.
   */
  private void preparePreamble() throws IOException {
    readRiffChunk();
    findAndReadFmtChunk();
    WavSpec.DataChunk dataChunk = findAndReadDataChunkHeader();

    // Prepare the header of the output file.
    WavSpec.RiffChunk riffChunk = new WavSpec.RiffChunk();
    WavSpec.FmtChunk fmtChunk = UlawSpec.createFmtChunk();
    WavSpec.FactChunk factChunk = new WavSpec.FactChunk();
    WavSpec.DataChunk newDataChunk = new WavSpec.DataChunk();

    // Each PCM sample is 2 bytes and each ULaw sample 1, so a 2000-byte source data chunk gives
    // 1000 samples and a 1000-byte output data chunk.
    int sampleCount = dataChunk.chunkSize / 2;
    fmtChunk.prepare();
    factChunk.prepare(sampleCount);
    newDataChunk.prepare(sampleCount * 1);
    riffChunk.prepare(fmtChunk, factChunk, newDataChunk);

    // Write the preamble data.
    ByteArrayOutputStream baos = new ByteArrayOutputStream(56);

    WaveDataOutputStream os = new WaveDataOutputStream(baos);
    // Chunks are written in file order; riffChunk.prepare took the other three, so they were
    // prepared before it.
    riffChunk.write(os);
    fmtChunk.write(os);
    factChunk.write(os);
    newDataChunk.write(os);
    os.flush();

    // If we fail to read the entire input data we should fail.
    m_pcmBytesLeft = dataChunk.chunkSize;

    // Assign the reassembled preamble.
    m_preambleBuffer = baos.toByteArray();
  }

  private WavSpec.ChunkHeader readChunkHeader(TranscoderState onFailureTranscoderState)
      throws IOException {
    byte[] chunkHeaderBuffer = new byte[WavSpec.ChunkHeader.CHUNK_HEADER_SIZE];
    if (in.read(chunkHeaderBuffer) < chunkHeaderBuffer.length) {
      throw BadWavFileException.asUnexpectedEOF(onFailureTranscoderState);
    }

    WavSpec.ChunkHeader chunkHeader = new WavSpec.ChunkHeader();
    ByteArrayInputStream bais = new ByteArrayInputStream(chunkHeaderBuffer);
    WaveDataInputStream dais = new WaveDataInputStream(bais);
    chunkHeader.read(dais);
    return chunkHeader;
  }

  // Reads and validates the RIFF header of the file.
  private WavSpec.RiffChunk readRiffChunk() throws IOException {
    byte[] riffChunkBuffer = new byte[12];
    if (in.read(riffChunkBuffer) < riffChunkBuffer.length) {
      throw BadWavFileException.asUnexpectedEOF(TranscoderState.RIFF_CHUNK);
    }

    ByteArrayInputStream bais = new ByteArrayInputStream(riffChunkBuffer);
    WaveDataInputStream is = new WaveDataInputStream(bais);

    WavSpec.RiffChunk riffChunk = new WavSpec.RiffChunk();
    riffChunk.read(is);
    if (riffChunk.chunkId != WavSpec.RIFF_CHUNK_ID || riffChunk.waveId != WavSpec.RIFF_WAVE_ID) {
      throw BadWavFileException.asBadFileHeader(riffChunk);
    }

    return riffChunk;
  }

  /**
   * Fills buf from off with one ULaw byte per 16-bit source sample and returns the count written.
   * It stops when len bytes are written, the data chunk is used up or the source returns nothing,
   * and refills the read-ahead buffer only once it is empty.
   */
  private int transcode(byte[] buf, int off, int len) throws IOException {
    if (m_transcodeBuffer == null) {
      m_transcodeBuffer = new byte[m_transcodeBufferLen];
      m_transcodeBufferOffset = 0;
      m_transcodeBufferDataLen = 0;
    }

    int transcoded = 0;

    for (int i = off; (i < off + len) && (m_pcmBytesLeft > 0); ++i) {
      if (m_transcodeBufferDataLen == m_transcodeBufferOffset) {
        m_transcodeBufferDataLen = in.read(m_transcodeBuffer, 0, m_transcodeBufferLen);
        if (m_transcodeBufferDataLen <= 0) {
          break;
        }

        // Since the buffer length is even, an odd count means a sample was split, which is treated
        // as truncated data.
        if (m_transcodeBufferDataLen % 2 != 0) {
          throw BadWavFileException.asUnexpectedEOF(TranscoderState.DATA_CHUNK);
        }

        m_transcodeBufferOffset = 0;
      }

      // Unpack one 16-bit PCM sample.
      byte hb = m_transcodeBuffer[m_transcodeBufferOffset++];
      byte lb = m_transcodeBuffer[m_transcodeBufferOffset++];
      m_pcmBytesLeft -= 2;

      // Pack the two bytes into a sample and convert it to host byte order.
      int pcm = 0;
      // The first byte goes to the high half and the second to the low half before the converter
      // turns the value from wave byte order into host order.
      pcm |= (lb << 0) & 0xff;
      pcm |= (hb << 8) & 0xff00;
      pcm = m_dataConverter.waveToHostShort((short) pcm);

      // ULAW compression.
      int sign = (pcm >> 8) & 0x80;
      if (sign != 0) {
        pcm = -pcm;
      }
      // Clipping at 32635 keeps pcm + 132 at most 32767, so the short cast below stays
      // non-negative; -32768 negates to 32768 and clips to 32635.
      if (pcm > 32635) {
        pcm = 32635;
      }
      pcm += 132;
      short pcm2 = (short) pcm;

      // Bits 7 to 14 of the biased magnitude index the table for the exponent, and the four bits
      // starting at bit exponent + 3 become the mantissa.
      int exponent = TranscoderSpec.UlawCompressTable[(pcm2 >> 7) & 0xff];
      int mantissa = (pcm2 >> (exponent + 3)) & 0x0f;
      // Re-pack into ULaw 8-bit
      int ulaw = sign | (exponent << 4) | mantissa;
      // ULaw stores the inverted code; only the low 8 bits survive the byte cast.
      ulaw = ~ulaw;

      // Store the compressed result in the output buffer.
      buf[i] = (byte) ulaw;
      transcoded++;
    }

    return transcoded;
  }

  @Override
  public int read() throws IOException {
    byte[] buffer = new byte[1];
    int length = read(buffer);
    // Masking to 0..255 keeps a data byte of 0xff from being mistaken for the -1 end-of-stream
    // value.
    return length > 0 ? buffer[0] & 0xff : -1;
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    return read(buffer, 0, buffer.length);
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    return process(buffer, offset, length);
  }
}
