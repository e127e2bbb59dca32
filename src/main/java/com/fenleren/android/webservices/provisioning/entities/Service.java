package com.fenleren.android.webservices.provisioning.entities;

/**
 * A provisioning Service. The provisioning operations that would fill it are not implemented.
 */
public class Service {
}
