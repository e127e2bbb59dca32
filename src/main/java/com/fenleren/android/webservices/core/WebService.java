package com.fenleren.android.webservices.core;

/**
 * Implementations expose a display name; WebServiceBase validates it once at construction.
 */
public interface WebService {

    /**
     * @return Human readable name of the web service.
     */
    public String getName();
}
