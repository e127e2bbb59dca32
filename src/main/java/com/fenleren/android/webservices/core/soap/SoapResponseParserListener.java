/*
 * Declares callbacks for the four outcomes of parsing a response (started, completed with its
 * typed result, error with its exception, cancelled), each receiving the parser concerned.
 */
package com.fenleren.android.webservices.core.soap;

import com.fenleren.android.common.events.EventListener;

public interface SoapResponseParserListener<T> extends EventListener
{
    // ==============================================================================================
    // Basic methods
    void onParsingCancelled(SoapResponseParser<T> parser);

    void onParsingCompleted(SoapResponseParser<T> parser, T result);

    void onParsingError(SoapResponseParser<T> parser, Exception ex);

    void onParsingStarted(SoapResponseParser<T> parser);
}
