package com.fenleren.android.common.base64;

import java.io.OutputStream;
import net.iharder.Base64;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * A {@link java.io.Writer} stream that decodes base-64 data that is written to it and sends the binary data to a
 * wrapped {@link OutputStream}. Characters passed to one of the {@code write} methods or {@link #append append} must
 * conform to the Base-64 alphabet.
 */
public class Base64DecodeWriter extends OutputStreamWriter {

	/**
	 * Characters become US-ASCII bytes first. The writer buffers, so flush or close it to pass
	 * everything on.
	 */
	public Base64DecodeWriter(OutputStream out) {
		// mode 0: decode
		super(new Base64.OutputStream(out, 0), Charset.forName("US-ASCII"));
	}
}
