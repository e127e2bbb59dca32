/*
 * Stand-in for the Force.com Toolkit for Android, an outside library that no package registry
 * serves. Written from the app's calls, not from the toolkit's code.
 */
package com.sforce.android.soap.partner.fault;

/** The error a Salesforce call reports to onSforceError: a message saying what went wrong.
 */
public class ApiFault {

    private final String message;

    public ApiFault(String message) {
        this.message = message;
    }

    /** Get the message of the fault
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ApiFault: " + message;
    }
}
