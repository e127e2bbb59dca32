/*
 * Groups the conference id of a dial-out invite with one DialoutIdentifier per dialed call. It is
 * returned by dialoutInviteToConference.
 */
package com.fenleren.android.webservices.conferencing.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialoutInformation {

	private final String m_conferenceId;
	private final List<DialoutIdentifier> m_dialoutIdentifiers;

	public DialoutInformation(String conferenceId, List<DialoutIdentifier> dialoutIdentifiers) {
		m_conferenceId = conferenceId;
		// The identifiers are copied and then made unmodifiable, so callers cannot add to or
		// remove from the result. Passing null for the list throws NullPointerException.
		m_dialoutIdentifiers = Collections.unmodifiableList(new ArrayList<DialoutIdentifier>(dialoutIdentifiers));
	}

	public String getConferenceId() {
		return m_conferenceId;
	}

	public List<DialoutIdentifier> getDialoutIds() {
		return m_dialoutIdentifiers;
	}

}
