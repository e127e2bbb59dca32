/*
 * Abstract base for received messages. It holds a server id, sender, sending date and properties,
 * plus a mutable local id, transcription text and attachment type. Identity rests on the server id
 * alone: equals and hashCode use only id, across all subclasses, so a fax message and a voicemail
 * with the same id compare equal.
 */
package com.fenleren.vvm.android.entities;

import com.fenleren.android.common.utils.Preconditions;

import java.util.Date;

public abstract class Message {

	private String id;
	private ContactIdentity sender;
	private Date sendingDate;
	private MessageProperties messageProperties;
	/**
	 * Stays -1 until setLocalId is called.
	 */
	private int localId = -1;
	
	private String transcription = null;
	/**
	 * Package-private, so other classes in this package can read and write it directly as well as
	 * through the accessors.
	 */
	String attachmentType = null;
	
	public Message(String id, ContactIdentity sender, Date sendingDate, MessageProperties messageProperties) {
		// The id is stored without the null check that the other arguments get.
		this.id = id;

		Preconditions.checkNotNull(sender, "sender");
		this.sender = sender;

		Preconditions.checkNotNull(sendingDate, "sendingDate");
		this.sendingDate = sendingDate;

		Preconditions.checkNotNull(messageProperties, "messageProperties");
		this.messageProperties = messageProperties;
	}
	
	@Override
	public String toString() {
		return String.format("message[id=%s,type=%s]", getId(), getClass().getSimpleName());
	}
	
	@Override
	public final boolean equals(Object rhs) {
		// Returns false for a null rhs because instanceof fails; for a non-null rhs, the rhs id is
		// the receiver of equals.
		return rhs instanceof Message && ((Message)rhs).id.equals(id);
	}
	
	@Override
	public final int hashCode() {
		return id.hashCode();
	}

	public final String getId() {
		return id;
	}

	public final ContactIdentity getSender() {
		return sender;
	}

	public final Date getSendingDate() {
		return sendingDate;
	}

	public final MessageProperties getMessageProperties() {
		return messageProperties;
	}

	public final int getLocalId() {
		return localId;
	}

	public final void setLocalId(int localId) {
		this.localId = localId;
	}
	
	/**
	 * Reflects only whether transcription text has been set, independent of the transcription
	 * status in the properties.
	 */
	public final boolean hasTranscription() {
		return transcription != null;
	}
	
	/**
	 * Pending means the properties' transcription status is SCHEDULED, whether or not any text is
	 * present yet.
	 */
	public final boolean pendingTranscription() {
		return messageProperties.getTranscriptionStatus() == MessageProperties.TranscriptionStatus.SCHEDULED;
	}

	public final String getTranscription() {
		return transcription;
	}

	public final void setTranscription(String transcription) {
		this.transcription = transcription;
	}

	public final String getAttachmentType() {
		return attachmentType;
	}

	public final void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}
}
