/*
 * Maps web-service exceptions to localized messages through a chain of instanceof checks in which
 * the first match wins. Authentication failures take their string pair from the reason the
 * exception carries. Invalid-password faults show the fault detail sent by the server. Every other
 * case gets a fixed localized pair.
 */
package com.fenleren.vvm.android.exceptions;

import com.fenleren.android.webservices.core.exceptions.AccountDisabledException;
import com.fenleren.android.webservices.core.exceptions.AccountLockedException;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.BadResponseException;
import com.fenleren.android.webservices.core.exceptions.FaultException;
import com.fenleren.android.webservices.core.exceptions.NetworkException;
import com.fenleren.android.webservices.core.exceptions.NonSoapResponseException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.password.exceptions.InvalidNewPasswordException;
import com.fenleren.android.webservices.password.exceptions.InvalidOldPasswordException;
import com.fenleren.vvm.android.R;

public class WebServiceExceptionConverter
        extends TypedException2MessageConvertor<WebServiceException> {

    public WebServiceExceptionConverter() {
        super(WebServiceException.class);
    }

    @Override
    protected ErrorMessage onConvert(WebServiceException ex) {
        ErrorMessage error;

        // Branch order matters: instanceof also matches subclasses, so a type must be tested
        // before any of its supertypes. The FaultException branch near the end only sees faults
        // that no earlier branch claimed.
        if (ex instanceof NetworkException) {
            error = new ErrorMessage(
                    getString(R.string.error_service_unavailable_short),
                    getString(R.string.error_service_unavailable));
        } else if (ex instanceof NonSoapResponseException) {
            error = new ErrorMessage(
                    getString(R.string.error_non_soap_response_short),
                    getString(R.string.error_non_soap_response));
        } else if (ex instanceof BadResponseException) {
            error = new ErrorMessage(
                    getString(R.string.error_service_unexpected_short),
                    getString(R.string.error_service_unexpected));
        } else if (ex instanceof InvalidNewPasswordException) {
            // The detail shown is the server's fault detail text, not a localized string, so its
            // language and wording come from the service.
            FaultException fex = (FaultException)ex;

            error = new ErrorMessage(
                    getString(R.string.error_service_invalid_new_password_short),
                    fex.getFault().getDetail());
        } else if (ex instanceof InvalidOldPasswordException) {
            // Mirrors the new-password branch with a different title; the detail again comes from
            // the server fault.
            FaultException fex = (FaultException)ex;

            error = new ErrorMessage(
                    getString(R.string.error_service_invalid_old_password_short),
                    fex.getFault().getDetail());
        } else if (ex instanceof AuthenticationException) {
            AuthenticationException aex = (AuthenticationException)ex;
            // The general pair is assigned first, so a reason with no case in the switch below
            // keeps the general authentication text.
            int shortId, detailedId;

            shortId = R.string.error_service_authentication_general_short;
            detailedId = R.string.error_service_authentication_general;

            switch(aex.getReason()) {
                case INVALID_CREDENTIALS:
                    shortId = R.string.error_service_authentication_invalid_credentials_short;
                    detailedId = R.string.error_service_authentication_invalid_credentials;
                    break;

                case DEFAULT_PASSWORD:
                    shortId = R.string.error_service_authentication_default_password_short;
                    detailedId = R.string.error_service_authentication_default_password;
                    break;

                // Reuses the strings of the AccountLockedException branch, so both paths show
                // identical text.
                case ACCOUNT_BLOCKED:
                    shortId = R.string.error_service_account_locked_short;
                    detailedId = R.string.error_service_account_locked;
                    break;

                // Shares its strings with the AccountDisabledException branch in the same way.
                case ACCOUNT_DISABLED:
                    shortId = R.string.error_service_account_disabled_short;
                    detailedId = R.string.error_service_account_disabled;
                    break;
            }

            // With a single int, getString resolves to the non-varargs overload, so no format
            // arguments are applied.
            error = new ErrorMessage(getString(shortId), getString(detailedId));
        } else if (ex instanceof AccountLockedException) {
            error = new ErrorMessage(
                    getString(R.string.error_service_account_locked_short),
                    getString(R.string.error_service_account_locked));
        } else if (ex instanceof AccountDisabledException) {
            error = new ErrorMessage(
                    getString(R.string.error_service_account_disabled_short),
                    getString(R.string.error_service_account_disabled));
        } else if (ex instanceof FaultException) {
            // Any remaining fault is shown as an unexpected service response, the same text used
            // for BadResponseException.
            error = new ErrorMessage(
                    getString(R.string.error_service_unexpected_short),
                    getString(R.string.error_service_unexpected));
        } else {
            // Reached only for WebServiceException subtypes that match none of the checks above.
            error = new ErrorMessage(
                    getString(R.string.error_service_unknown_short),
                    getString(R.string.error_service_unknown));
        }

        return  error;
    }
}
