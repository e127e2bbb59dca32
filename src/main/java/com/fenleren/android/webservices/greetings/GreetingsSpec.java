/*
 * Holds the wire vocabulary of the greetings SOAP service: the XML namespace, the endpoint name,
 * and one constant holder per XML type, request and response, listing its element names. Request
 * holders reuse the Prompt tag constants, so a shared prompt element name is defined once. The
 * three enums list the setting kinds, the user prompt kinds and the system prompt kinds that the
 * service methods accept.
 */
package com.fenleren.android.webservices.greetings;

public abstract class GreetingsSpec {

	/**
	 * Namespace URI for the greetings element names; a parser such as AccountIdentifierParser must
	 * be given the same namespace its elements are looked up under.
	 */
	public static final String XML_NS = "http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/";
	
	/**
	 * SoapGreetingsService passes this value to SoapWebServiceBase as its endpoint postfix.
	 */
	public static final String DEFAULT_ENDPOINT_POSTFIX = "GreetingsService";
	
	/**
	 * Its orgID and pdn tags are the same strings that AccountIdentifierParser registers
	 * literally.
	 */
	public abstract static class AccountIdentifier {
		public static final String TYPE_NAME = "AccountIdentifier"; 
		
		public static final String ORG_ID_TAG = "orgID";
		public static final String PDN_TAG = "pdn";
	}
	
	/**
	 * Request holders below take their promptID, promptType, language and filename constants from
	 * here, so changing one of these changes every request that reuses it.
	 */
	public abstract static class Prompt {
		public static final String TYPE_NAME = "Prompt";
		
		public static final String ID_TAG = "promptID";
		public static final String TYPE_TAG = "promptType";
		public static final String LANG_TAG = "language";
		public static final String FILENAME_TAG = "filename";
	}
	
	/**
	 * SETTING_TYPE_TAG holds the same text as
	 * SetAccountGreetingSettingsRequest.ACCOUNT_GREETING_SETTING_TYPE_TAG, but they are separate
	 * constants, so each one must be edited on its own.
	 */
	public abstract static class GreetingsSetting {
		public static final String TYPE_NAME = "GreetingsSettings";
		
		public static final String SETTING_TYPE_TAG = "accountGreetingSettingsType";
		public static final String ENABLED_TAG = "enabled";
	}
	
	public abstract static class GreetingsSetGreetings {
		public static final String TYPE_NAME = "GreetingsSetGreetings";
		
		public static final String NAME_TAG = "name";
		public static final String RETCODE_TAG = "retcode";
	}
	
	/**
	 * Each collection holder names only the element used for every repeated item, e.g.
	 * greetingsSetGreetings for each entry of this collection.
	 */
	public abstract static class GreetingsSetGreetingsCollection {
		public static final String TYPE_NAME = "GreetingsSetGreetingsCollection";
		
		public static final String ITEM_TAG = "greetingsSetGreetings";
	}
	
	public abstract static class GreetingsSettingsCollection {
		public static final String TYPE_NAME = "GreetingsSettingsCollection";
		
		public static final String ITEM_TAG = "greetingsSettings";
	}
	
	public abstract static class PromptCollection {
		public static final String TYPE_NAME = "PromptCollection";
		
		public static final String ITEM_TAG = "prompt";
	}
	
	/**
	 * One response tag serves the operations that return no data; SoapGreetingsService uses it for
	 * both setGreetingSettings and deletePrompt.
	 */
	public abstract static class GreetingsVoidResponse {
		public static final String RESPONSE_TAG = "GreetingsVoidResponse";
	}
	
	public abstract static class CreatePromptRequest {
		public static final String REQUEST_TAG = "CreatePromptRequest";
		
		public static final String ACCOUNT_ID_TAG = "accountIdentifier";
		public static final String PROMPT_TYPE_TAG = Prompt.TYPE_TAG;
		public static final String PROMPT_LANG_TAG = Prompt.LANG_TAG;
		public static final String PROMPT_FILENAME_TAG = Prompt.FILENAME_TAG;
		/**
		 * The element name audio is declared separately here and in the two audio responses, so
		 * all three carry the same text without sharing a constant.
		 */
		public static final String PROMPT_AUDIO_TAG = "audio";
	}
	
	public abstract static class CreatePromptResponse {
		public static final String RESPONSE_TAG = "CreatePromptResponse"; 
		
		public static final String PROMPT_ID_TAG = Prompt.ID_TAG;
	}
	
