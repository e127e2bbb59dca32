/*
 * Drives a SAX parse of a SOAP response through a state machine that tracks the Envelope, Header,
 * Body and Fault structure. Only the events inside header entries, non-Fault body content or other
 * Envelope children are passed on to the ContentHandler methods that subclasses override. The
 * reader is given a PrivateParserHelper, whose callbacks go to the private* methods. Those methods
 * update m_state and m_depth, fire the on* hooks at structural boundaries, and either forward each
 * event or drop it into m_defaultHandler. A Fault is gathered into the fault fields and ends the
 * parse by throwing, which onParse rethrows as the wrapped WebServiceException or as a
 * BadXmlResponseException; otherwise onParse returns getResult() once the document ends.
 */
package com.fenleren.android.webservices.core.soap;

import android.util.Log;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.core.entities.Fault;
import com.fenleren.android.webservices.core.exceptions.BadXmlResponseException;
import com.fenleren.android.webservices.core.exceptions.ClientException;
import com.fenleren.android.webservices.core.exceptions.NonSoapResponseException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapSpec.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Parser class for SOAP responses.
 * This parser is SAX-based push parser. Thus it doesn't read whole input stream
 * into memory but rather parses incomming data in forward-incomming fashion.
 */
public abstract class SoapResponsePushParser<T> extends SoapResponseParser<T> implements ContentHandler {

	private static final String TAG = Tags.getTag(SoapResponsePushParser.class);
	
	/**
	 * Sink for events the state machine swallows; DefaultHandler2's content callbacks do nothing,
	 * and the public ContentHandler methods below forward to it unless a subclass overrides them.
	 */
	private DefaultHandler2 m_defaultHandler = new DefaultHandler2();
	/**
	 * Current position in the SOAP structure; every start and end element is dispatched on it.
	 */
	private ParserState m_state = ParserState.STATE_NONE;
	/**
	 * Depth of the current element, with Envelope at 1. It is raised before a start tag is handled
	 * and lowered after an end tag is handled, so both handlers see the element's own depth, on
	 * the same scale as the SoapSpec.Xml depth constants.
	 */
	private int m_depth = 0;
	/**
	 * Set once a Header or Body has started, so a second one is rejected and an Envelope without a
	 * Body fails when it closes.
	 */
	private boolean m_gotHeader = false;
	private boolean m_gotBody = false;
	/**
	 * Fault child texts; each stays null if its element never appears, and the Fault is then built
	 * with that null.
	 */
	private String m_faultCode = null;
	private String m_faultString = null;
	private String m_faultActor = null;
	private String m_faultDetail = null;
	/**
	 * Elements nested in the fault detail, with their depths; created fresh when a detail element
	 * starts.
	 */
	private List<Fault.FaultDetailElement> m_faultDetailElements = null;
	/**
	 * Latest namespace URI for each prefix in scope, kept so that a faultcode value such as
	 * soap:Server can be checked against the SOAP namespace.
	 */
	private HashMap<String, String> m_prefixMap = new HashMap<String, String>();
	
	/**
	 * NONE is outside the Envelope, BODY_NONE is inside Body before any child, BODY_OTHER is
	 * inside non-Fault Body content, the FAULT states are inside a Fault or one of its children,
	 * and POSTBODY_OTHER is inside any Envelope child other than Header or Body.
	 */
	private enum ParserState { STATE_NONE, 
							   STATE_ENVELOPE, 
							   STATE_HEADER,
							   STATE_BODY_NONE,
							   STATE_BODY_FAULT, 
							   STATE_BODY_FAULT_CODE, 
							   STATE_BODY_FAULT_STRING,
							   STATE_BODY_FAULT_ACTOR,
							   STATE_BODY_FAULT_DETAIL,
							   STATE_BODY_OTHER,
							   STATE_POSTBODY_OTHER
							   }
	
	/**
	 * Registered as the reader's content handler instead of this object, so every SAX event passes
	 * through the private state-machine methods before a subclass's overrides of the public
	 * ContentHandler methods can see it.
	 */
	class PrivateParserHelper extends DefaultHandler2  
	{
		 public void characters(char[] ch, int start, int length)
				throws SAXException 
		 {
			 privateCharacters(ch, start, length);
		 }

