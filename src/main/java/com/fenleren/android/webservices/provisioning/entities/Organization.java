package com.fenleren.android.webservices.provisioning.entities;

/**
 * A provisioning Organization. The provisioning operations that would fill it are not implemented.
 */
public class Organization {
}
