package com.fenleren.android.webservices.greetings.entities;

import com.fenleren.android.common.annotations.Immutable;
import com.fenleren.android.webservices.greetings.GreetingsSpec;

/**
 * Represents a specific greeting setting with a specific value.
 */
@Immutable
public class GreetingSetting {
	/**
	 * Both fields are final and set once, so a setting never changes after construction. The
	 * constructor does not check settingType, so getType may return null.
	 */
	private final GreetingsSpec.GreetingSettingType m_settingType;
	private final boolean m_enabled;
	
	/**
	 * Creates a new instance of {@link GreetingSetting}.
	 */
	public GreetingSetting(GreetingsSpec.GreetingSettingType settingType, boolean enabled) {
		m_settingType = settingType;
		m_enabled = enabled;
	}

	/**
	 * Returns the identifier for this greeting setting.
	 * @return the identifier for this greeting setting.
	 */
	public GreetingsSpec.GreetingSettingType getType()
	{
		return m_settingType;
	}
	
	/**
	 * Returns the value denoting if this setting is enabled or disabled. 
	 * @return the value denoting if this setting is enabled or disabled.
	 */
	public boolean isEnabled()
	{
		return m_enabled;
	}
}
