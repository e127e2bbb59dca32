/*
 * Turns a transcription XML element into a Transcription made of a status, a quality number and a
 * text. The constructor registers status as a required enum element, and quality and text as
 * optional elements, all in the messaging types namespace, with one AutoParser. parse lets that
 * parser read the element, casts the three values to their types and passes them to the
 * Transcription constructor.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.EnumParser;
import com.fenleren.android.common.xml.parsers.IntParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.messaging.MessagingSpec;
import com.fenleren.android.webservices.messaging.entities.Transcription;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TranscriptionParser implements ComplexTypeParser<Transcription> {
    AutoParser m_autoParser = new AutoParser();

    public TranscriptionParser() {
        // EnumParser maps the status text onto the MessagingSpec.TranscriptionStatus constants.
        m_autoParser.addRequiredElement(
            "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
            "status",
            new EnumParser<>(MessagingSpec.TranscriptionStatus.class)
        );
        // Registered as optional, unlike status, so an element without quality or text is still
        // accepted by the registration.
        m_autoParser.addOptionalElement(
            "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
            "quality",
            new IntParser()
        );
        m_autoParser.addOptionalElement(
            "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
            "text",
            new StringParser()
        );
    }

    @Override
    public Transcription parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        AutoParserResult result = m_autoParser.parse(parser);

        MessagingSpec.TranscriptionStatus status = (MessagingSpec.TranscriptionStatus) result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "status");
        // Cast to Integer rather than int, so a null optional value reaches Transcription without
        // an unboxing NullPointerException.
        Integer quality = (Integer) result.getOptionalValue("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "quality");
        String text = (String)result.getOptionalValue("http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/", "text");

        return new Transcription(status, quality, text);
    }
}
