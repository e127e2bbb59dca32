/*
 * Pretty-prints an XML string by running it through an identity JAXP transformer with indentation
 * on and a two-space indent, returning the input text whenever the transform fails.
 */
package com.fenleren.android.common.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public final class XmlUtils
{
    /**
     * Indents the xml for reading. Text that is not xml, such as an HTML error page, comes back
     * unchanged.
     */
    public static String format(String xml)
    {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
            return out.toString();
        }
        catch (Exception e) {
            // Any failure lands here, including a parse error on non-XML text or a null input,
            // which comes back as null.
            return xml;
        }
    }
}
