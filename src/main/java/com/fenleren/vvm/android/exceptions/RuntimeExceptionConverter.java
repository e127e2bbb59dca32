/*
 * Catch-all for unchecked exceptions: a localized generic title, plus a localized detail string
 * formatted with the exception's fully qualified class name and its message, in that argument
 * order.
 */
package com.fenleren.vvm.android.exceptions;

import com.fenleren.vvm.android.R;

class RuntimeExceptionConverter extends TypedException2MessageConvertor<RuntimeException> {

    public RuntimeExceptionConverter() {
        super(RuntimeException.class);
    }

    @Override
    protected ErrorMessage onConvert(RuntimeException ex) {
        return new ErrorMessage(
                getString(R.string.err_msg_runtimeexception_general_short),
                getString(R.string.err_msg_runtimeexception_general,
                        ex.getClass().getName(),
                        ex.getMessage()
                )
        );
    }
}
