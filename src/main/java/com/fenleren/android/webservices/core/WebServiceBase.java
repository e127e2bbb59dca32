/*
 * Stores a service name, which must have a value at construction, and returns it as the WebService
 * name.
 */
package com.fenleren.android.webservices.core;

import com.fenleren.android.common.utils.Preconditions;

public abstract class WebServiceBase implements WebService {

    public WebServiceBase(String name){
        Preconditions.checkHasValue(name, "name");
        m_name = name;
    }

    @Override
    public String getName() {
        return m_name;
    }

    String m_name = null;
}
