/*
 * Describes one member of a conference as an immutable value: its id, phone number, participant
 * type and whether its input is muted. A list of these is held by ConferenceStatus.
 */
package com.fenleren.android.webservices.conferencing.entities;

import com.fenleren.android.webservices.conferencing.ConferencingSpec.ParticipantType;

/** Represents a participant in a conference. */
public class Participant {

	private final boolean m_muted;
	/**
	 * This id is the kind of participant id that the conferencing service methods take, for
	 * example the participantToMuteId passed to muteParticipantInput.
	 */
	private final String m_participantId;
	private final String m_phoneNumber;
	private final ParticipantType m_participantType;

	/**
	 * The mute flag comes last in the parameters but is the first field declared. The parameter is
	 * named isMuted, and its value is read back through isMuted().
	 */
	public Participant(String participantId, String phoneNumber, ParticipantType participantType, boolean isMuted) {
		m_participantId = participantId;
		m_phoneNumber = phoneNumber;
		m_participantType = participantType;
		m_muted = isMuted;
	}

	public String getId() {
		return m_participantId;
	}

	public String getPhoneNumber() {
		return m_phoneNumber;
	}

	public ParticipantType getType() {
		return m_participantType;
	}

	public boolean isMuted() {
		return m_muted;
	}

}
