/*
 * Declares the greetings operations for a subscriber: reading and switching greeting settings,
 * creating, finding and deleting voice prompts, and downloading prompt or system prompt audio into
 * a file. No method takes an account argument. Every method declares AuthenticationException,
 * GreetingException and WebServiceException, and most add an operation-specific exception such as
 * PromptNotFoundException.
 */
package com.fenleren.android.webservices.greetings;

import com.fenleren.android.webservices.core.WebService;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.greetings.entities.GreetingSetting;
import com.fenleren.android.webservices.greetings.entities.Prompt;
import com.fenleren.android.webservices.greetings.exceptions.GreetingException;
import com.fenleren.android.webservices.greetings.exceptions.InvalidFormatException;
import com.fenleren.android.webservices.greetings.exceptions.PromptExistsException;
import com.fenleren.android.webservices.greetings.exceptions.PromptNotFoundException;
import com.fenleren.android.webservices.greetings.exceptions.SubscriberNotFoundException;

import java.io.File;
import java.util.List;

public interface GreetingsService extends WebService {
	
	public List<GreetingSetting> getGreetingSettings() throws
		AuthenticationException, SubscriberNotFoundException, 
		GreetingException, WebServiceException;
	
	/**
	 * Changes one setting at a time, chosen by type; value is the new on or off state for that
	 * setting.
	 */
	public void setGreetingSettings(
			GreetingsSpec.GreetingSettingType type, boolean value)
			throws AuthenticationException, SubscriberNotFoundException,
			GreetingException, WebServiceException;
	
	/**
	 * wavFile supplies the audio content, while filename and lang are passed as separate values
	 * next to it; the String result is what the implementation's response yields.
	 */
	public String createPrompt(
			GreetingsSpec.PromptType type, File wavFile, String filename, String lang) 
			throws AuthenticationException, InvalidFormatException,
			PromptExistsException, GreetingException, WebServiceException;
	
	public void deletePrompt(String promptId)
			throws AuthenticationException, PromptNotFoundException,
			GreetingException, WebServiceException;
	
	/**
	 * All four arguments go into a single FindPromptRequest in the SOAP implementation, and the
	 * matching prompts come back as a List.
	 */
	public List<Prompt> findPrompt(
			String id, GreetingsSpec.PromptType type, String filename, String lang) 
			throws AuthenticationException, 
			GreetingException, WebServiceException;
	
	/**
	 * Returns nothing: the audio of the prompt named by promptId is delivered into wavFile through
	 * the response object.
	 */
	public void getPromptAudio(String promptId, File wavFile) 
			throws AuthenticationException, PromptNotFoundException,
			GreetingException, WebServiceException;
	
	/**
	 * Only the four SysPromptType values can be requested, unlike the seven PromptType values used
	 * for user prompts.
	 */
	public void getSysPromptAudio(GreetingsSpec.SysPromptType type, File wavFile) 
			throws AuthenticationException, PromptNotFoundException,
			GreetingException, WebServiceException;
	
}