		 public void endDocument() throws SAXException 
		 {
			 privateEndDocument();
		 }

		 public void endElement(String uri, String localName, String qName)
				throws SAXException 
		{
			 privateEndElement(uri, localName, qName);
		}

		 public void endPrefixMapping(String prefix) throws SAXException 
		 {
			 privateEndPrefixMapping(prefix);
		 }

		 public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException 
		 {
			 privateIgnorableWhitespace( ch,  start,  length);	
		 }

		 public void processingInstruction(String target, String data)
				throws SAXException 
		 {
			 privateProcessingInstruction( target,  data) ;
		 }

		 public void setDocumentLocator(Locator locator) 
		 {
			 privateSetDocumentLocator(locator);
		 }

		 public void skippedEntity(String name) throws SAXException 
		 {
			 privateSkippedEntity(name);
		 }

		 public void startDocument() throws SAXException 
		 {
			 privateStartDocument();
		 }

		 public void startElement(String uri, String localName,
									  String qName, Attributes attributes) throws SAXException 
		 {
			 privateStartElement(uri, localName,qName, attributes); 
		 }

		 public void startPrefixMapping(String prefix, String uri)
				throws SAXException 
		 {
			 privateStartPrefixMapping(prefix, uri) ;
		 }
	}
	
	
	/**
	 * Text is taken only inside the Header, inside non-fault Body content and inside other
	 * Envelope children, so whitespace between SOAP structural tags is dropped. Fault text is
	 * appended as it arrives and trimmed when its element ends, so a fault value split across
	 * several calls keeps the whitespace at the chunk boundaries.
	 */
	private void privateCharacters(char[] ch, int start, int length) throws SAXException {
		
		if(m_state == ParserState.STATE_BODY_FAULT_CODE) {
			m_faultCode += new String(ch, start, length );
		} else if(m_state == ParserState.STATE_BODY_FAULT_STRING) {
			m_faultString += new String(ch, start, length );
		} else if(m_state == ParserState.STATE_BODY_FAULT_ACTOR) {
			m_faultActor += new String(ch, start, length );
		} else if(m_state == ParserState.STATE_BODY_FAULT_DETAIL) {
			m_faultDetail += new String(ch, start, length );
		} else if(m_state == ParserState.STATE_HEADER || m_state == ParserState.STATE_BODY_OTHER
				|| m_state == ParserState.STATE_POSTBODY_OTHER) {
			characters(ch, start, length );
		}
	}

	/**
	 * The document end is accepted only after the Envelope end tag has returned the state to NONE;
	 * any other state makes it an error.
	 */
	private void privateEndDocument() throws SAXException {
		if(m_state == ParserState.STATE_NONE) {
			endDocument();
		} else {
			throw new SAXException("Xml document has ended unexpecdetly.");
		}
	}

