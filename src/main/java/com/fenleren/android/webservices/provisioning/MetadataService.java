/*
 * Declares a single lookup that returns setting metadata for a list of setting names given as
 * strings.
 */
package com.fenleren.android.webservices.provisioning;

import com.fenleren.android.webservices.core.WebService;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.provisioning.entities.ServiceSettingInfo;
import com.fenleren.android.webservices.provisioning.exceptions.InvalidServiceTypeException;
import com.fenleren.android.webservices.provisioning.exceptions.ProvisioningException;

import java.util.List;

public interface MetadataService extends WebService {
    /**
     * Can also report InvalidServiceTypeException, besides the authentication and provisioning
     * errors.
     */
    List<ServiceSettingInfo> getServiceSettingInfo(List<String> settings)
            throws AuthenticationException, InvalidServiceTypeException, ProvisioningException, WebServiceException;
}
