package com.fenleren.android.webservices.provisioning.entities;

/**
 * A provisioning ServiceSetting. The provisioning operations that would fill it are not implemented.
 */
public class ServiceSetting {
}
