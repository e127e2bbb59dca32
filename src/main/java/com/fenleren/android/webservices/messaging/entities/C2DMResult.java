/*
 * Wraps one boolean status passed to the constructor and returned unchanged by getStatus.
 */
package com.fenleren.android.webservices.messaging.entities;

import com.fenleren.android.common.annotations.Immutable;

@Immutable
public class C2DMResult {

	private boolean m_status;

	public C2DMResult(final boolean status) {
		m_status = status;
	}
	
	public boolean getStatus()
	{
		return m_status;
	}
}
