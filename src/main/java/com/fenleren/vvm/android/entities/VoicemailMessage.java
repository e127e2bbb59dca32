/*
 * A Message that also carries audio properties and an audio file path. The audio properties must
 * be non-null, checked after the base class's own checks. The path starts null, can be set later,
 * and is neither validated nor read as a file by this class.
 */
package com.fenleren.vvm.android.entities;

import com.fenleren.android.common.utils.Preconditions;

import java.util.Date;

public final class VoicemailMessage extends Message {
	private AudioProperties audioProperties;
	private String audioFilePath = null;
	
	public VoicemailMessage(String id,
							ContactIdentity sender,
							Date sendingDate,
							MessageProperties messageProperties,
							AudioProperties audioProperties) {
		super(id, sender, sendingDate, messageProperties);

		Preconditions.checkNotNull(audioProperties, "audioProperties");
		this.audioProperties = audioProperties;
	}
	
	public final AudioProperties getAudioProperties() {
		return audioProperties;
	}
	
	public final String getAudioFilePath() {
		return audioFilePath;
	}

	public final void setAudioFilePath(String audioFilePath) {
		this.audioFilePath = audioFilePath;
	}
}
