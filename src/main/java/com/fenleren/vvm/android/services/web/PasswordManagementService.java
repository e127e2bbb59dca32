package com.fenleren.vvm.android.services.web;

import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.vvm.android.entities.MailboxCredentials;

/**
 * The Interface PasswordManagementService.
 */
public interface PasswordManagementService {

    /**
     * Sets the password.
     * 
     * @param credentials
     *            the entered credentials information (to form the request)
     * @param newPassword
     *            the new password
     * @throws WebServiceException
     *             the web service exception
     */
    void setPassword(MailboxCredentials credentials, String newPassword) throws WebServiceException;

    /**
     * Checks if is password expired.
     *
     * @param credentials the credentials, for which the password is to be checked
     * @return true, if password expired
     * @throws WebServiceException the web service exception
     */
    boolean isPasswordExpired(MailboxCredentials credentials) throws WebServiceException;

}
