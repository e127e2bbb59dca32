package com.fenleren.android.common.audio.transcoders;

/**
 * The G.711 µ-law tables of the two transcoders.
 */
class TranscoderSpec {

  /**
   * The exponent of a biased 15-bit magnitude, indexed by its top 8 bits: the position of their
   * highest set bit, 0 for index 0 and 1.
   */
  static final int[] UlawCompressTable = new int[256];

  /**
   * The 16-bit PCM value of each µ-law code.
   */
  static final short[] UlawDecompressTable = new short[256];

  static {
    for (int i = 0; i < 256; ++i) {
      UlawCompressTable[i] = i < 2 ? 0 : 31 - Integer.numberOfLeadingZeros(i);

      int ulaw = ~i;
      int magnitude = (((ulaw & 0x0f) << 3) + 0x84) << ((ulaw & 0x70) >> 4);
      UlawDecompressTable[i] = (short) ((ulaw & 0x80) != 0 ? 0x84 - magnitude : magnitude - 0x84);
    }
  }
}
