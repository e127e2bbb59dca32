/*
 * Implements PasswordService over SOAP. Each operation builds a request object from its arguments
 * and an empty response object, then hands both to the inherited performRequest. The constructor
 * supplies the base class with a tag, the endpoint postfix and the operation factory. The request
 * objects write the XML and the response objects read the reply, so this class only pairs them for
 * each operation.
 */
package com.fenleren.android.webservices.password;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.core.SoapWebServiceBase;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapOperationFactory;
import com.fenleren.android.webservices.password.entities.PasswordPolicy;
import com.fenleren.android.webservices.password.exceptions.PasswordManagementException;
import com.fenleren.android.webservices.password.soap.PasswordVoidResponse;
import com.fenleren.android.webservices.password.soap.QueryPasswordPolicyRequest;
import com.fenleren.android.webservices.password.soap.QueryPasswordPolicyResponse;
import com.fenleren.android.webservices.password.soap.SetPasswordRequest;

public class SoapPasswordService extends SoapWebServiceBase implements PasswordService {
    /**
     * Tag derived from this class and passed to the base class as its first constructor argument.
     */
    static final String TAG = Tags.getTag(SoapPasswordService.class);

    public SoapPasswordService(SoapOperationFactory operationFactory) {
        super(TAG, PasswordSpec.DEFAULT_ENDPOINT_POSTFIX, operationFactory);
    }

    /**
     * The value of performRequest is returned directly as the PasswordPolicy, so this method does
     * no parsing of its own.
     */
    @Override
    public PasswordPolicy queryPasswordPolicy(AccountIdentifier accountIdentifier, PasswordSpec.PasswordName passwordName) throws AuthenticationException, PasswordManagementException, WebServiceException {
        QueryPasswordPolicyRequest request = new QueryPasswordPolicyRequest(accountIdentifier, passwordName);
        QueryPasswordPolicyResponse response = new QueryPasswordPolicyResponse();
        return performRequest(request, response);
    }

    /**
     * The void response carries no data. The only outcome is whether performRequest completes or
     * throws, so any value it returns is ignored.
     */
    @Override
    public void setPassword(AccountIdentifier accountIdentifier, PasswordSpec.PasswordName passwordName, String oldPassword, String newPassword) throws AuthenticationException, PasswordManagementException, WebServiceException {
        SetPasswordRequest setPasswordRequest = new SetPasswordRequest(accountIdentifier, passwordName, oldPassword, newPassword);
        PasswordVoidResponse passwordVoidResponse = new PasswordVoidResponse();
        performRequest(setPasswordRequest, passwordVoidResponse);
    }
}
