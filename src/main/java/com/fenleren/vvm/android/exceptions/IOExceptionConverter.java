/*
 * Handles any IOException not taken earlier in the chain, pairing a generic localized title with
 * the exception's own message as the details.
 */
package com.fenleren.vvm.android.exceptions;

import com.fenleren.vvm.android.R;

import java.io.IOException;

class IOExceptionConverter extends TypedException2MessageConvertor<IOException> {

    public IOExceptionConverter() {
        super(IOException.class);
    }

    @Override
    protected ErrorMessage onConvert(IOException ex) {
        return new ErrorMessage(
                getString(R.string.err_msg_ioexception_general_short),
                ex.getMessage()
        );
    }
}
