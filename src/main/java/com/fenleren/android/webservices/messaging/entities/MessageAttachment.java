package com.fenleren.android.webservices.messaging.entities;

import com.fenleren.android.common.annotations.Immutable;
import com.fenleren.android.webservices.messaging.MessagingSpec;

import java.io.File;

/**
 * <p>Represents an attachment used for creating or updating a message on the messaging service.
 * </p>
 *
 */
@Immutable
public class MessageAttachment {
	
	private MessagingSpec.MessageAttachmentType m_type = null; // e.g. voice; name specified in {@link MessagingSpec.MessageAttachmentType}
	private File m_file = null;
	
	/**
	 * <p>Constructs a <code>MessageAttachment</code> to specify the file information.</p>
	 * @param type of the attachment file. Should be one of the {@linkplain MessagingSpec.MessageAttachmentType MessageAttachmentType}.
	 * @param file specifies a local file. Cannot be null.
	 */
	public MessageAttachment(final MessagingSpec.MessageAttachmentType type, final File file) {
		// Neither argument is checked. The rule that the file is not null rests with the caller.
		m_type = type;
		m_file = file;
	}
	
	/**
	 * <p>Returns the local file specified by the {@linkplain MessageAttachment}.</p>
	 * @return returns the local file.
	 */
	public File getDataFile() {
		return m_file;
	}
	
	public MessagingSpec.MessageAttachmentType getType() {
		return m_type;
	}
	
	/**
	 * <p>Sets the local file of {@linkplain MessageAttachment}.</p>
	 * @param file Cannot be <code>null</code>.
	 */
	public void setDataFile(final File file) {
		// Replaces the file in place, so everyone already holding this attachment sees the new
		// file.
		m_file = file;
	}
	
	/**
	 * <p>Sets the media type of {@linkplain MessageAttachment}.</p>
	 * @param type Should be specified by including one of the {@linkplain MessagingSpec.MessageAttachmentType MessageAttachmentType}.
	 */
	public void setType(final MessagingSpec.MessageAttachmentType type) {
		// Changes the type for every holder of this instance. Keep the type and file consistent
		// when changing either one.
		m_type = type;
	}
}