	public abstract static class DeletePromptRequest {
		public static final String REQUEST_TAG = "DeletePromptRequest";
		
		public static final String ACCOUNT_ID_TAG = "accountIdentifier";
		public static final String PROMPT_ID_TAG = Prompt.ID_TAG; 
	}
	
	/**
	 * Unlike the other request holders, this one carries all four prompt fields, matching the four
	 * filter arguments of findPrompt.
	 */
	public abstract static class FindPromptRequest {
		public static final String REQUEST_TAG = "FindPromptRequest";
		
		public static final String ACCOUNT_ID_TAG = "accountIdentifier";
		public static final String PROMPT_ID_TAG = Prompt.ID_TAG;
		public static final String PROMPT_TYPE_TAG = Prompt.TYPE_TAG;
		public static final String PROMPT_LANG_TAG = Prompt.LANG_TAG;
		public static final String PROMPT_FILENAME_TAG = Prompt.FILENAME_TAG;
	}
	
	public abstract static class FindPromptResponse {
		public static final String RESPONSE_TAG = "FindPromptResponse";
		
		public static final String PROMPT_COLLECTION_TAG = "promptCollection";
	}
	
	public abstract static class GetPromptAudioRequest {
		public static final String REQUEST_TAG = "GetPromptAudioRequest";
		
		public static final String ACCOUNT_ID_TAG = "accountIdentifier";
		public static final String PROMPT_ID_TAG = Prompt.ID_TAG;
	}
	
	public abstract static class GetPromptAudioResponse {
		public static final String RESPONSE_TAG = "GetPromptAudioResponse";
		
		public static final String PROMPT_AUDIO_TAG = "audio";
	}
	
	public abstract static class GetSysPromptAudioRequest {
		public static final String REQUEST_TAG = "GetSysPromptAudioRequest";
		
		public static final String ACCOUNT_ID_TAG = "accountIdentifier";
		public static final String SYS_PROMPT_TYPE_TAG = "sysPromptType";
	}
	
	public abstract static class GetSysPromptAudioResponse {
		public static final String RESPONSE_TAG = "GetSysPromptAudioResponse";
		
		public static final String PROMPT_AUDIO_TAG = "audio";
	}
	
	/**
	 * The account element is named account here and in the set-settings request, whereas the
	 * prompt requests use accountIdentifier.
	 */
	public abstract static class GetAccountGreetingSettingsRequest {
		public static final String REQUEST_TAG = "GetAccountGreetingSettingsRequest";
		
		public static final String ACCOUNT_ID_TAG = "account";
	}
	
	public abstract static class GetAccountGreetingSettingsResponse {
		public static final String RESPONSE_TAG = "GetAccountGreetingSettingsResponse";
		
		public static final String ACCOUNT_SETTING_TAG = "greetingsSettingsCollection";
	}
	
	public abstract static class SetAccountGreetingSettingsRequest {
		public static final String REQUEST_TAG = "SetAccountGreetingSettingsRequest";
		
		public static final String ACCOUNT_ID_TAG = "account";
		public static final String ACCOUNT_GREETING_SETTING_TYPE_TAG = "accountGreetingSettingsType";
		public static final String VALUE_TAG = "value";
	}
	
	/**
	 * Seven setting kinds: the _ON entries switch a feature and the _USECUSTOM entries choose a
	 * custom greeting; setGreetingSettings pairs one of them with a boolean.
	 */
	public enum GreetingSettingType {
		EXTENDED_ABSENCE_ON,
		NAME_ANNOUNCEMENT_USECUSTOM,
		ALL_CALL_GREETING_USECUSTOM,
		EXTENDED_ABSENCE_GREETING_USECUSTOM,
		BUSY_GREETING_USECUSTOM,
		NO_ANSWER_GREETING_USECUSTOM,
		CONDITIONAL_GREETINGS_ON
	}
	
	public enum PromptType {
		NAME_ANNOUNCEMENT_GREETING,
		ALL_CALL_GREETING,
		EXTENDED_ABSENCE_GREETING,
		NO_ANSWER_GREETING,
		BUSY_GREETING,
		LANGUAGE_GREETING,
		CUSTOM_PROMPT
	}
	
	/**
	 * A narrower set than PromptType, with no name announcement, language or custom prompt entry,
	 * since only these four system prompts can be fetched.
	 */
	public enum SysPromptType {
		ALL_CALL_GREETING,
		EXTENDED_ABSENCE_GREETING,
		NO_ANSWER_GREETING,
		BUSY_GREETING
	}
	
}
