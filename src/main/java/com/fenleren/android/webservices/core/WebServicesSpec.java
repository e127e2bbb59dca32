/*
 * Holds XML element names for the SOAP authentication header and the account identifier;
 * AccountIdentifier reads its three tag names from the nested AccountIdentifier class.
 */
package com.fenleren.android.webservices.core;

/**
 * Basic protocol contsants
 */
public abstract class WebServicesSpec {

    public static abstract class SoapAuthenticationHeader {
        public static final String SOAP_AUTHENTICATION_HEADER_TAG = "SoapAuthenticationHeader";
        public static final String USERNAME_TAG = "username";
        public static final String ORGANIZATION_TAG = "organization";
        public static final String PASSWORD_TAG = "password";
    }

    public static abstract class AccountIdentifier {
        public static final String ACCOUNT_IDENTIFIER_TAG = "accountIdentifier";
        public static final String ORGANIZATION_ID_TAG = "orgID";
        public static final String PDN_TAG = "pdn";
    }
}
