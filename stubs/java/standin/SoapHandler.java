/*
 * Stand-in for the voicemail server, written from the client's code: the answer to one SOAP
 * operation. VoicemailServer looks handlers up by the local name of the first Body child, so
 * another class can add operations with VoicemailServer.register.
 */
package standin;

import java.io.IOException;

public interface SoapHandler {

	/** The single element to put in the response Body (it declares its own namespaces). */
	String handle(SoapRequest request) throws SoapFault, IOException;
}