	/**
	 * Matches end tags to the current state: structural SOAP tags move the state outward and fire
	 * the end hooks, and fault children finish their text. End tags inside Header, non-Fault Body
	 * content and other Envelope children are forwarded to endElement; all others go to the no-op
	 * handler.
	 */
	private void privateEndElement(String uri, String localName, String qName) throws SAXException {
		
		boolean swallowed = false;
		
		if(m_state == ParserState.STATE_ENVELOPE) {
			if(m_depth == Xml.ENVELOPE_TAG_DEPTH && localName.equals(Xml.ENVELOPE_TAG) && uri.equals(Xml.SOAP_NS)) {
				swallowed = true;
				if(m_gotBody == false) {
					throw new SAXException("Required Body element wasn't found inside Envelope element!");
				} else {
					m_state = ParserState.STATE_NONE;
				}
			}
		} else if(m_state == ParserState.STATE_HEADER) {
			// The depth test means that a SOAP-namespace element named Header nested inside a
			// header entry is forwarded rather than closing the Header.
			if(m_depth == Xml.HEADER_TAG_DEPTH && localName.equals(Xml.HEADER_TAG) && uri.equals(Xml.SOAP_NS)) {
				swallowed = true;
				m_state = ParserState.STATE_ENVELOPE;
				onHeaderEnded();
			} 
		} else if(m_state == ParserState.STATE_BODY_NONE) {
			
			// No depth test here: in BODY_NONE no child is open, so the only expected end tag is
			// the Body's own, as for an empty Body element.
			if(uri.equals(Xml.SOAP_NS) && localName.equals(Xml.BODY_TAG)) {
				swallowed = true;
				m_state = ParserState.STATE_ENVELOPE;
				onBodyEnded();
			} else { // Not Body tag
				throw new SAXException("Unexpected end of tag inside Body element.");
			}
		} else if(m_state == ParserState.STATE_BODY_OTHER) {
			if(m_depth == Xml.BODY_TAG_DEPTH && localName.equals(Xml.BODY_TAG) && uri.equals(Xml.SOAP_NS)) {
				swallowed = true;
				m_state = ParserState.STATE_ENVELOPE;
				onBodyEnded();
			}
			
		} else if(m_state == ParserState.STATE_BODY_FAULT) {
			
			// The Fault end builds the Fault from the collected fields, logs it, passes it to
			// onFault and then throws, so parsing stops here.
			if(m_depth == Xml.FAULT_TAG_DEPTH && localName.equals(Xml.FAULT_TAG) && uri.equals(Xml.SOAP_NS)) {
				
				swallowed = true;
				m_state = ParserState.STATE_BODY_NONE;
				Fault fault = new Fault(m_faultCode, m_faultString, m_faultActor, m_faultDetail, m_faultDetailElements);
				Log.e(TAG, "Server returned fault. " +
						"  msg:" +  fault.getString()  + ", " +
						"code: " + fault.getRawCode() + ", " +
						"actor: " + fault.getActor()  + ", " +
						"detail: " + fault.getDetail()); 
				onFault(fault);
				throw new SAXException(fault.getException());
			} else {
				// End tags of unrecognised Fault children and their descendants are dropped.
				swallowed = true;
			}
			
		} else if(m_state == ParserState.STATE_BODY_FAULT_CODE) {
			
			// Only the faultcode element's own end, at depth 4, leaves this state; ends of nested
			// elements are dropped while their text keeps accumulating.
			if(m_depth == Xml.FAULT_TAG_DEPTH + 1 && localName.equals(Xml.FAULT_CODE_TAG)) {
				m_state = ParserState.STATE_BODY_FAULT;
				// Trimmed, then a prefix bound to the SOAP namespace is removed: " soap:Client "
				// becomes "Client", while "ns1:Client" with ns1 bound to another URI is kept.
				m_faultCode = stripSoapNamespacePrefix(m_faultCode.trim());
				swallowed = true;
			}else {
				swallowed = true;
			}
			
		} else if(m_state == ParserState.STATE_BODY_FAULT_STRING) {
			if(m_depth == Xml.FAULT_TAG_DEPTH + 1 && localName.equals(Xml.FAULT_STRING_TAG)) {
				m_state = ParserState.STATE_BODY_FAULT;
				m_faultString = m_faultString.trim();
				swallowed = true;
			}else {
				swallowed = true;
			}
				
		} else if(m_state == ParserState.STATE_BODY_FAULT_ACTOR) {
			if(m_depth == Xml.FAULT_TAG_DEPTH + 1 && localName.equals(Xml.FAULT_ACTOR_TAG)) {
				m_state = ParserState.STATE_BODY_FAULT;
				m_faultActor = m_faultActor.trim();
				swallowed = true;
			} else {
				swallowed = true;
			}
		} else if(m_state == ParserState.STATE_BODY_FAULT_DETAIL) {
			if(m_depth == Xml.FAULT_TAG_DEPTH + 1 && localName.equals(Xml.FAULT_DETAIL_TAG)) {
				m_state = ParserState.STATE_BODY_FAULT;
				m_faultDetail = m_faultDetail.trim();
				swallowed = true;
			} else {
				swallowed = true;
			}
		}
		
		if(swallowed == true) {
			m_defaultHandler.endElement( uri,  localName, qName);
		} else {
			endElement( uri,  localName, qName);
		}
		
		// Checked after forwarding, so the subclass's endElement sees the closing tag while still
		// inside the custom Envelope child. onCustomEnvelopeElementEnded fires only when that
		// child closes at depth 2, not for its descendants.
		if(m_state == ParserState.STATE_POSTBODY_OTHER) {
			if(m_depth == Xml.ENVELOPE_TAG_DEPTH + 1) {
				m_state = ParserState.STATE_ENVELOPE;
				onCustomEnvelopeElementEnded(uri,  localName, qName);
			}
		}

		// Lowered last so every handler above saw the closing element's own depth.
		m_depth--;
	}

