package com.fenleren.android.webservices.provisioning;

/**
 * Provides provisioning operations. This Web-Service provides methods to manage accounts, COS, organizations
 * and some metadata information.
 */
public interface ProvisioningService extends MetadataService, OrganizationService, CosService, AccountService {
    /**
     * These enums are nested in the interface that combines all four services.
     */
    enum ServiceStatus {
        ACTIVE, SUSPENDED, AUTHORIZED, UNAUTHORIZED;
    }

    enum ServiceSettingValueType {
        BOOLEAN, INTEGER, STRING;
    }
}
