/*
 * Wraps an audio file on disk by its name. It reports the file's size, streams its bytes to an
 * output stream and deletes the file. It also carries an attachment type, which stays null until
 * setAttachmentType is called.
 */
package com.fenleren.vvm.android.entities;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.utils.Streams;
import com.fenleren.android.webservices.messaging.MessagingSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AudioSample {
	private String filename;
	private MessagingSpec.MessageAttachmentType m_type = null;
	
	public AudioSample(String filename) {
		Preconditions.checkNotNull(filename, "filename");
		this.filename = filename;
	}

	public final MessagingSpec.MessageAttachmentType getAttachmentType() {
		return m_type;
	}
	
	public final void setAttachmentType(MessagingSpec.MessageAttachmentType whichType) {
		m_type = whichType;
	}
	
	/**
	 * File.length() returns 0 when the file does not exist, so a missing file reads as empty
	 * instead of failing.
	 */
	public final long getDataLength() {
		return new File(filename).length();
	}
	
	public final void write(OutputStream target) throws IOException {
		InputStream fis = null;
		try {
			fis = new FileInputStream(filename);
			
			final byte[] buf = new byte[1024];
			boolean done = false;
			
			// Copies in 1024-byte chunks until read returns -1 at end of file; only the input
			// stream is closed in the finally block, and the target is neither flushed nor closed
			// here.
			while (!done) {
				int bytesRead = fis.read(buf, 0, buf.length);
				if (bytesRead < 0) {
					done = true;
				}
				else {
					target.write(buf, 0, bytesRead);
				}
			}
		}
		finally {
			Streams.closeQuietly(fis);
		}
	}
	
	public void deleteTempFile() {
		// The boolean result of File.delete is not checked, so the caller is not told whether the
		// file was removed.
		new File(filename).delete();
	}
}
