/*
 * Holds a message's priority, read status and sensitivity. These are fixed at construction and
 * null-checked through private setters. A transcription status starts as NOT_AVAILABLE and stays
 * publicly settable. The no-argument constructor gives NORMAL priority, UNREAD status and NORMAL
 * sensitivity.
 */
package com.fenleren.vvm.android.entities;

import com.fenleren.android.common.utils.Preconditions;

public final class MessageProperties {
	private MessagePriority priority;
	private MessageStatus status;
	private MessageSensitivity sensitivity;
	private TranscriptionStatus transcriptionStatus = TranscriptionStatus.NOT_AVAILABLE;
	
	public enum MessageStatus {
		UNREAD,
		READ;

		/**
		 * Returns the constant's name, so READ gives "READ".
		 */
		public String toServerRepresentation() {
			return name();
		}		
	}
	
	public enum MessagePriority {
		LOW,
		NORMAL,
		HIGH
	}
	
	public enum MessageSensitivity {
		NORMAL,
		PERSONAL,
		PRIVATE,
		CONFIDENTIAL
	}
	
	public enum TranscriptionStatus {
		AVAILABLE,
		NOT_AVAILABLE,
		SCHEDULED,
		NOT_PROVIDED_BY_SERVER
	}
	
	public MessageProperties() {
		setPriority(MessagePriority.NORMAL);
		setStatus(MessageStatus.UNREAD);
		setSensitivity(MessageSensitivity.NORMAL);
	}

	/**
	 * Each argument goes through its private setter, so a null for any of the three fails
	 * construction.
	 */
	public MessageProperties(MessagePriority priority,
							 MessageStatus status,
						  	 MessageSensitivity sensitivity) {
		setPriority(priority);
		setStatus(status);
		setSensitivity(sensitivity);
	}
	
	public final MessagePriority getPriority() {
		return priority;
	}

	private void setPriority(MessagePriority priority) {
		Preconditions.checkNotNull(priority, "priority");
		this.priority = priority;
	}

	public final MessageStatus getStatus() {
		return status;
	}

	private void setStatus(MessageStatus status) {
		Preconditions.checkNotNull(status, "status");
		this.status = status;
	}

	public final MessageSensitivity getSensitivity() {
		return sensitivity;
	}

	private void setSensitivity(MessageSensitivity sensitivity) {
		Preconditions.checkNotNull(sensitivity, "sensitivity");
		this.sensitivity = sensitivity;
	}

	public TranscriptionStatus getTranscriptionStatus() {
		return transcriptionStatus;
	}

	/**
	 * Unlike the three construction-time fields, this setter accepts null without a check.
	 */
	public void setTranscriptionStatus(TranscriptionStatus status) {
		transcriptionStatus = status;
	}
	
}
