/*
 * Reads a password policy from a SOAP response body. onParseBody skips to the
 * QueryPasswordPolicyResponse start tag and then hands the parser to the inner Parser. Parser uses
 * an AutoParser set up with seven child elements and turns the collected values into a
 * PasswordPolicy, which is stored in m_policy. getResult returns that field, so it holds a policy
 * only after onParseBody has run. The header and other hooks do nothing.
 */
package com.fenleren.android.webservices.password.soap;

import com.fenleren.android.common.xml.parsers.AutoParser;
import com.fenleren.android.common.xml.parsers.AutoParserResult;
import com.fenleren.android.common.xml.parsers.BoolParser;
import com.fenleren.android.common.xml.parsers.ComplexTypeParser;
import com.fenleren.android.common.xml.parsers.EnumParser;
import com.fenleren.android.common.xml.parsers.IntParser;
import com.fenleren.android.common.xml.parsers.StringParser;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapResponsePullParser;
import com.fenleren.android.webservices.password.PasswordSpec;
import com.fenleren.android.webservices.password.entities.PasswordPolicy;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryPasswordPolicyResponse extends SoapResponsePullParser<PasswordPolicy> {

    /**
     * Stays null until onParseBody completes, so getResult returns null if the body was never
     * parsed or parsing failed before the assignment.
     */
    PasswordPolicy m_policy = null;

    @Override
    public PasswordPolicy getResult() {
        return m_policy;
    }

    @Override
    protected void onParseHeader(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException {
    }

    @Override
    protected void onParseBody(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException {
        // Moves the parser to the QueryPasswordPolicyResponse start tag in the password-management
        // types namespace before Parser reads the children.
        skipTo(parser, XmlPullParser.START_TAG, "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "QueryPasswordPolicyResponse");
        // A new Parser for each body also builds a new AutoParser with its registrations, so
        // nothing from an earlier parse is reused.
        Parser policyParser = new Parser();
        m_policy = policyParser.parse(parser);
    }

    @Override
    protected void onParseOther(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException {
    }

    /**
     * Maps the children of the response element to a PasswordPolicy. The constructor registers
     * each expected element with a value parser, and parse reads the elements and casts each value
     * back to its Java type.
     */
    private class Parser implements ComplexTypeParser<PasswordPolicy> {

        AutoParser m_autoParser = new AutoParser();

        /**
         * Six elements are registered as required and only lastSetDate as optional. The parser
         * chosen here fixes the Java type each value has when parse casts it.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Parser() {
            // passwordState
            m_autoParser.addRequiredElement(
                    "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "passwordState",
                    new EnumParser(PasswordSpec.PasswordState.class));

            // passwordExpires
            m_autoParser.addRequiredElement("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "passwordExpires", new BoolParser());

            // passwordLifetime: int; required
            m_autoParser.addRequiredElement("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "passwordLifetime", new IntParser());

            // passwordWarningTime: int; required
            m_autoParser.addRequiredElement("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "passwordWarningTime", new IntParser());

            // forceChangeNextLogin: boolean; required
            m_autoParser.addRequiredElement("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "forceChangeNextLogin", new BoolParser());

            // lastSetDate: string; optional
            m_autoParser.addOptionalElement("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "lastSetDate", new StringParser());

            // userMaySet: boolean; required
            m_autoParser.addRequiredElement("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "userMaySet", new BoolParser());
        }

        @Override
        public PasswordPolicy parse(XmlPullParser parser) throws IOException, XmlPullParserException {
            AutoParserResult result = m_autoParser.parse(parser);

            // Each cast must agree with the parser registered for that element: EnumParser gives a
            // PasswordState, BoolParser a Boolean and IntParser an Integer. Changing one side
            // alone fails with a ClassCastException at run time.
            PasswordSpec.PasswordState passwordState =
                    (PasswordSpec.PasswordState) result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "passwordState");
            boolean passwordExpires = (Boolean) result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "passwordExpires");
            int passwordLifetime = (Integer) result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "passwordLifetime");
            int passwordWarningTime = (Integer) result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "passwordWarningTime");
            boolean forceChangeNextLogin = (Boolean) result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "forceChangeNextLogin");
            // This is the only value fetched with getOptionalValue, matching its optional
            // registration. It is kept as the raw string, with no date parsing here.
            String lastSetDate = (String) result.getOptionalValue("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "lastSetDate");
            boolean userMaySet = (Boolean) result.getRequiredValue("http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/", "userMaySet");

            // The arguments are positional. passwordLifetime and passwordWarningTime are both int,
            // and three other values are boolean, so swapping two of the same type would compile
            // and silently put values in the wrong fields.
            return new PasswordPolicy(
                        passwordState, passwordExpires, passwordLifetime, passwordWarningTime,
                        forceChangeNextLogin, lastSetDate, userMaySet);
        }
    }
}
