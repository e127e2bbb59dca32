/*
 * Wraps another XmlPullParser and forwards every call to it, but guards the four advancing methods
 * so that a reader cannot move past the end of the element at a given depth. After each advance
 * the wrapped parser's depth is checked. Falling below the limit throws, and delivering the
 * END_TAG at exactly the limit marks the guard as spent, so the next advance throws before it
 * reaches the wrapped parser. Other methods, including require and setInput, pass straight through
 * unchecked.
 */
package com.fenleren.android.webservices.core.soap;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlPullParserDepthGuard implements XmlPullParser {
	
	/**
	 * The depth limit, not a current depth; the constructor stores maxDepth here.
	 */
	int m_depth = 0;
	XmlPullParser m_xml = null;
	/**
	 * Set once the END_TAG at the limit depth has been returned; it is never cleared.
	 */
	boolean m_reached = false;
	
	public XmlPullParserDepthGuard(XmlPullParser xmlPullParser, int maxDepth) {
		m_xml = xmlPullParser;
		m_depth = maxDepth;
	}

	/**
	 * Runs before delegating, so the call that returns the limit element's END_TAG still succeeds
	 * and only the following advance fails.
	 */
	private void checkState() throws XmlPullParserException {
		if(m_reached) {
			throw new XmlPullParserException("Parser reached unallowed depth. Check your parser!");
		}
	}
	
	/**
	 * Runs after the wrapped parser has already moved, so a failing check leaves that parser
	 * advanced. With maxDepth 3 and the parser on a depth-3 START_TAG, child events at depth 4 or
	 * deeper pass, the depth-3 END_TAG sets m_reached, and an event reported at depth 2 throws.
	 */
	private void updateState() throws XmlPullParserException {
		if(m_xml.getDepth() < m_depth) {
			throw new XmlPullParserException("Parser jumped to a lower depth. Internal error.");
		}
		if(m_xml.getDepth() == m_depth && m_xml.getEventType() == XmlPullParser.END_TAG) {
			m_reached = true;
		}
	}
	
	
	@Override
	public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
		m_xml.defineEntityReplacementText(entityName, replacementText);
	}

	@Override
	public int getAttributeCount() {
		return m_xml.getAttributeCount();
	}

	@Override
	public String getAttributeName(int index) {
		return m_xml.getAttributeName(index);
	}

	@Override
	public String getAttributeNamespace(int index) {
		return m_xml.getAttributeNamespace(index);
	}

	@Override
	public String getAttributePrefix(int index) {
		return m_xml.getAttributePrefix(index);
	}

	@Override
	public String getAttributeType(int index) {
		return m_xml.getAttributeType(index);
	}

	@Override
	public String getAttributeValue(int index) {
		return m_xml.getAttributeValue(index);
	}

	@Override
	public String getAttributeValue(String namespace, String attribute) {
		return m_xml.getAttributeValue(namespace, attribute);
	}

	@Override
	public int getColumnNumber() {
		return m_xml.getColumnNumber();
	}

	@Override
	public int getDepth() {
		return m_xml.getDepth();
	}

	@Override
	public int getEventType() throws XmlPullParserException {
		return m_xml.getEventType();
	}

	@Override
	public boolean getFeature(String feature) {
		return m_xml.getFeature(feature);
	}

	@Override
	public String getInputEncoding() {
		return m_xml.getInputEncoding();
	}

	@Override
	public int getLineNumber() {
		return m_xml.getLineNumber();
	}

	@Override
	public String getName() {
		return m_xml.getName();
	}
	
	@Override
	public String getNamespace() {
		return m_xml.getNamespace();
	}
	
	@Override
	public String getNamespace(String prefix) {
		return m_xml.getNamespace(prefix);
	}
	
	@Override
	public int getNamespaceCount(int depth) throws XmlPullParserException {
		return m_xml.getNamespaceCount(depth);
	}
	
	@Override
	public String getNamespacePrefix(int pos) throws XmlPullParserException {
		return m_xml.getNamespacePrefix(pos);
	}
	
	@Override
	public String getNamespaceUri(int pos) throws XmlPullParserException {
		return m_xml.getNamespaceUri(pos);
	}

	@Override
	public String getPositionDescription() {
		return m_xml.getPositionDescription();
	}

	@Override
	public String getPrefix() {
		return m_xml.getPrefix();
	}

	@Override
	public Object getProperty(String property) {
		return m_xml.getProperty(property);
	}

	@Override
	public String getText() {
		return m_xml.getText();
	}

	@Override
	public char[] getTextCharacters(int[] holderForStartAndLength) {
		return m_xml.getTextCharacters( holderForStartAndLength);
	}

	@Override
	public boolean isAttributeDefault(int index) {
		return m_xml.isAttributeDefault(index);
	}

	@Override
	public boolean isEmptyElementTag() throws XmlPullParserException {
		return m_xml.isEmptyElementTag();
	}

	@Override
	public boolean isWhitespace() throws XmlPullParserException {
		return m_xml.isWhitespace();
	}

	@Override
	public int next() throws XmlPullParserException, IOException {
		checkState();
		int ret = m_xml.next();
		updateState();
		return ret;
	}

	@Override
	public int nextTag() throws XmlPullParserException, IOException {
		checkState();
		int ret = m_xml.nextTag();
		updateState();
		return ret;
	}

	/**
	 * nextText consumes through the element's END_TAG, so calling it on a START_TAG at the limit
	 * depth spends the guard in one call.
	 */
	@Override
	public String nextText() throws XmlPullParserException, IOException {
		checkState();
		String ret = m_xml.nextText();
		updateState();
		return ret;
	}

	@Override
	public int nextToken() throws XmlPullParserException, IOException {
		checkState();
		int ret =  m_xml.nextToken();
		updateState();
		return ret;
	}

	/**
	 * Not guarded: it only checks the current event and does not advance.
	 */
	@Override
	public void require(int type, String namespace, String name) throws XmlPullParserException, IOException {
		m_xml.require(type, namespace, name);
	}

	@Override
	public void setFeature(String name, boolean state) throws XmlPullParserException {
		m_xml.setFeature(name, state);
	}

	@Override
	public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
		m_xml.setInput(inputStream, inputEncoding); 
	}

	@Override
	public void setInput(Reader reader) throws XmlPullParserException {
		m_xml.setInput(reader);
	}

	@Override
	public void setProperty(String property, Object value) throws XmlPullParserException {
		m_xml.setProperty(property, value);
	}
	
}
