/*
 * Declares two password operations on one account: reading the policy of a named password and
 * replacing that password. SoapPasswordService implements it over SOAP.
 */
package com.fenleren.android.webservices.password;

import com.fenleren.android.webservices.core.WebService;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.password.entities.PasswordPolicy;
import com.fenleren.android.webservices.password.exceptions.PasswordManagementException;

public interface PasswordService extends WebService {
    public PasswordPolicy queryPasswordPolicy(AccountIdentifier accountIdentifier, PasswordSpec.PasswordName passwordName) throws AuthenticationException, PasswordManagementException, WebServiceException;

    /**
     * Takes the current password along with the new one and returns nothing, so a rejected change
     * can only surface as one of the declared exceptions.
     */
    public void setPassword(AccountIdentifier accountIdentifier, PasswordSpec.PasswordName passwordName, String oldPassword, String newPassword) throws AuthenticationException, PasswordManagementException, WebServiceException;
}
