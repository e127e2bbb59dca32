/*
 * Declares create, modify, delete and find operations on organizations, each addressed by name.
 * Create and modify also take an enabled flag and a list of ServiceSetting entries.
 */
package com.fenleren.android.webservices.provisioning;

import com.fenleren.android.webservices.core.WebService;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.provisioning.entities.Organization;
import com.fenleren.android.webservices.provisioning.entities.ServiceSetting;
import com.fenleren.android.webservices.provisioning.exceptions.InvalidServiceTypeException;
import com.fenleren.android.webservices.provisioning.exceptions.ObjectExistsException;
import com.fenleren.android.webservices.provisioning.exceptions.ObjectNotFoundException;
import com.fenleren.android.webservices.provisioning.exceptions.ProvisioningException;

import java.util.List;

/**
 * Provides organization management operations.
 */
public interface OrganizationService extends WebService {
    /**
     * This is the only call here that takes metaService and returns a String. modifyOrganization
     * locates the organization by name alone.
     */
    String createOrganization(String metaService, String name, boolean enabled, List<ServiceSetting> settings)
            throws AuthenticationException, ObjectExistsException, InvalidServiceTypeException, ProvisioningException,
            WebServiceException;

    void modifyOrganization(String name, boolean enabled, List<ServiceSetting> settings)
            throws AuthenticationException, ObjectNotFoundException, InvalidServiceTypeException, ProvisioningException,
            WebServiceException;

    /**
     * Deletion needs only the name.
     */
    void deleteOrganization(String name)
            throws AuthenticationException, ObjectNotFoundException, ProvisioningException, WebServiceException;

    /**
     * Takes a mask and a metaService value as filters, and the two flags choose whether services
     * and settings are included.
     */
    List<Organization> findOrganization(String mask, String metaService, boolean includeServices, boolean includeSettings)
            throws AuthenticationException, ProvisioningException, WebServiceException;
}
