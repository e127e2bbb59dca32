/*
 * Turns one dialout status element into a DialoutStatus value. The constructor registers two
 * required child elements in the conferencing types namespace on a per-instance AutoParser: 'id'
 * is read as a string and 'status' by TransferStatusParser. parse runs that AutoParser over the
 * current element, then fetches both values back by the same namespace and name pairs.
 */
package com.fenleren.android.webservices.conferencing.xml;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.conferencing.entities.DialoutStatus;
import com.fenleren.android.webservices.core.entities.TransferStatus;
import com.fenleren.android.webservices.core.xml.TransferStatusParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DialoutStatusParser implements ComplexTypeParser<DialoutStatus>{

    AutoParser m_autoParser = new AutoParser();

    public DialoutStatusParser(){
        m_autoParser.addRequiredElement("http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/",
                "id", new StringParser());
        m_autoParser.addRequiredElement("http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/",
                "status", new TransferStatusParser());
    }

    @Override
    public DialoutStatus parse(XmlPullParser parser) throws IOException, XmlPullParserException {

        AutoParserResult parseResult = m_autoParser.parse(parser);

        String id = (String)parseResult.getRequiredValue("http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/",
                "id");

        // Each cast must match the parser registered for that name in the constructor; any other
        // registration would show up here as a ClassCastException.
        TransferStatus status = (TransferStatus)parseResult.getRequiredValue("http://www.voicexsa.example/webservices/vxsa/conferencing/v1_0_types/",
                "status");

        return new DialoutStatus(id, status);
    }
}