	/**
	 * The subclass is told first, while the mapping is still recorded.
	 */
	private void privateEndPrefixMapping(String prefix) throws SAXException {
		endPrefixMapping(prefix);
		m_prefixMap.remove(prefix);
	}

	private void privateIgnorableWhitespace(char[] ch, int start, int length) throws SAXException {
		ignorableWhitespace( ch,  start,  length);	
	}

	private void privateProcessingInstruction(String target, String data) throws SAXException {
		processingInstruction( target,  data) ;
	}

	private void privateSetDocumentLocator(Locator locator) {
		setDocumentLocator(locator);
	}

	private void privateSkippedEntity(String name) throws SAXException {
		skippedEntity(name);
	}

	private void privateStartDocument() throws SAXException {
		startDocument();
	}

	/**
	 * Mirror of privateEndElement for start tags: structural SOAP tags change state and fire start
	 * hooks, and fault children reset their buffers. Start tags inside Header, non-Fault Body
	 * content and other Envelope children are forwarded to startElement.
	 */
	private void privateStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		m_depth++;
		boolean swallowed = false;
		
		if(m_state == ParserState.STATE_NONE) {
			
			// The root must be a SOAP-namespace Envelope; anything else is wrapped in the
			// SAXException, so onParse's unwrapping decides how it is reported.
			if(uri.equals(Xml.SOAP_NS) && localName.equals(Xml.ENVELOPE_TAG)) {
				swallowed = true;
				m_state = ParserState.STATE_ENVELOPE;
			} else {
				String errMsg = "Response is not in SOAP format. First tag should be Envelope, but was " + localName;
				throw new SAXException(new NonSoapResponseException(errMsg));
			}
			
		} else if(m_state == ParserState.STATE_ENVELOPE) {
			
			if(uri.equals(Xml.SOAP_NS) && localName.equals(Xml.HEADER_TAG)) {
				if(m_gotHeader == true) {
					throw new SAXException("Two Header elements inside envelope.");
				} else {
					swallowed = true;
					m_state = ParserState.STATE_HEADER;
					onHeaderStarted();
					m_gotHeader = true;
				}
				
			} else if(uri.equals(Xml.SOAP_NS) && localName.equals(Xml.BODY_TAG)) {
				if(m_gotBody == true) {
					throw new SAXException("Two Body elements inside envelope.");
				} else {
					swallowed = true;
					m_state = ParserState.STATE_BODY_NONE;
					onBodyStarted();
					m_gotBody = true;
				}
			} else {
				// Any other Envelope child, before or after Body, is handed to the subclass and
				// tracked until its end tag at depth 2.
				m_state = ParserState.STATE_POSTBODY_OTHER;
				onCustomEnvelopeElementStarted(uri,  localName, qName, attributes);
			}
			
		} else if(m_state == ParserState.STATE_HEADER) {
			
		} else if(m_state == ParserState.STATE_BODY_NONE) {
			
			// The first Body child decides the mode. A SOAP Fault is collected; anything else is
			// forwarded, and the state stays BODY_OTHER until Body ends, so later siblings are
			// forwarded too.
			if(uri.equals(Xml.SOAP_NS) && localName.equals(Xml.FAULT_TAG)) {
				swallowed = true;
				m_state = ParserState.STATE_BODY_FAULT;
			} else {
				m_state = ParserState.STATE_BODY_OTHER;
			}
		} else if(m_state == ParserState.STATE_BODY_OTHER) {
			
		} else if(m_state == ParserState.STATE_BODY_FAULT) {
			
			// Only direct Fault children, at depth 4, are matched, by local name in any namespace;
			// deeper elements are logged and dropped.
			if(m_depth == Xml.FAULT_TAG_DEPTH + 1) {
				swallowed = true;
				if(localName.equals(Xml.FAULT_CODE_TAG)) {
					
					m_state = ParserState.STATE_BODY_FAULT_CODE;
					m_faultCode = "";
					
				} else if(localName.equals(Xml.FAULT_STRING_TAG)) {
				
					m_state = ParserState.STATE_BODY_FAULT_STRING;
					m_faultString = "";
					
				} else if(localName.equals(Xml.FAULT_ACTOR_TAG)) {
											
					m_state = ParserState.STATE_BODY_FAULT_ACTOR;
					m_faultActor = "";
					
				} else if(localName.equals(Xml.FAULT_DETAIL_TAG)) {
											
					m_state = ParserState.STATE_BODY_FAULT_DETAIL;
					// A new list is created here, so a second detail element replaces the elements
					// and text of an earlier one.
					m_faultDetailElements = new LinkedList<Fault.FaultDetailElement>();
					m_faultDetail = "";
					
				} else {
										
					Log.v(TAG, "Fault has unrecognized soap element: " + localName);
					
				}
				
			} else {
				
				swallowed = true;
				
				Log.v(TAG, "Fault has unrecognized element: " + uri + ":" + localName);
				
			}
			
		} else if(m_state == ParserState.STATE_BODY_FAULT_CODE) {
			
			swallowed = true;
			
		} else if(m_state == ParserState.STATE_BODY_FAULT_STRING) {
			
			swallowed = true;
			
		} else if(m_state == ParserState.STATE_BODY_FAULT_ACTOR) {
			
			swallowed = true;
			
		} else if(m_state == ParserState.STATE_BODY_FAULT_DETAIL) {
			swallowed = true;
			// Each element nested in detail is recorded with its depth, and "; " is added when
			// text is already present: for detail containing a with text x and b with text y, the
			// text becomes "x; y".
			Fault.FaultDetailElement fd = new Fault.FaultDetailElement(localName, uri, m_depth);
			m_faultDetailElements.add(fd);
			m_faultDetail = m_faultDetail.trim();
			if(m_faultDetail.length() != 0) {
				m_faultDetail += "; ";
			}
		}
		
