/*
 * Declares the account operations of a provisioning web service, covering ordinary accounts, admin
 * accounts, password checks and password resets. Each method names the checked exceptions an
 * implementation may raise, from AuthenticationException through ProvisioningException to
 * WebServiceException. The nested enums list the account types and the admin access levels.
 */
package com.fenleren.android.webservices.provisioning;

import com.fenleren.android.webservices.core.WebService;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.provisioning.entities.Account;
import com.fenleren.android.webservices.provisioning.entities.AdminAccount;
import com.fenleren.android.webservices.provisioning.entities.FindAccountSummaryResult;
import com.fenleren.android.webservices.provisioning.exceptions.InvalidServiceTypeException;
import com.fenleren.android.webservices.provisioning.exceptions.ObjectExistsException;
import com.fenleren.android.webservices.provisioning.exceptions.ObjectNotFoundException;
import com.fenleren.android.webservices.provisioning.exceptions.ProvisioningException;

import java.util.List;

public interface AccountService extends WebService {
    /**
     * Creation can report ObjectExistsException, while modifyAccount reports
     * ObjectNotFoundException. Both can reject a service type with InvalidServiceTypeException.
     */
    void createAccount(Account account)
            throws AuthenticationException, ObjectExistsException, InvalidServiceTypeException, ProvisioningException,
            WebServiceException;

    void modifyAccount(Account account)
            throws AuthenticationException, ObjectNotFoundException, InvalidServiceTypeException, ProvisioningException,
            WebServiceException;

    void deleteAccount(String organizationName, String accountName)
            throws AuthenticationException, ObjectNotFoundException, ProvisioningException, WebServiceException;

    /**
     * The two flags choose whether services and settings are included in the returned Account.
     */
    Account findAccount(String organizationName, String accountName, boolean includeServices, boolean includeSettings)
            throws AuthenticationException, ObjectNotFoundException, ProvisioningException, WebServiceException;

    /**
     * The filters are passed as separate parameters. This is the only account lookup here that
     * takes an AccountType.
     */
    FindAccountSummaryResult findAccountSummary(
                String organizationName, String organizationFilter,
                String account, AccountType accountType,
                String firstName, String lastName)
            throws AuthenticationException, ProvisioningException, WebServiceException;

    void createAdminAccount(String organizationName, AdminAccount adminAccount)
            throws AuthenticationException, ProvisioningException, ObjectExistsException, WebServiceException;

    void modifyAdminAccount(String organizationName, AdminAccount adminAccount)
            throws AuthenticationException, ProvisioningException, ObjectNotFoundException, WebServiceException;

    /**
     * The argument order differs from createAdminAccount and modifyAdminAccount, because the admin
     * string comes before the organization name.
     */
    void deleteAdminAccount(String admin, String organizationName, String account)
            throws AuthenticationException, ProvisioningException, ObjectNotFoundException, WebServiceException;

    /**
     * Returns a list, unlike findAccount, and declares no ObjectNotFoundException.
     */
    List<AdminAccount> findAdminAccount(String organizationName, String admin, String account)
            throws AuthenticationException, ProvisioningException, WebServiceException;

    /**
     * Returns the check result as a boolean, apart from the AuthenticationException the call
     * itself can throw.
     */
    boolean authenticateAccount(AccountIdentifier account, String password)
            throws AuthenticationException, ProvisioningException, WebServiceException;

    /**
     * Takes only the account identifier, and no new password is passed.
     */
    void resetAccountPassword(AccountIdentifier account)
            throws AuthenticationException, ObjectNotFoundException, ProvisioningException, WebServiceException;

    enum AccountType {
        AUTOATTENDANT,
        CONFERENCE_ACCESS,
        GREETINGS_ONLY,
        PLUGIN,
        VOICEMAIL_COMMON_ACCESS,
        SUBSCRIBER,
        UNKNOWN
    }

    enum AdminAccessLevel {
        AUTHORIZED,
        UNAUTHORIZED,
        CREATE_MODIFY
    }
}
