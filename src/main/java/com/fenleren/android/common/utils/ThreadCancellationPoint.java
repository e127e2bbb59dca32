/*
 * Turns a pending interrupt into ThreadCancelledException; Thread.interrupted clears the interrupt
 * flag, so after the throw the thread is no longer marked interrupted.
 */
package com.fenleren.android.common.utils;

import com.fenleren.android.common.exceptions.ThreadCancelledException;

public class ThreadCancellationPoint {

    public static void check() {
        if (Thread.interrupted()) {
            throw new ThreadCancelledException("Thread was cancelled.");
        }
    }
    
    public static void check(String msg) {
        if (Thread.interrupted()) {
            throw new ThreadCancelledException("Thread was cancelled. " + msg);
        }
    }
}
