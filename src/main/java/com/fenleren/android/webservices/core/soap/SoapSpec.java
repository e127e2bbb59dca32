/*
 * Constants for SOAP 1.1 responses: the envelope namespace, the local names the push parser
 * matches, the nesting depths of the structural elements and the HTTP header name for the SOAP
 * action.
 */
package com.fenleren.android.webservices.core.soap;

public class SoapSpec {

	public static class Xml {
		public static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
		public static final String ENVELOPE_TAG = "Envelope";
		public static final String HEADER_TAG = "Header";
		public static final String BODY_TAG = "Body";
		public static final String FAULT_TAG = "Fault";
		public static final String FAULT_CODE_TAG = "faultcode";
		public static final String FAULT_STRING_TAG = "faultstring";
		public static final String FAULT_ACTOR_TAG = "faultactor";
		public static final String FAULT_DETAIL_TAG = "detail";
		
		/**
		 * Depths count the Envelope root as 1, the same scale as the push parser's depth counter.
		 */
		public static final int ENVELOPE_TAG_DEPTH = 1;
		public static final int HEADER_TAG_DEPTH = 2;
		public static final int BODY_TAG_DEPTH = 2;
		public static final int FAULT_TAG_DEPTH = 3;
	}
	
	public static class Http {
		public static final String SOAP_ACTION = "SOAPAction";
	}
	
}
