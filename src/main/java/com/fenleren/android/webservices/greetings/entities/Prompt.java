package com.fenleren.android.webservices.greetings.entities;

import com.fenleren.android.common.annotations.Immutable;
import com.fenleren.android.webservices.greetings.GreetingsSpec;

/**
 * <p>Represents a prompt.</p>
 */
@Immutable
public class Prompt {
	
	/**
	 * All four fields are final and stored unchecked, so any getter may return null.
	 */
	private final String m_id;
	private final GreetingsSpec.PromptType m_type;
	private final String m_language;
	private final String m_filename;
	
	/**
	 * Filename comes before language here, while the fields are declared the other way round.
	 * Swapped arguments would silently store each value in the other's field.
	 */
	public Prompt(String id, GreetingsSpec.PromptType type, String filename, String language) {
		m_id = id;
		m_type = type;
		m_language = language;
		m_filename = filename;
	}
	
	/**
	 * <p>Returns the prompt's server-side filename.</p>
	 * @return The prompt's server-side filename or null if the prompt has no filename.
	 */
	public String getFilename() {
		return m_filename;
	}
	
	/**
	 * <p>Returns the prompt's identifier.</p>
	 * @return The prompt's identifier.
	 */
	public String getId() {
		return m_id;
	}
	
	/**
	 * <p>Returns the locale string of the language of the prompt.</p>
	 * @return The locale string of the language of the prompt.
	 */
	public String getLanguage() {
		return m_language;
	}
	
	/**
	 * <p>Returns the type of the prompt.</p>
	 * @return The type of the prompt.
	 */
	public GreetingsSpec.PromptType getType() {
		return m_type;
	}
}
