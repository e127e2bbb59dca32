/*
 * Describes one scheduled dial-out. It holds the chair and conferee numbers to call, a prompt id,
 * the timer id, the scheduled date and a description.
 */
package com.fenleren.android.webservices.conferencing.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ConferenceTimer {

	private final List<String> m_chairDialNumberList;
	private final List<String> m_confereeDialNumberList;
	private final String m_promptId;
	private final String m_timerId;
	private final Date m_date;
	private final String m_description;

	/**
	 * The two number lists come first in the parameter order, and both are lists of Strings, so
	 * swapping them compiles.
	 */
	public ConferenceTimer(List<String> chairDialNumbers, List<String> confereeDialNumbers, String promptId, String timerId, Date date, String description) {
		// Each list is copied and then wrapped, so later changes to the caller's list are not seen
		// here and the returned lists cannot be changed. A null list throws NullPointerException
		// here.
		m_chairDialNumberList = Collections.unmodifiableList(new ArrayList<String>(chairDialNumbers));
		m_confereeDialNumberList = Collections.unmodifiableList(new ArrayList<String>(confereeDialNumbers));
		m_promptId = promptId;
		m_timerId = timerId;
		// The Date is stored by reference and getDate returns that same instance, so changing the
		// date object elsewhere changes what this timer reports.
		m_date = date;
		m_description = description;
	}

	public List<String> getChairDialNumbers() {
		return m_chairDialNumberList;
	}

	public List<String> getConfereeDialNumbers() {
		return m_confereeDialNumberList;
	}

	public Date getDate() {
		return m_date;
	}

	public String getDescription() {
		return m_description;
	}

	public String getPromptId() {
		return m_promptId;
	}

	public String getTimerId() {
		return m_timerId;
	}

}
