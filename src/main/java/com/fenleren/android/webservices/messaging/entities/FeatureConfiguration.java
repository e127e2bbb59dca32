/*
 * Pairs a feature type with an optional device token, both fixed at construction.
 */
package com.fenleren.android.webservices.messaging.entities;

import com.fenleren.android.common.annotations.Immutable;
import com.fenleren.android.webservices.messaging.MessagingSpec;

@Immutable
public class FeatureConfiguration {

	private final MessagingSpec.FeatureType m_type;
	private final String m_deviceToken;
	
	public FeatureConfiguration(final MessagingSpec.FeatureType type, final String deviceToken) {
		m_type = type;
		m_deviceToken = deviceToken;
	}
	
	public String getDeviceToken() {
		return m_deviceToken;
	}
	
	public MessagingSpec.FeatureType getType() {
		return m_type;
	}
	
	/**
	 * False only when the constructor received a null token, in which case getDeviceToken returns
	 * null.
	 */
	public boolean hasDeviceToken() {
		return m_deviceToken != null;
	}

}
