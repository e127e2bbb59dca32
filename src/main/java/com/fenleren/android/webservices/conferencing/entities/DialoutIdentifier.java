/*
 * Records the outcome of one dialed-out call. It holds the call id used for later status checks,
 * the number dialed, the participant type, and an error text returned by getErrorInfo.
 */
package com.fenleren.android.webservices.conferencing.entities;

import com.fenleren.android.webservices.conferencing.ConferencingSpec.ParticipantType;

/** Represents the identifier for a dialed out call. */
public class DialoutIdentifier {
	
	private final String m_callId;
	private final String m_phoneNumber;
	private final ParticipantType m_participantType;
	private final String m_errorInformation;

	/**
	 * The values are stored as given with no checks. Whether callId or errorInformation is null is
	 * left to the code that builds this object.
	 */
	public DialoutIdentifier(String callId, String phoneNumber, ParticipantType participantType, String errorInformation) {
		m_callId = callId;
		m_phoneNumber = phoneNumber;
		m_participantType = participantType;
		m_errorInformation = errorInformation;
	}

	public String getCallId() {
		return m_callId;
	}

	/**
	 * The getter name is shorter than the field name, but it returns m_errorInformation unchanged.
	 */
	public String getErrorInfo() {
		return m_errorInformation;
	}

	public ParticipantType getParticipantType() {
		return m_participantType;
	}

	public String getPhoneNumber() {
		return m_phoneNumber;
	}
}
