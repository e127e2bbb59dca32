/*
 * Bundles client platform and product details, a client type and an optional list of feature
 * settings, all fixed at construction; getFeatures returns a read-only list, or null when no list
 * was given.
 */
package com.fenleren.android.webservices.messaging.entities;

import com.fenleren.android.common.annotations.Immutable;
import com.fenleren.android.webservices.messaging.MessagingSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Immutable
public class ClientInfo {

	private final String m_platformVersion;
	private final String m_productName;
	private final String m_productVersion;
	private final MessagingSpec.ClientType m_clientType;
	private final List<FeatureConfiguration> m_features;
	
	public ClientInfo(
			final String platformVersion,
			final String productName, 
			final String productVersion,
			final MessagingSpec.ClientType clientType, 
			final List<FeatureConfiguration> features) {
		
		m_platformVersion = platformVersion;
		m_productName = productName;
		m_productVersion = productVersion;
		m_clientType = clientType;
		// Copying before wrapping detaches the stored list from the caller's list, so later
		// changes there do not show here; a null argument stays null rather than becoming empty.
		if (features != null) m_features = Collections.unmodifiableList(new ArrayList<FeatureConfiguration>(features));
		else m_features = null;
	}
	
	public MessagingSpec.ClientType getClientType() {
		return m_clientType;
	}
	
	public List<FeatureConfiguration> getFeatures() {
		return m_features;
	}
	
	public String getPlatformVersion() {
		return m_platformVersion;
	}
	
	public String getProductName() {
		return m_productName;
	}
	
	public String getProductVersion() {
		return m_productVersion;
	}
	
	/**
	 * True even for an empty list; only a null features argument yields false.
	 */
	public boolean hasFeatures() {
		return m_features != null;
	}
	
}
