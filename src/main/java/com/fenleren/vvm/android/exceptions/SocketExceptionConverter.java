/*
 * Turns socket failures into messages. The unreachable-network case is picked out by matching text
 * in the exception message; any other message gets a generic socket title with the raw message as
 * details.
 */
package com.fenleren.vvm.android.exceptions;

import com.fenleren.vvm.android.R;

import java.net.SocketException;

class SocketExceptionConverter extends TypedException2MessageConvertor<SocketException> {

    private static final String NETWORK_UNREACHABLE = "Network Unreachable";
    private static final String NETWORK_IS_UNREACHABLE = "Network is unreachable";

    public SocketExceptionConverter() {
        super(SocketException.class);
    }

    /**
     * Case-insensitive substring test; a null s1, as from an exception without a message, counts
     * as no match instead of throwing.
     */
    protected boolean contains(String s1, String s2) {
        return s1 != null && s1.toUpperCase().contains(s2.toUpperCase());
    }

    @Override
    protected ErrorMessage onConvert(SocketException ex) {
        String message = ex.getMessage();

        // Either wording matches regardless of case, so a message ending in "(network is
        // unreachable)" takes this branch.
        if (contains(message, NETWORK_UNREACHABLE) || contains(message, NETWORK_IS_UNREACHABLE)) {
            return new ErrorMessage(
                    getString(R.string.err_msg_socketexception_network_unreachable_short),
                    getString(R.string.err_msg_socketexception_network_unreachable));
        } else {
            return new ErrorMessage(
                    getString(R.string.err_msg_socketexception_general_short),
                    message);
        }
    }
}