		if(swallowed) {
			m_defaultHandler.startElement(uri, localName, qName, attributes);
		} else {
			startElement(uri, localName, qName, attributes);
		}
	}


	private void privateStartPrefixMapping(String prefix, String uri) throws SAXException {
		// A redeclared prefix overwrites the earlier URI.
		m_prefixMap.put(prefix, uri);
		startPrefixMapping(prefix, uri);
	}
	
	/**
	 * Splits on every colon, so only a value with exactly one colon whose prefix is currently
	 * bound to the SOAP namespace loses its prefix; any other value is returned unchanged.
	 */
	private String stripSoapNamespacePrefix(String nsQualifiedName) {
	
		String[] parts = nsQualifiedName.split(":");
		if(parts.length == 2) {
			String prefix = parts[0]; 
			String localName = parts[1]; 
			if(m_prefixMap.containsKey(prefix) && m_prefixMap.get(prefix).equals(Xml.SOAP_NS)) {
				return localName;
			}
		}
		
		return nsQualifiedName;
	}
	
	/**
	 * Creates the named reader, or the default one when className is null, and returns null if it
	 * cannot be created.
	 */
	@SuppressWarnings("deprecation")
	private static XMLReader createXmlReader(String className) {
		try {
			return className == null ? XMLReaderFactory.createXMLReader() : XMLReaderFactory.createXMLReader(className);
		} catch (SAXException e) {
			return null;
		}
	}
	
	
	/**
	 * Tries three XMLReader implementations in turn, each failure yielding null, and throws
	 * ClientException when none can be created. The chosen reader parses the stream with the given
	 * encoding and drives the whole state machine. A SAXException carrying a WebServiceException
	 * is rethrown as that exception; any other SAXException becomes a BadXmlResponseException.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public T onParse(InputStream inputStream, String charSet) throws IOException, WebServiceException {

		try {
			
			XMLReader xmlReader;

			xmlReader = createXmlReader("org.apache.harmony.xml.ExpatReader");
			
			if(xmlReader == null) {
				Log.w(TAG, "ExpatReader Xml push parser was not found. Using default push parser.");
				xmlReader = createXmlReader(null);
			}
			if(xmlReader == null) {
				Log.e(TAG, "No default push parser is found. Using pull parser implementation." +
						"This is bad for responses with large embedded files.");
				xmlReader = createXmlReader("org.xmlpull.v1.sax2.Driver");
			}
			if(xmlReader == null) {
				ClientException xmlPushParserException = new ClientException("Failed to instantiate xml push reader.");
				Log.e(TAG, "Failed to instantiate xml push reader.");
				throw xmlPushParserException;
			}
			
			PrivateParserHelper helper = new PrivateParserHelper();
			xmlReader.setContentHandler(helper);
			
			InputSource inputSource = new InputSource(inputStream);
			inputSource.setEncoding(charSet);
			xmlReader.parse(inputSource);

		} catch (SAXException e) {
		
			Throwable exception = e.getException();
			
			if(exception != null && exception instanceof WebServiceException) {
				Log.e(TAG, "WebServiceException is thrown during response parsing.", exception);
				throw (WebServiceException)exception;
			} else {
				Log.e(TAG, "Server returned malformed xml.", e);
				throw new BadXmlResponseException(e);
			}
		} 
		
		// Reached only after a complete parse without a Fault, since a Fault always throws.
		return getResult();
	}
	
	/**
	 * Called once after a successful parse; subclasses build the result from the events forwarded
	 * to them.
	 */
	protected abstract T getResult();
	
	/**
	 * Depth of the element whose event is being handled, with Envelope at 1.
	 */
	protected int getDepth() {
		return m_depth;
	}
	
	protected boolean insideHeader() {
		return m_state == ParserState.STATE_HEADER;
	}
	
	/**
	 * True from the start of the first non-Fault Body child until Body ends, including between
	 * sibling children.
	 */
	protected boolean insideBody() {
		return m_state == ParserState.STATE_BODY_OTHER;
	}
	
	/**
	 * True while inside an Envelope child other than Header or Body.
	 */
	protected boolean insideCustomEnvelopeElement() {
		return m_state == ParserState.STATE_POSTBODY_OTHER;
	}
	
	/**
	 * Lets an override of a ContentHandler method fall back to the no-op handler for events it
	 * does not want.
	 */
	protected DefaultHandler2 getDefaultHandler() {
		return m_defaultHandler;
	}
	
	/**
	 * Hooks called at SOAP structure boundaries; a SAXException thrown from any of them aborts the
	 * parse and is handled by onParse like any other.
	 */
	protected void onHeaderStarted() throws SAXException {
		
	}
	
	protected void onHeaderEnded() throws SAXException {
		
	}
	
	protected void onBodyStarted() throws SAXException {
		
	}
	
	protected void onBodyEnded() throws SAXException {
		
	}
	
	protected void onCustomEnvelopeElementStarted(String namespaceUri, String localName, String qualifiedName, Attributes attributes) throws SAXException {
		
	}

	protected void onCustomEnvelopeElementEnded(String namespaceUri, String localName, String qualifiedName) throws SAXException {
		
	}
	
	/**
	 * Called with the parsed Fault before the parse is aborted with the Fault's exception;
	 * throwing here replaces that exception.
	 */
	protected void onFault(Fault fault) throws SAXException {
		
	}
	
	// ContentHandler: by default everything is delegated to the default handler
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		m_defaultHandler.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		m_defaultHandler.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		m_defaultHandler.endElement(uri, localName, qName);
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		m_defaultHandler.endPrefixMapping(prefix);
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		m_defaultHandler.ignorableWhitespace( ch,  start,  length);	
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		m_defaultHandler.processingInstruction( target,  data) ;
	}

	@Override
	public void setDocumentLocator(Locator locator) {
		m_defaultHandler.setDocumentLocator(locator);
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		m_defaultHandler.skippedEntity(name);
	}

	@Override
	public void startDocument() throws SAXException {
		m_defaultHandler.startDocument();
	}

	/**
	 * Receives only the start tags the state machine forwards: header entries, Body content other
	 * than a Fault, and custom Envelope children with their descendants.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)	throws SAXException {
		m_defaultHandler.startElement(uri, localName,qName, attributes);
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		m_defaultHandler.startPrefixMapping(prefix, uri);
	}
	
}
