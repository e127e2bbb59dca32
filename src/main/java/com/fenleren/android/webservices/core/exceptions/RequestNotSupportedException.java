/*
 * Represents a fault saying that a requested operation is not supported, and pulls the request
 * name out of the fault string. The name is the text after the last '}' up to the next space. The
 * nested handler accepts only CLIENT faults whose string starts with "Parameter" and ends with
 * "does not exist!", and names this class as the exception to build.
 */
package com.fenleren.android.webservices.core.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;
import com.fenleren.android.webservices.core.entities.FaultExceptionRegister;

public class RequestNotSupportedException extends FaultException
{
    private static final long serialVersionUID = 1L;

    final String m_requestName;

    public RequestNotSupportedException(Fault fault)
    {
        this(fault, null, null);
    }

    public RequestNotSupportedException(Fault fault, String message)
    {
        this(fault, message, null);
    }

    public RequestNotSupportedException(Fault fault, String message, Throwable throwable)
    {
        super(fault, message, throwable);
        // Parsed once, after super(). The fault must be non-null because parseRequestName reads
        // its string directly.
        m_requestName = parseRequestName(fault);
    }

    public RequestNotSupportedException(Fault fault, Throwable throwable)
    {
        this(fault, null, throwable);
    }

    private String parseRequestName(Fault fault)
    {
        String string = fault.getString();
        if (string == null)
        {
            return null;
        }

        // Using the last '}' skips any earlier braces. For "Parameter {urn:x}GetItems does not
        // exist!", s is the index of '}' and e is the space after GetItems, so the result is
        // "GetItems".
        int s = string.lastIndexOf("}");
        // No request name to return
        if (s < 0)
        {
            return null;
        }

        int e = string.indexOf(" ", s);

        // If nothing follows the request name in the fault message
        if (e < 0)
        {
            // For "{urn:x}GetItems" with no space after it the result is "GetItems". A string
            // ending in '}' yields an empty string, not null.
            return string.substring(s + 1);
        }

        // Return the requested name
        return string.substring(s + 1, e);
    }

    public String getRequestName()
    {
        return m_requestName;
    }

    @Override
    public String toString()
    {
        // When no name could be parsed, because the string was null or had no '}', this prints
        // "Request null is not supported.".
        return getClass().getSimpleName() + ": Request " + m_requestName + " is not supported.";
    }

    public static class RequestNotSupportedFaultHandler implements
        FaultExceptionRegister.FaultHandler
    {
        @Override
        public boolean canHandle(Fault fault)
        {
            // Faults with any code other than CLIENT are rejected before the string is examined.
            if (!fault.getCode().equals(Fault.FaultCode.CLIENT))
            {
                return false;
            }

            String string = fault.getString();
            if (string == null)
            {
                return false;
            }

            // The prefix and suffix checks are both case-sensitive, and the name between them is
            // not checked here.
            return string.startsWith("Parameter") && string.endsWith("does not exist!");
        }

        @Override
        public Class<? extends FaultException> getExceptionClass()
        {
            return RequestNotSupportedException.class;
        }
    }
}
