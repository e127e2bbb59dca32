/*
 * Reads a SOAP 1.1 response with an XmlPullParser and returns the value the subclass built.
 * onParse creates a parser from a lazily made, class-wide, namespace-aware factory and calls
 * parse, which walks the document. parseEnvelope sends the Envelope's children to parseHeader,
 * parseBody or onParseOther, and parseBody either throws the exception carried by a SOAP Fault or
 * hands the first payload element to onParseBody. Callbacks get the parser wrapped by createGuard
 * at a target depth, and getResult supplies the value after the walk, so subclasses collect state
 * during the callbacks. Malformed XML surfaces as BadXmlResponseException and a root other than
 * Envelope as NonSoapResponseException.
 */
package com.fenleren.android.webservices.core.soap;

import android.util.Log;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.common.xml.parsers.XmlParserUtils;
import com.fenleren.android.webservices.core.entities.Fault;
import com.fenleren.android.webservices.core.exceptions.BadXmlResponseException;
import com.fenleren.android.webservices.core.exceptions.ClientException;
import com.fenleren.android.webservices.core.exceptions.NonSoapResponseException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapSpec.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class SoapResponsePullParser<T> extends SoapResponseParser<T>
{
    /**
     * This factory is separate from the composer's; all pull parsers share it, and getFactory
     * creates it once under synchronization.
     */
    private static XmlPullParserFactory s_parserFactory = null;

    private static synchronized XmlPullParserFactory getFactory() throws XmlPullParserException
    {
        if (s_parserFactory == null)
        {
            s_parserFactory = XmlPullParserFactory.newInstance();
            s_parserFactory.setNamespaceAware(true);
        }

        return s_parserFactory;
    }

    // ==============================================================================================
    protected XmlPullParserDepthGuard createGuard(XmlPullParser parser, int targetDepth)
    {
        // Every callback receives whatever this returns, so a subclass can override it to supply
        // its own guard around the parser.
        return new XmlPullParserDepthGuard(parser, targetDepth);
    }

    /**
     * Called once, after the whole envelope has been walked without error; its value becomes the
     * return value of parse and onParse.
     */
    public abstract T getResult();

    // ==============================================================================================
    @Override
    public T onParse(InputStream inStream, String charsetName) throws IOException, WebServiceException
    {
        try {
            // A new pull parser is made for each call, so no parsing state carries over between
            // responses.
            XmlPullParser parser = getFactory().newPullParser();
            parser.setInput(inStream, charsetName);
            return parse(parser);
        }
        catch (XmlPullParserException e)
        {
            Log.e(TAG, "Can not instantiate XML pull parser.", e );
            // Only failures from creating the parser or from setInput land here; XML errors met
            // while walking the document are converted inside parse.
            throw new ClientException( "Can not instantiate XML pull parser." , e );
        }
    }

    /**
     * onParseBody receives the first element directly inside Body, onParseHeader the first element
     * inside Header, and onParseOther each Envelope child that is neither Header nor Body.
     */
    protected abstract void onParseBody(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException;
    protected abstract void onParseHeader(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException;
    protected abstract void onParseOther(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException;

    /**
     * Any XmlPullParserException raised during the walk becomes a BadXmlResponseException,
     * including a require mismatch on Header, Body, Fault or detail; WebServiceExceptions pass
     * through untouched.
     */
    protected final T parse(final XmlPullParser parser) throws IOException, WebServiceException
    {
        try
        {
            parseEnvelope(parser);

            return getResult();
        }
        catch (XmlPullParserException e) {
            // Log the message first and then wrap the exception inside BadXmlResponseException.
            String message = "Failed to parse response xml. Server returned malformed response. ";
            // Without a parser message, the text ends at the fixed sentence and its trailing
            // space.
            if( e.getMessage() != null )
                message += e.getMessage();

            Log.e( TAG, message, e );
            throw new BadXmlResponseException( message, e );
        }
    }

    /**
     * Expects to sit on the Body start tag in the envelope namespace and finishes at Body's end
     * tag, where parseEnvelope's loop resumes.
     */
    protected final void parseBody(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException
    {
        boolean bodyEnded = false;
        boolean processed = false;
        skipTo(parser, XmlPullParser.START_TAG);
        parser.require(XmlPullParser.START_TAG, m_SOAP_ENV_NS, "Body");

        while (!bodyEnded)
        {
            parser.next();

            switch (parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                    // The Fault test runs before the payload test, so a matching Fault is never
                    // passed to onParseBody; its exception is thrown after logging, which ends the
                    // whole parse.
                    if (parser.getDepth() == Xml.FAULT_TAG_DEPTH && parser.getName().equals("Fault") && parser.getNamespace().equals(m_SOAP_ENV_NS)) {
                        // process SOAP fault
                        Fault fault = parseFault(createGuard(parser, Xml.FAULT_TAG_DEPTH));
                        Log.e( TAG, "Server returned fault.   msg:" + fault.getString() + ", code: " + fault.getRawCode() + ", actor: " + fault.getActor() + ", detail: " + fault.getDetail());
                        throw fault.getException();
                    } else if (!processed && parser.getDepth() == 3) {
                        onParseBody(createGuard(parser, Xml.BODY_TAG_DEPTH));
                        processed = true;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // The loop stops only at Body's own closing tag; end tags of nested elements
                    // at other depths are passed over.
                    if (parser.getDepth() == Xml.BODY_TAG_DEPTH && parser.getName().equals("Body") && parser.getNamespace().equals(m_SOAP_ENV_NS))
                        bodyEnded = true;

                    break;
            }
        }

        skipTo(parser, XmlPullParser.END_TAG, m_SOAP_ENV_NS, "Body");
    }

    /**
     * Body must appear exactly once and Header at most once. Envelope children are told apart by
     * local name only, so a Header or Body in another namespace fails the require in parseHeader
     * or parseBody.
     */
    protected final void parseEnvelope(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException
    {
        boolean envelopeEnded = false;
        boolean headerProcessed = false;
        boolean bodyProcessed = false;

        skipTo(parser, XmlPullParser.START_TAG);

        // ensure that we are processing SOAP envelope element
        try
        {
            parser.require(XmlPullParser.START_TAG, m_SOAP_ENV_NS, "Envelope");
        }
        catch (XmlPullParserException e )
        {
            // The message names the element actually found in place of Envelope.
            String message = "Xml is not in SOAP format. First element is not Envelope, but " + parser.getName() + ".";
            Log.e( TAG, message );
            throw new NonSoapResponseException( message, e );
        }

        while (!envelopeEnded)
        {
            parser.next();
            int eventType = parser.getEventType();

            switch (eventType)
            {
            // A document that ends before the closing Envelope tag is treated as truncated.
            case XmlPullParser.END_DOCUMENT:
                Log.e( TAG, "Malformed response. Unexpected end of document while processing \"Envelope\"." );
                throw new BadXmlResponseException( "Malformed response. Unexpected end of document while processing \"Envelope\"." );

            case XmlPullParser.START_TAG:
                // Only direct children of Envelope (depth 2) are dispatched; start tags at any
                // other depth are ignored by this loop.
                if (parser.getDepth() == 2)
                {
                    if (parser.getName().equals("Header"))
                    {
                        if (headerProcessed)
                        {
                            Log.e( TAG, "Response's Envelope element had two Header sub-elements." );
                            throw new BadXmlResponseException( "Response's Envelope element had two Header sub-elements." );
                        }
                        else
                        {
                            parseHeader(createGuard(parser, Xml.HEADER_TAG_DEPTH));
                            headerProcessed = true;
                        }
                    }
                    else if (parser.getName().equals("Body"))
                    {
                        if (bodyProcessed)
                        {
                            Log.e( TAG, "Response's Envelope element had two Body elements." );
                            throw new BadXmlResponseException( "Response's Envelope element had two Body elements." );
                        }
                        else
                        {
                            parseBody(createGuard(parser, Xml.BODY_TAG_DEPTH));
                            bodyProcessed = true;
                        }
                    }
                    else
                    {
                        // Unknown Envelope children may appear any number of times and in any
                        // position relative to Header and Body.
                        onParseOther(createGuard(parser, Xml.ENVELOPE_TAG_DEPTH));
                    }
                }
                break;

            case XmlPullParser.END_TAG:
                if (parser.getDepth() == Xml.ENVELOPE_TAG_DEPTH && parser.getName().equals("Envelope") && parser.getNamespace().equals(m_SOAP_ENV_NS))
                    envelopeEnded = true;

                break;
            }
        }

        // Header is optional but Body is not: an Envelope without Body fails even though it closed
        // properly.
        if (!bodyProcessed)
        {
            Log.e( TAG, "Xml response document didn't have Body element." );
            throw new BadXmlResponseException( "Xml response document didn't have Body element." );
        }
    }

    /**
     * Picks up faultcode, faultstring, faultactor and detail by local name one level below Fault.
     * Any child that is missing leaves its value null, and detail also fills the element list that
     * the Fault receives.
     */
    protected final Fault parseFault(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException
    {
        LinkedList<Fault.FaultDetailElement> faultDetailElements = new LinkedList<Fault.FaultDetailElement>();
        boolean faultEnded = false;
        String faultCode = null;
        String faultString = null;
        String faultActor = null;
        String faultDetail = null;

        skipTo(parser, XmlPullParser.START_TAG);
        parser.require(XmlPullParser.START_TAG, m_SOAP_ENV_NS, "Fault");

        while (!faultEnded)
        {
            parser.next();

            switch (parser.getEventType())
            {
            case XmlPullParser.START_TAG:
                // Only direct children of Fault are examined; anything nested below an unknown
                // child is skipped by this loop.
                if (parser.getDepth() == Xml.FAULT_TAG_DEPTH + 1)
                {
                    // nextText reads the element's text and stops on its end tag; a faultcode of
                    // soap:Server becomes Server when soap is bound to the envelope namespace.
                    if (parser.getName().equals("faultcode"))
                        faultCode = stripSoapNamespacePrefix(parser, parser.nextText());
                    else if (parser.getName().equals("faultstring"))
                        faultString = parser.nextText();
                    else if (parser.getName().equals("faultactor"))
                        faultActor = parser.nextText();
                    else if (parser.getName().equals("detail"))
                    {
                        // process fault detail
                        faultDetail = parseFaultDetail(createGuard(parser, parser.getDepth()), faultDetailElements);
                    }
                    else
                        Log.v( TAG, "Unknown Fault element: " + parser.getName() );
                }
                break;

            case XmlPullParser.END_TAG:
                if (parser.getDepth() == Xml.FAULT_TAG_DEPTH && parser.getName().equals("Fault") && parser.getNamespace().equals(m_SOAP_ENV_NS))
                    faultEnded = true;

                break;
            }
        }

        skipTo(parser, XmlPullParser.END_TAG, m_SOAP_ENV_NS, "Fault");

        return new Fault(faultCode, faultString, faultActor, faultDetail, faultDetailElements);
    }

    /**
     * Records every element under detail, at any depth, as name, namespace and depth, and joins
     * all text inside it in document order. For example, <detail><a>x</a><b>y</b></detail> returns
     * "xy" and adds entries for a and b. A null namespace in require accepts detail from any
     * namespace.
     */
    protected final String parseFaultDetail(XmlPullParser parser, List<Fault.FaultDetailElement> elements)
        throws XmlPullParserException, IOException, WebServiceException
    {
        boolean faultEnded = false;
        // Starts empty, so a detail element with no text yields an empty string, while a Fault
        // with no detail child keeps null in parseFault.
        String faultDetail = "";

        skipTo(parser, XmlPullParser.START_TAG);
        parser.require(XmlPullParser.START_TAG, null, "detail");

        while (!faultEnded)
        {
            parser.next();

            switch (parser.getEventType())
            {
            case XmlPullParser.START_TAG:
                elements.add(new Fault.FaultDetailElement(parser.getName(), parser.getNamespace(), parser.getDepth()));
                break;

            case XmlPullParser.TEXT:
                faultDetail += parser.getText();
                break;

            case XmlPullParser.END_TAG:
                // The closing detail tag is matched by depth and local name only, as in the
                // require above.
                if (parser.getDepth() == Xml.FAULT_TAG_DEPTH + 1 && parser.getName().equals("detail"))
                    faultEnded = true;

                break;
            }
        }

        skipTo(parser, XmlPullParser.END_TAG, null, "detail");

        return faultDetail;
    }

    /**
     * One guard is created at Header's own depth and reused for the onParseHeader call. The
     * callback runs once, at the first element directly inside Header (depth 3), and later header
     * entries are not passed on.
     */
    protected final void parseHeader(XmlPullParser parser) throws XmlPullParserException, IOException, WebServiceException
    {
        boolean headerEnded = false;
        boolean processed = false;

        skipTo(parser, XmlPullParser.START_TAG);
        parser.require(XmlPullParser.START_TAG, m_SOAP_ENV_NS, "Header");
        XmlPullParserDepthGuard guard = createGuard(parser, parser.getDepth());

        while (!headerEnded)
        {
            parser.next();

            switch (parser.getEventType())
            {
            case XmlPullParser.START_TAG:
                if (!processed && parser.getDepth() == 3)
                {
                    {
                        onParseHeader(guard);
                        processed = true;
                    }
                }
                break;

            case XmlPullParser.END_TAG:
                // Header's own closing tag ends the loop; nested end tags at other depths do not.
                if (parser.getDepth() == Xml.HEADER_TAG_DEPTH && parser.getName().equals("Header") && parser.getNamespace().equals(m_SOAP_ENV_NS))
                    headerEnded = true;

                break;
            }
        }

        skipTo(parser, XmlPullParser.END_TAG, m_SOAP_ENV_NS, "Header");
    }

    protected final void skipTo(XmlPullParser parser, int eventType) throws XmlPullParserException, IOException
    {
        XmlParserUtils.skipTo(parser, eventType);
    }

    protected final void skipTo(XmlPullParser parser, int eventType, String namespace, String name) throws XmlPullParserException, IOException
    {
        XmlParserUtils.skipTo(parser, eventType, namespace, name);
    }

    /**
     * Resolves the prefix against the namespaces in scope at the parser's position and strips it
     * only when the value has exactly two colon-separated parts whose prefix maps to the envelope
     * namespace. For example, soap:Client gives Client when soap is so bound, while x:Client with
     * x bound elsewhere, Client, and a:b:c all come back unchanged.
     */
    protected String stripSoapNamespacePrefix(final XmlPullParser parser, String complexValue)
    {
        // SOAP encoded value has complex structure "{prefix}:{value}".

        String result = complexValue;
        String[] parts = complexValue.split(":");
        if (parts.length == 2)
        {
            String soapNamespacePrefix = parts[0];
            String namespace = parser.getNamespace(soapNamespacePrefix);

            // make sure that the namespace reflects SOAP namespace
            if (m_SOAP_ENV_NS.equals(namespace))
                result = parts[1];
        }

        return result;
    }

    /**
     * Log tag used for every message this class writes.
     */
    private final static String TAG = Tags.getTag(SoapResponsePullParser.class);
    private static final String m_SOAP_ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
}
