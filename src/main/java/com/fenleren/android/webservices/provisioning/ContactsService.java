/*
 * Declares contact and distribution-list operations scoped to an account. Unlike the other service
 * interfaces here, it does not extend WebService. Lists and contacts are addressed by name strings
 * together with an AccountIdentifier, except in the create calls and modifyContact, which take
 * entity objects.
 */
package com.fenleren.android.webservices.provisioning;

import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.provisioning.entities.Contact;
import com.fenleren.android.webservices.provisioning.entities.DistributionList;
import com.fenleren.android.webservices.provisioning.exceptions.ObjectExistsException;
import com.fenleren.android.webservices.provisioning.exceptions.ObjectNotFoundException;
import com.fenleren.android.webservices.provisioning.exceptions.ProvisioningException;

import java.util.List;

/**
 * Provides methods to manage contacts and distribution lists.
 */
public interface ContactsService {
    /**
     * Returns a String, whereas createDistributionList returns nothing.
     */
    String createContact(Contact contact)
            throws AuthenticationException, ProvisioningException, ObjectExistsException, WebServiceException;

    void modifyContact(Contact contact)
            throws AuthenticationException, ProvisioningException, ObjectNotFoundException, WebServiceException;

    void deleteContact(AccountIdentifier account, String contactName)
            throws AuthenticationException, ProvisioningException, ObjectNotFoundException, WebServiceException;

    /**
     * The six filter strings are positional and unnamed, so callers must match the order the
     * implementation expects.
     */
    List<Contact> findContact(AccountIdentifier account, String s1, String s2, String s3, String s4, String s5, String s6)
            throws AuthenticationException, ProvisioningException, WebServiceException;

    void createDistributionList(DistributionList list)
            throws AuthenticationException, ProvisioningException, ObjectExistsException, WebServiceException;

    /**
     * Both the list and the contact are passed as name strings under the given account.
     */
    void addContactToDistributionList(AccountIdentifier account, String distributionList, String contact)
            throws AuthenticationException, ProvisioningException, ObjectNotFoundException, WebServiceException;

    void removeContactFromDistributionList(AccountIdentifier account, String distributionList, String contact)
            throws AuthenticationException, ProvisioningException, ObjectNotFoundException, WebServiceException;

    /**
     * Only the description can be changed through this call, and the list is located by its name.
     */
    void modifyDistributionList(AccountIdentifier account, String distributionList, String description)
            throws AuthenticationException, ProvisioningException, ObjectNotFoundException, WebServiceException;

    void deleteDistributionList(AccountIdentifier account, String distributionList)
            throws AuthenticationException, ProvisioningException, ObjectNotFoundException, WebServiceException;

    /**
     * Takes a single name filter and declares no ObjectNotFoundException, unlike the calls that
     * act on one list or contact.
     */
    List<DistributionList> findDistributionList(AccountIdentifier account, String name)
            throws AuthenticationException, ProvisioningException, WebServiceException;
}
