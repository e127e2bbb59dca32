/*
 * Parsing stages of a WAV stream, used for state dispatch and to tag unexpected-EOF errors.
 */
package com.fenleren.android.common.audio.transcoders;

public enum TranscoderState {
  RIFF_CHUNK,
  OTHER_CHUNK_POST_RIFF,
  FMT_CHUNK,
  OTHER_CHUNK_POST_FMT,
  DATA_CHUNK,
  END;
}
