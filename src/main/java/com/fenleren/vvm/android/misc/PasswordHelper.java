/*
 * Builds a SOAP password-management service over a factory that SoapOperationFactoryHelper
 * configures with the password-management types namespace and an optional password.
 */
package com.fenleren.vvm.android.misc;

import android.content.Context;

import com.fenleren.android.webservices.core.soap.SoapOperationFactory;
import com.fenleren.android.webservices.password.PasswordService;
import com.fenleren.android.webservices.password.SoapPasswordService;

public class PasswordHelper {

    public static PasswordService getPasswordService(Context ctx, String password) {

        SoapOperationFactory factory = SoapOperationFactoryHelper.create(ctx,
                "http://www.fenleren.com/webservices/vxsa/passwordManagement/v1_0_types/",
                password);

        return new SoapPasswordService(factory);
    }

    /**
     * Passes a null password, leaving its handling to the factory helper.
     */
    public static PasswordService getPasswordService(Context ctx) {
        return getPasswordService(ctx, null);
    }
}
