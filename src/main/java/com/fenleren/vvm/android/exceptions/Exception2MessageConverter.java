/*
 * Contract for turning a throwable into an ErrorMessage, returning null when the throwable is not
 * handled.
 */
package com.fenleren.vvm.android.exceptions;

interface Exception2MessageConverter {

    ErrorMessage convert(Throwable e);
}
