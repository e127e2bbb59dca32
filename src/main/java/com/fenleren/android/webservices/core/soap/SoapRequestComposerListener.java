/*
 * Declares callbacks for the four outcomes of composing a request (started, completed, error with
 * its exception, cancelled), each receiving the composer concerned.
 */
package com.fenleren.android.webservices.core.soap;

import com.fenleren.android.common.events.EventListener;

public interface SoapRequestComposerListener extends EventListener
{
    // ==============================================================================================
    // Basic methods
    void onRequestCancelled(SoapRequestComposer composer);

    void onRequestCompleted(SoapRequestComposer composer);

    void onRequestError(SoapRequestComposer composer, Exception ex);

    void onRequestStarted(SoapRequestComposer composer);
}
