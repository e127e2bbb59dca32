/*
 * Collects the constants shared by the password request and response code: the endpoint suffix,
 * the XML namespace, element names grouped by message type, and the enums for password names and
 * states. The abstract nested classes only hold constants and serve as namespaces for them.
 */
package com.fenleren.android.webservices.password;

public abstract class PasswordSpec {
    /**
     * Passed by SoapPasswordService to its base class as the endpoint postfix.
     */
    public static final String DEFAULT_ENDPOINT_POSTFIX = "PasswordManagementService";

    public static final String XML_NS = "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/";

    /**
     * Element names of the locator that picks one password of one account. Both request types
     * below carry it under a passwordLocator element.
     */
    public abstract static class PasswordLocator {
        public static final String TYPE_NAME = "PasswordLocator";
        public static final String ACCOUNT_ID_TAG = "accountIdentifier";
        public static final String PASSWORD_NAME_TAG = "passwordName";
    }

    /**
     * Selects which of the account's passwords an operation targets.
     */
    public enum PasswordName {
        TUI_PIN,
        WEB_LOGIN_PWD
    }

    public abstract static class SetPasswordRequest {
        public static final String REQUEST_TAG = "SetPasswordRequest";
        public static final String PASSWORD_LOCATOR_TAG = "passwordLocator";
        public static final String OLD_PASSWORD_TAG = "oldPassword";
        public static final String NEW_PASSWORD_TAG = "newPassword";
    }

    /**
     * Response element used for operations that return no data, such as setting a password.
     */
    public abstract static class PasswordVoidResponse {
        public static final String RESPONSE_TAG = "PasswordVoidResponse";
    }

    public abstract static class QueryPasswordPolicyRequest {
        public static final String REQUEST_TAG = "QueryPasswordPolicyRequest";
        public static final String PASSWORD_LOCATOR_TAG = "passwordLocator";
    }

    public enum PasswordState {
        PASSWORD_NOT_FOUND,
        PASSWORD_VALID,
        PASSWORD_EXPIRED,
        PASSWORD_LOCKED
    }

    /**
     * Element names of the policy reply, one for each of the seven values that PasswordPolicy
     * stores.
     */
    public abstract static class QueryPasswordPolicyResponse {
        public static final String RESPONSE_TAG = "QueryPasswordPolicyResponse";
        public static final String PASSWORD_STATE_TAG = "passwordState";
        public static final String PASSWORD_EXPIRES_TAG = "passwordExpires";
        public static final String PASSWORD_LIFETIME_TAG = "passwordLifetime";
        public static final String PASSWORD_WARNINGTIME_TAG = "passwordWarningTime";
        public static final String FORCE_CHANGE_NEXT_LOGIN_TAG = "forceChangeNextLogin";
        public static final String LAST_SET_DATE_TAG = "lastSetDate";
        public static final String USER_MAY_SET_TAG = "userMaySet";
    }
}
