/*
 * Generic callbacks for the four lifecycle steps of any operation, with the operation identified
 * by an enum value, so one listener can follow every operation of a source.
 */
package com.fenleren.android.conferencing.events;

import com.fenleren.android.common.events.EventListener;
import com.fenleren.android.common.events.EventSource;

public interface OperationListener<S extends EventSource<L>,
                                   OperationType extends Enum<OperationType>,
                                   L extends OperationListener<S, OperationType, L>>
        extends EventListener
{
    void onOperationCancelled(S source, OperationType operationType);

    /**
     * The result is untyped; its runtime type depends on the operation, and it may be null.
     */
    void onOperationCompleted(S source, OperationType operationType, Object result);

    void onOperationError(S source, OperationType operationType, Throwable ex);

    void onOperationStarted(S source, OperationType operationType);
}
