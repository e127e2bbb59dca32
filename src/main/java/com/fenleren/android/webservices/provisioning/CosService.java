/*
 * Declares operations to create, modify, delete and find classes of service inside an
 * organization. Each class of service is addressed by organization name and cos name, and carries
 * lists of Service and ServiceSetting entries.
 */
package com.fenleren.android.webservices.provisioning;

import com.fenleren.android.webservices.core.WebService;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.provisioning.entities.ClassOfService;
import com.fenleren.android.webservices.provisioning.entities.Service;
import com.fenleren.android.webservices.provisioning.entities.ServiceSetting;
import com.fenleren.android.webservices.provisioning.exceptions.InvalidServiceTypeException;
import com.fenleren.android.webservices.provisioning.exceptions.ObjectExistsException;
import com.fenleren.android.webservices.provisioning.exceptions.ObjectNotFoundException;
import com.fenleren.android.webservices.provisioning.exceptions.ProvisioningException;

import java.util.List;

/**
 * Provides operation related to Class-Of-Service management.
 */
public interface CosService extends WebService {
    /**
     * Takes the same parameters as modifyCOS, and only the declared already-exists versus
     * not-found exception differs.
     */
    void createCOS(String organizationName, String cosName, List<Service> services, List<ServiceSetting> settings)
            throws AuthenticationException, ObjectExistsException, InvalidServiceTypeException, ProvisioningException,
            WebServiceException;

    void modifyCOS(String organizationName, String cosName, List<Service> services, List<ServiceSetting> settings)
            throws AuthenticationException, ObjectNotFoundException, InvalidServiceTypeException, ProvisioningException,
            WebServiceException;

    /**
     * Needs only the organization and cos names.
     */
    void deleteCOS(String organizationName, String cosName)
            throws AuthenticationException, ObjectNotFoundException, ProvisioningException, WebServiceException;

    /**
     * Returns a list rather than one object, and the flags choose whether services and settings
     * are included.
     */
    List<ClassOfService> findCOS(String organizationName, String cosName, boolean includeServices, boolean includeSettings)
            throws AuthenticationException, ProvisioningException, WebServiceException;
}
