/*
 * Carries an account's conferencing details as an immutable value. These are the subscriber name,
 * access number, the chair and conferee passcodes, and the same eight in-call command digit
 * strings that Conference holds. It is the result type of getConferenceInfo, which is looked up by
 * account rather than by conference id.
 */
package com.fenleren.android.webservices.conferencing.entities;

/**
 * Unlike Conference, this type has no conference id, so it cannot be passed to the per-conference
 * operations.
 */
public class ConferenceInfo {

	private final String m_accessNumber;	
	/**
	 * The chair and conferee passcodes are kept as separate fields, so a caller picks the one that
	 * matches the role it wants to join with.
	 */
	private final String m_chairPasscode;
	private final String m_confereePasscode;
	private final String m_subscriberName;
	/**
	 * These eight command strings match, name for name, those in Conference, but they are filled
	 * in separately through this constructor.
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
	 * subscriberName is the first parameter, even though it is declared last among the leading
	 * fields. Every argument is a String, so a wrong order compiles and goes unnoticed.
	 */
	public ConferenceInfo(String subscriberName, String accessNumber,
			String chairPasscode, String confereePasscode,
			String endConferenceCmdDigits, String lectureCmdDigits,
			String lockCmdDigits, String muteCmdDigits,
			String participantCountCmdDigits, String rollCallCmdDigits,
			String startRecCmdDigits, String stopRecCmdDigits) {

		m_subscriberName = subscriberName;
		m_accessNumber = accessNumber;
		m_chairPasscode = chairPasscode;
		m_confereePasscode = confereePasscode;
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

	public String getChairPasscode() {
		return m_chairPasscode;
	}

	public String getConfereePasscode() {
		return m_confereePasscode;
	}

	/**
	 * @return the endConferenceCmdDigits
	 */
	public String getEndConferenceCmdDigits() {
		return m_endConferenceCmdDigits;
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

	public String getSubscriberName() {
		return m_subscriberName;
	}


}
