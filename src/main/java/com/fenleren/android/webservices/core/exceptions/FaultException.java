package com.fenleren.android.webservices.core.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;

/**
 * The root type for all client exceptions that can be parsed from a SOAP response fault.
 */
public class FaultException extends ServerException
{
    private static final long serialVersionUID = 1L;

    private Fault m_fault = null;

    /**
     * With no explicit message, the fault string becomes the message, or "null fault" when the
     * fault itself is null.
     */
    public FaultException(Fault fault)
    {
        super(fault != null ? fault.getString() : "null fault");
        m_fault = fault;
    }

    public FaultException(Fault fault, String message)
    {
        super(message);
        m_fault = fault;
    }

    public FaultException(Fault fault, String message, Throwable cause)
    {
        super(message, cause);
        m_fault = fault;
    }

    public FaultException(Fault fault, Throwable cause)
    {
        super(cause);
        m_fault = fault;
    }

    public Fault getFault()
    {
        return m_fault;
    }

    /**
     * Replaces any message passed to a constructor, and reports the stored fault's code,
     * string and detail; when the fault is null, the constructor's message is returned instead.
     */
    @Override
    public String getMessage()
    {
        if (m_fault == null)
        {
            return super.getMessage();
        }
        return String.format("Code: %s, String: %s, Details: %s",
            m_fault.getCode(), m_fault.getString(), m_fault.getDetail());
    }
}
