/*
 * Stand-in for the voicemail server, written from the client's code: the namespaces its parsers
 * expect (they differ per element) and small helpers for writing
 * response elements.
 */
package standin;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public final class Xml {

	public static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	/** Every messaging body element, requests and responses, and the messaging faults. */
	public static final String MSG = "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/";
	/** Greetings faults. */
	public static final String GRT = "http://www.fenleren.com/webservices/vxsa/greetings/v1_0_types/";
	/** CreatePrompt/FindPrompt wrappers and the audio responses. */
	public static final String GRT_A = "http://www.greetings.example/webservices/vxsa/greetings/v1_0_types/";
	/** FindPrompt's prompt items and the whole GetAccountGreetingSettingsResponse. */
	public static final String GRT_B = "http://www.vendor.example/webservices/vxsa/greetings/v1_0_types/";
	/** Everything of the password service. */
	public static final String PWD = "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/";

	/** The client's DateParser wants milliseconds and Z or +hh:mm. */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);

	private Xml() {
	}

	public static String esc(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** An element with escaped text, e.g. el("m:status", "READ"). */
	public static String el(String qname, Object text) {
		return "<" + qname + ">" + esc(String.valueOf(text)) + "</" + qname + ">";
	}

	public static String date(Instant instant) {
		return DATE.format(instant);
	}
}
