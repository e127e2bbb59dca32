/*
 * Stand-in for the voicemail server, written from the client's code: one SOAP request as the
 * client sends it. The client's prefixes and namespaces vary per class, so the
 * header and body are read by local name only.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapRequest {

	private final VoicemailServer m_server;
	private final Element m_header;
	private final Element m_operation;
	private final String m_host;

	SoapRequest(VoicemailServer server, Element header, Element operation, String host) {
		m_server = server;
		m_header = header;
		m_operation = operation;
		m_host = host;
	}

	public VoicemailServer getServer() {
		return m_server;
	}

	/** The local name of the first Body child, e.g. FindMessageRequest. */
	public String getOperation() {
		return m_operation.getLocalName();
	}

	public Element getBody() {
		return m_operation;
	}

	/** The host name the client used to reach this server (from the Host header). */
	public String getHost() {
		return m_host;
	}

	/** Text of the first body element of that local name, or null. */
	public String text(String localName) {
		List<String> all = texts(m_operation, localName);
		return all.isEmpty() ? null : all.get(0);
	}

	/** Texts of every body element of that local name, in document order. */
	public List<String> texts(String localName) {
		return texts(m_operation, localName);
	}

	/** A SoapAuthenticationHeader child: username (the PDN), password (the PIN) or organization. */
	public String header(String localName) {
		if (m_header == null) {
			return null;
		}
		List<String> all = texts(m_header, localName);
		return all.isEmpty() ? null : all.get(0);
	}

	/** The namespace the client put its authentication header in. */
	public String headerNamespace() {
		NodeList nodes = m_header == null ? null : m_header.getElementsByTagNameNS("*", "SoapAuthenticationHeader");
		return nodes == null || nodes.getLength() == 0 ? m_operation.getNamespaceURI()
				: ((Element) nodes.item(0)).getNamespaceURI();
	}

	/** The caller's mailbox, after checking its PIN: the authentication fault otherwise. */
	public Mailbox mailbox() throws SoapFault, IOException {
		Mailbox box = findMailbox();
		box.authenticate(header("password"), header("organization"), headerNamespace());
		return box;
	}

	/** The caller's mailbox without checking the PIN; an unknown number is refused as a wrong login. */
	public Mailbox findMailbox() throws SoapFault, IOException {
		Mailbox box = Mailbox.open(m_server.getDataDir(), header("username"));
		if (box == null) {
			throw SoapFault.authentication(headerNamespace(), "INVALID_CREDENTIALS");
		}
		return box;
	}

	private static List<String> texts(Element root, String localName) {
		List<String> texts = new ArrayList<String>();
		NodeList nodes = root.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			texts.add(node.getTextContent().trim());
		}
		return texts;
	}
}
