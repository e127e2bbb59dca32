/*
 * Implements the greetings operations over SOAP. Each method builds a request object from its
 * arguments and a matching response object, then hands both to performRequest from
 * SoapWebServiceBase. It returns performRequest's result where the interface expects a value and
 * discards it otherwise. The two audio downloads give the target file to the response object
 * rather than returning data. Apart from the static tag, this class has no fields, so every call
 * starts from fresh objects.
 */
package com.fenleren.android.webservices.greetings;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.core.SoapWebServiceBase;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapOperationFactory;
import com.fenleren.android.webservices.greetings.entities.GreetingSetting;
import com.fenleren.android.webservices.greetings.entities.Prompt;
import com.fenleren.android.webservices.greetings.exceptions.GreetingException;
import com.fenleren.android.webservices.greetings.exceptions.InvalidFormatException;
import com.fenleren.android.webservices.greetings.exceptions.PromptExistsException;
import com.fenleren.android.webservices.greetings.exceptions.PromptNotFoundException;
import com.fenleren.android.webservices.greetings.exceptions.SubscriberNotFoundException;
import com.fenleren.android.webservices.greetings.soap.CreatePromptRequest;
import com.fenleren.android.webservices.greetings.soap.CreatePromptResponse;
import com.fenleren.android.webservices.greetings.soap.DeletePromptRequest;
import com.fenleren.android.webservices.greetings.soap.FindPromptRequest;
import com.fenleren.android.webservices.greetings.soap.FindPromptResponse;
import com.fenleren.android.webservices.greetings.soap.GetGreetingSettingsRequest;
import com.fenleren.android.webservices.greetings.soap.GetGreetingSettingsResponse;
import com.fenleren.android.webservices.greetings.soap.GetPromptAudioRequest;
import com.fenleren.android.webservices.greetings.soap.GetPromptAudioResponse;
import com.fenleren.android.webservices.greetings.soap.GetSysPromptAudioRequest;
import com.fenleren.android.webservices.greetings.soap.GetSysPromptAudioResponse;
import com.fenleren.android.webservices.greetings.soap.GreetingsVoidResponse;
import com.fenleren.android.webservices.greetings.soap.SetGreetingSettingRequest;

import java.io.File;
import java.util.List;

public class SoapGreetingsService extends SoapWebServiceBase implements
		GreetingsService {
	
	/**
	 * Derived once from this class through Tags.getTag; the constructor hands it to the base
	 * class.
	 */
	final static String TAG = Tags.getTag(SoapGreetingsService.class);

	public SoapGreetingsService(SoapOperationFactory operationFactory) {
		// The base class receives the tag, the endpoint postfix GreetingsService and the caller's
		// operation factory; this class never uses the factory directly.
		super(TAG, GreetingsSpec.DEFAULT_ENDPOINT_POSTFIX, operationFactory);
	}

	@Override
	public List<GreetingSetting> getGreetingSettings() throws
			AuthenticationException, SubscriberNotFoundException, 
			GreetingException, WebServiceException {
		// A new request and response pair is built on every call, so two calls never share parsing
		// state.
		GetGreetingSettingsRequest request = new GetGreetingSettingsRequest();
		GetGreetingSettingsResponse response = new GetGreetingSettingsResponse();
		return performRequest(request, response);
	}

	@Override
	public void setGreetingSettings(
			GreetingsSpec.GreetingSettingType type, boolean value)
			throws AuthenticationException, SubscriberNotFoundException,
			GreetingException, WebServiceException {
		SetGreetingSettingRequest request = new SetGreetingSettingRequest(type, value);
		// Even an operation with no result needs a response object, so the GreetingsVoidResponse
		// element is read; the value performRequest returns is then dropped.
		GreetingsVoidResponse response = new GreetingsVoidResponse();
		performRequest(request, response);
	}

	@Override
	public String createPrompt(
			GreetingsSpec.PromptType type, File wavFile, String filename, String lang) 
			throws AuthenticationException, InvalidFormatException,
			PromptExistsException, GreetingException, WebServiceException {
		// The first constructor argument is null, and lang comes before filename here, unlike in
		// this method's own parameter list, so swapping them would send the language as the
		// filename.
		CreatePromptRequest request = new CreatePromptRequest(null, type, lang, filename, wavFile);
		CreatePromptResponse response = new CreatePromptResponse();
		return performRequest(request, response);
	}

	@Override
	public void deletePrompt(String promptId)
			throws AuthenticationException, PromptNotFoundException,
			GreetingException, WebServiceException {
		DeletePromptRequest request = new DeletePromptRequest(promptId);
		GreetingsVoidResponse response = new GreetingsVoidResponse();
		performRequest(request, response);
	}

	@Override
	public List<Prompt> findPrompt(
			String id, GreetingsSpec.PromptType type, String filename, String lang) 
			throws AuthenticationException, 
			GreetingException, WebServiceException {
		// The first argument is null here too, but the remaining four keep the method's own order:
		// id, type, filename, lang.
		FindPromptRequest request = new FindPromptRequest(null, id, type, filename, lang);
		FindPromptResponse response = new FindPromptResponse();
		return performRequest(request, response);
	}

	@Override
	public void getPromptAudio(String promptId, File wavFile) 
			throws AuthenticationException, PromptNotFoundException,
			GreetingException, WebServiceException {
		GetPromptAudioRequest request = new GetPromptAudioRequest(promptId);
		// The response object holds wavFile so it can write the downloaded audio there; the method
		// itself returns nothing.
		GetPromptAudioResponse response = new GetPromptAudioResponse(wavFile);
		performRequest(request, response);
	}

	@Override
	public void getSysPromptAudio(GreetingsSpec.SysPromptType type, File wavFile) 
			throws AuthenticationException, PromptNotFoundException,
			GreetingException, WebServiceException {
		GetSysPromptAudioRequest request = new GetSysPromptAudioRequest(type);
		// Works like getPromptAudio, except that the request names one of the four system prompt
		// types instead of a prompt id.
		GetSysPromptAudioResponse response = new GetSysPromptAudioResponse(wavFile);
		performRequest(request, response);
	}

}
