/*
 * Turns a SOAP fault into an authentication failure and classifies it by matching the fault's
 * trimmed detail text against the ReasonCode names, falling back to UNKNWON. The nested
 * FaultExceptionRegister.FaultHandler accepts faults whose string equals "Authentication
 * Exception" in any letter case and names this class as the exception to build.
 */
package com.fenleren.android.webservices.core.exceptions;

import com.fenleren.android.webservices.core.entities.Fault;
import com.fenleren.android.webservices.core.entities.FaultExceptionRegister;

import java.util.Locale;

public class AuthenticationException extends FaultException
{
    private static final long serialVersionUID = 1L;

    public enum ReasonCode
    {
        INVALID_CREDENTIALS, DEFAULT_PASSWORD, ACCOUNT_BLOCKED, ACCOUNT_DISABLED, UNKNWON
    }

    private final ReasonCode m_reason;

    public AuthenticationException(Fault fault)
    {
        this(fault, null, null);
    }

    public AuthenticationException(Fault fault, String message)
    {
        this(fault, message, null);
    }

    public AuthenticationException(Fault fault, String message, Throwable throwable)
    {
        super(fault, message, throwable);
        // Computed after super(), so the fault and its detail must both be non-null: extractReason
        // calls trim on the detail without a check.
        m_reason = extractReason(fault);
    }

    public AuthenticationException(Fault fault, Throwable throwable)
    {
        this(fault, null, throwable);
    }

    private static ReasonCode extractReason(Fault fault)
    {

        // The match is exact and case-sensitive after trimming, so " ACCOUNT_BLOCKED\n" gives
        // ACCOUNT_BLOCKED while "account_blocked" gives UNKNWON.
        String detail = fault.getDetail().trim();
        for (ReasonCode code : ReasonCode.values())
        {
            if (code.name().equals(detail))
            {
                return code;
            }
        }

        return ReasonCode.UNKNWON;
    }

    public ReasonCode getReason()
    {
        return m_reason;
    }

    /**
     * False only when the detail matched none of the four other reason names.
     */
    public boolean hasReason()
    {
        return !m_reason.equals(ReasonCode.UNKNWON);
    }

    public static class AuthenticationWorkaroundFaultHandler implements
        FaultExceptionRegister.FaultHandler
    {
        /**
         * Upper-cased with the English locale so that the comparison does not depend on the
         * device's default locale.
         */
        String m_expectedMessage = "Authentication Exception".toUpperCase(Locale.ENGLISH);

        @Override
        public boolean canHandle(Fault fault)
        {
            // A null fault string can never match. Otherwise both sides are upper-cased, so
            // "authentication exception" is accepted as well.
            return fault.getString() == null ? false : fault.getString().toUpperCase(Locale.ENGLISH)
                .equals(m_expectedMessage);
        }

        @Override
        public Class<? extends FaultException> getExceptionClass()
        {
            return AuthenticationException.class;
        }
    }
}
