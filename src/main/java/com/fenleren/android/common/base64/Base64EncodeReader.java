package com.fenleren.android.common.base64;

import java.io.InputStream;
import net.iharder.Base64;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * A {@link java.io.Reader} stream that encodes the {@link InputStream} provided into characters with the Base64
 * encoding.
 */
public class Base64EncodeReader extends InputStreamReader {

	/**
	 * Encoded bytes are read back as US-ASCII, one character per byte.
	 */
	public Base64EncodeReader(InputStream in) {
		// mode 1: encode
		super(new Base64.InputStream(in, 1), Charset.forName("US-ASCII"));
	}
}
