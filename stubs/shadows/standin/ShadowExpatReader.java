package standin;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Stand-in for a part of the Android host that Robolectric lacks: the platform's SAX reader,
 * org.apache.harmony.xml.ExpatReader, parses in native code that Robolectric doesn't have. This
 * shadow hands the document and the reader's content handler on to the JDK's SAX parser, which
 * reports namespaces the same way.
 */
@Implements(className = "org.apache.harmony.xml.ExpatReader", isInAndroidSdk = false)
public class ShadowExpatReader {
	@RealObject
	XMLReader m_reader;

	@Implementation
	protected void parse(InputSource input) throws IOException, SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(m_reader.getContentHandler());
			reader.parse(input);
		}
		catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}
