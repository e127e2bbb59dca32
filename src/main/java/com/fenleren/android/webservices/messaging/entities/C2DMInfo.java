/*
 * Holds three strings fixed at construction; none is checked, so a null value passes straight
 * through its getter.
 */
package com.fenleren.android.webservices.messaging.entities;

import com.fenleren.android.common.annotations.Immutable;

@Immutable
public class C2DMInfo {

	private final String m_enable;
	private final String m_registrationId;
	private final String m_deviceId;
	
	public C2DMInfo(final String enable, final String registrationId, final String deviceId) {
		m_enable = enable;
		m_registrationId = registrationId;
		m_deviceId = deviceId;
	}
	
	public String getDeviceId() {
		return m_deviceId;
	}
	
	public String getRegistrationId() {
		return m_registrationId;
	}

	/**
	 * Returns the constructor's enable argument under a different name.
	 */
	public String getSetting() {
		return m_enable;
	}

}
