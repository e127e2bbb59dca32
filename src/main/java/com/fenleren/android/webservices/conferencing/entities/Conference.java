/*
 * Holds, as an immutable value, one conference's settings as returned by findConference. These are
 * its id, access number, announcement mode, audio and hang-up options, participant limit, and the
 * digit string for each in-call command. All values are set once in the constructor and only read
 * afterwards.
 */
package com.fenleren.android.webservices.conferencing.entities;

import com.fenleren.android.webservices.conferencing.ConferencingSpec.ConferenceAnnouncementMode;

/**
 * Every field is final and is either a primitive, a String or an enum value, so an instance cannot
 * change after it is built.
 */
public class Conference {

	private final String m_accessNumber;
	private final ConferenceAnnouncementMode m_announcementMode;
	private final String m_conferenceID;
	private final boolean m_endOnHangup;
	private final int m_maxParticipants;	
	private final boolean m_autoGainControl;
	
	/**
	 * Each of these eight strings is stored exactly as given. The constructor does no format
	 * check, so any of them may be null or empty.
	 */
	private final String m_endConferenceCmdDigits;
	private final String m_lectureCmdDigits;
	private final String m_lockCmdDigits;
	private final String m_muteCmdDigits;
	private final String m_participantCountCmdDigits;
	private final String m_rollCallCmdDigits;
	private final String m_startRecCmdDigits;
	private final String m_stopRecCmdDigits;

	/**
	 * The parameters come in a different order from the field declarations, with conferenceId
	 * first and the eight command strings last. Passing values positionally in field order would
	 * swap them silently, because most of them are Strings.
	 */
	public Conference(String conferenceId, String accessNumber, ConferenceAnnouncementMode announcementMode,
			boolean autoGainControl, boolean endOnHangup, int maxParticipants,
			String endConferenceCmdDigits, String lectureCmdDigits,
			String lockCmdDigits, String muteCmdDigits,
			String participantCountCmdDigits, String rollCallCmdDigits,
			String startRecCmdDigits, String stopRecCmdDigits) {
		m_conferenceID = conferenceId;
		m_accessNumber = accessNumber;
		m_announcementMode = announcementMode;
		m_autoGainControl = autoGainControl;
		m_endOnHangup = endOnHangup;
		m_maxParticipants = maxParticipants;
		m_endConferenceCmdDigits = endConferenceCmdDigits;
		m_lectureCmdDigits = lectureCmdDigits;
		m_lockCmdDigits = lockCmdDigits;
		m_muteCmdDigits = muteCmdDigits;
		m_participantCountCmdDigits = participantCountCmdDigits;
		m_rollCallCmdDigits = rollCallCmdDigits;
		m_startRecCmdDigits = startRecCmdDigits;
		m_stopRecCmdDigits = stopRecCmdDigits;
	}

	public String getAccessNumber() {
		return m_accessNumber;
	}

	public ConferenceAnnouncementMode getAnnouncementMode() {
		return m_announcementMode;
	}

	/**
	 * @return the endConferenceCmdDigits
	 */
	public String getEndConferenceCmdDigits() {
		return m_endConferenceCmdDigits;
	}

	/**
	 * The getter name differs from the field name: getId returns the conference id stored from the
	 * constructor's first parameter.
	 */
	public String getId() {
		return m_conferenceID;
	}

	/**
	 * @return the lectureCmdDigits
	 */
	public String getLectureCmdDigits() {
		return m_lectureCmdDigits;
	}

	/**
	 * @return the lockCmdDigits
	 */
	public String getLockCmdDigits() {
		return m_lockCmdDigits;
	}

	/**
	 * The int is returned as stored. No range check is made, so zero or a negative value passes
	 * through unchanged.
	 */
	public int getMaxParticipants() {
		return m_maxParticipants;
	}

	/**
	 * @return the muteCmdDigits
	 */
	public String getMuteCmdDigits() {
		return m_muteCmdDigits;
	}

	/**
	 * @return the participantCountCmdDigits
	 */
	public String getParticipantCountCmdDigits() {
		return m_participantCountCmdDigits;
	}

	/**
	 * @return the rollCallCmdDigits
	 */
	public String getRollCallCmdDigits() {
		return m_rollCallCmdDigits;
	}

	/**
	 * @return the startRecCmdDigits
	 */
	public String getStartRecCmdDigits() {
		return m_startRecCmdDigits;
	}

	/**
	 * @return the stopRecCmdDigits
	 */
	public String getStopRecCmdDigits() {
		return m_stopRecCmdDigits;
	}

	public boolean isAutoGainControl() {
		return m_autoGainControl;
	}

	public boolean isEndOnHangup() {
		return m_endOnHangup;
	}


}
