/*
 * Holds a snapshot of a running conference as an immutable value: its id, the list of
 * participants, whether lecture mode is on, whether it is locked, and how long it has been running
 * in seconds.
 */
package com.fenleren.android.webservices.conferencing.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Status of the conference. */
public class ConferenceStatus {

	private final String m_conferenceId;
	private final boolean m_conferenceLocked;
	private final int m_durationSeconds;
	private final boolean m_lectureMode;
	private final List<Participant> m_participantList;

	public ConferenceStatus(String conferenceId, List<Participant> participants, boolean lectureMode, boolean conferenceLocked, int durationSeconds) {
		m_conferenceId = conferenceId;
		// The participants are copied into a new list and then wrapped as unmodifiable. Later
		// changes to the caller's list do not show here, and callers cannot change the list they
		// get back. A null list makes the ArrayList constructor throw NullPointerException.
		m_participantList = Collections.unmodifiableList(new ArrayList<Participant>(participants));
		m_lectureMode = lectureMode;
		m_conferenceLocked = conferenceLocked;
		m_durationSeconds = durationSeconds;
	}

	public String getConferenceId() {
		return m_conferenceId;
	}

	/**
	 * The int count of seconds is widened to a long with no unit change. For example, a stored
	 * value of 90 is returned as 90L, meaning ninety seconds.
	 */
	public long getDuration() {
		return m_durationSeconds;
	}

	public List<Participant> getParticipants() {
		return m_participantList;
	}

	public boolean isConferenceLocked() {
		return m_conferenceLocked;
	}

	public boolean isLectureModeOn() {
		return m_lectureMode;
	}

}
