package com.fenleren.android.webservices.provisioning.entities;

/**
 * A provisioning ClassOfService. The provisioning operations that would fill it are not implemented.
 */
public class ClassOfService {
}
