/*
 * Base for SOAP services that holds an endpoint postfix and a SoapOperationFactory and sends
 * requests through them. Each performRequest call asks the factory for an operation bound to the
 * current postfix, the request composer and the response parser, then executes it and returns the
 * parsed result. The authenticated overload calls createAuthenticatedOperation instead of
 * createOperation.
 */
package com.fenleren.android.webservices.core;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.AuthSoapRequestComposer;
import com.fenleren.android.webservices.core.soap.SoapOperationFactory;
import com.fenleren.android.webservices.core.soap.SoapRequestComposer;
import com.fenleren.android.webservices.core.soap.SoapResponseParser;

public abstract class SoapWebServiceBase extends WebServiceBase {

    public SoapWebServiceBase(String name, String endpointPostfix, SoapOperationFactory soapOperationFactory){
        super(name);

        Preconditions.checkHasValue(name, "name");
        Preconditions.checkNotNull(soapOperationFactory, "soapConnector");

        m_endpointPostfix = endpointPostfix;
        m_soapOperationFactory = soapOperationFactory;
    }

    /**
     * @return Endpoint postfix
     */
    public String getEndpointPostfix(){
        return m_endpointPostfix;
    }

    public SoapOperationFactory getSoapOperationFactory(){
        return m_soapOperationFactory;
    }

    /**
     * Java picks the overload at compile time from the request's declared type, so a request must
     * be declared as AuthSoapRequestComposer to get the authenticated operation.
     */
    public <T> T performRequest(AuthSoapRequestComposer request, SoapResponseParser<T> parser) throws WebServiceException {
        return m_soapOperationFactory.createAuthenticatedOperation(m_endpointPostfix, request, parser).execute();
    }

    public <T> T performRequest(SoapRequestComposer request, SoapResponseParser<T> parser) throws WebServiceException {
        return m_soapOperationFactory.createOperation(m_endpointPostfix, request, parser).execute();
    }

    /**
     * @param endpointPostfix Endpoint postfix
     */
    public void setEndpointPostfix(String endpointPostfix) {
        // Both fields are read on each request, so a change affects only calls made afterwards.
        m_endpointPostfix = endpointPostfix;
    }

    public void setSoapOperationFactory(SoapOperationFactory soapOperationFactory) {
        m_soapOperationFactory = soapOperationFactory;
    }

    String m_endpointPostfix = null;
    SoapOperationFactory m_soapOperationFactory = null;
}
