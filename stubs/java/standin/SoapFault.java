/*
 * Stand-in for the voicemail server, written from the client's code: a SOAP 1.1 fault. The client
 * (FaultExceptionRegister) picks its exception by the faultstring "Authentication Exception" or by
 * the name and namespace of the first element inside detail, so each fault names both.
 */
package standin;

public class SoapFault extends Exception {

	private static final long serialVersionUID = 1L;

	private final boolean m_client;
	private final String m_detailNs;
	private final String m_detailName;
	private final String m_detailText;

	/** detailName null: a fault without detail. */
	public SoapFault(boolean client, String faultString, String detailNs, String detailName, String detailText) {
		super(faultString);
		m_client = client;
		m_detailNs = detailNs;
		m_detailName = detailName;
		m_detailText = detailText;
	}

	/** A detail fault of the client's register, e.g. MessageNotFoundFault in the messaging namespace. */
	public SoapFault(String detailNs, String detailName, String detailText) {
		this(true, detailName, detailNs, detailName, detailText);
	}

	/** The client reads the trimmed detail text as its reason code (INVALID_CREDENTIALS, ...). */
	public static SoapFault authentication(String ns, String reason) {
		return new SoapFault(true, "Authentication Exception", ns, "AuthenticationFault", reason);
	}

	/** The client turns this one into RequestNotSupportedException. */
	public static SoapFault notSupported(String ns, String operation) {
		return new SoapFault(true, "Parameter {" + ns + "}" + operation + " does not exist!", null, null, null);
	}

	/** The soap:Fault element; the envelope binds the soap prefix. */
	public String toXml() {
		StringBuilder b = new StringBuilder("<soap:Fault>");
		b.append(Xml.el("faultcode", m_client ? "soap:Client" : "soap:Server"));
		b.append(Xml.el("faultstring", getMessage()));
		if (m_detailName != null) {
			b.append("<detail><f:").append(m_detailName).append(" xmlns:f=\"").append(m_detailNs).append("\">");
			b.append(Xml.esc(m_detailText)).append("</f:").append(m_detailName).append("></detail>");
		}
		return b.append("</soap:Fault>").toString();
	}
}
