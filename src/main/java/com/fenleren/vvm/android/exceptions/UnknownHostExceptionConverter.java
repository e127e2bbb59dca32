/*
 * Reports a failed host lookup, treating the exception message as the host name and inserting it
 * into the localized detail text.
 */
package com.fenleren.vvm.android.exceptions;

import com.fenleren.vvm.android.R;

import java.net.UnknownHostException;

class UnknownHostExceptionConverter extends TypedException2MessageConvertor<UnknownHostException> {
    public UnknownHostExceptionConverter() {
        super(UnknownHostException.class);
    }

    @Override
    protected ErrorMessage onConvert(UnknownHostException ex) {
        String hostname = ex.getMessage();

        // The varargs getString is used, so hostname is the format argument; a null message is
        // passed as a null argument and formatted as "null".
        return new ErrorMessage(
                getString(R.string.err_msg_unknownhostexception_short),
                getString(R.string.err_msg_unknownhostexception, hostname)
        );
    }
}
