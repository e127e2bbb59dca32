/*
 * Picks a user-facing ErrorMessage for any throwable. It asks a fixed, ordered chain of converters
 * and takes the first non-null answer. When none answers, it falls back to the exception's simple
 * class name and message.
 */
package com.fenleren.vvm.android.exceptions;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Exception2MessageMap {

    private final static List<Exception2MessageConverter> CONVERTERS;

    static {
        List<Exception2MessageConverter> list =
                new LinkedList<Exception2MessageConverter>();

        // specific converters must precede the general ones
        list.add(new WebServiceExceptionConverter());
        list.add(new UnknownHostExceptionConverter());
        list.add(new XmlPullParserExceptionConverter());
        list.add(new SocketExceptionConverter());

        list.add(new IOExceptionConverter());
        list.add(new RuntimeExceptionConverter());

        CONVERTERS = Collections.unmodifiableList(list);
    }

    public static ErrorMessage getMessage(Throwable ex) {
        for(Exception2MessageConverter converter: CONVERTERS) {
            ErrorMessage message = converter.convert(ex);

            if (message != null) return message;
        }

        // Reached for throwables that no converter accepts. For example, an InterruptedException
        // is checked, so neither the IOException nor the RuntimeException converter takes it, and
        // it yields "InterruptedException" with its own message.
        return new ErrorMessage(
                ex.getClass().getSimpleName(),
                ex.getMessage());
    }
}
