/*
 * Holds the provisioning types namespace URI as a shared constant.
 */
package com.fenleren.android.webservices.provisioning;

public abstract class ProvisioningSpec {
    public static final String XML_NS = "http://www.fenleren.com/webservices/vxsa/provisioning/v1_0_types/";
}
