/*
 * Base for queued messaging tasks, holding the web service, context and local storage they share.
 * Each subclass passes its own type as T and returns this from getThis, and results are typed as
 * Object.
 */
package com.fenleren.vvm.android.messaging;

import android.content.Context;

import com.fenleren.android.common.task.Task;

abstract class MessagingTask<T extends MessagingTask<T>> extends Task<T, Object>  {

    private final WebService m_webService;
    private final Context m_context;
    private final LocalMessagingStorage m_storage;

    public MessagingTask(String name, Context context, WebService service, LocalMessagingStorage storage) {
        super(name);

        m_webService = service;
        m_context = context;
        m_storage = storage;
    }

    public WebService getWebService() {
        return m_webService;
    }

    public Context getContext() {
        return m_context;
    }

    public LocalMessagingStorage getStorage() {
        return m_storage;
    }
}
