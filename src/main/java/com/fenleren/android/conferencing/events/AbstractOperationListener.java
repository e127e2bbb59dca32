/*
 * No-op base for OperationListener: all four generic callbacks have empty bodies, so concrete
 * listeners extend it and override only the operation events they need.
 */
package com.fenleren.android.conferencing.events;

import com.fenleren.android.common.events.AbstractEventListener;
import com.fenleren.android.common.events.EventSource;

public class AbstractOperationListener<S extends EventSource<L>,
                                       E extends Enum<E>,
                                       L extends OperationListener<S, E, L>>
        extends AbstractEventListener<OperationListener<S, E, L>>
        implements OperationListener<S, E, L>
{
    public void onOperationCancelled(S source, E operation) {}

    public void onOperationCompleted(S source, E operation, Object result) {}

    /**
     * Takes a Throwable here, while the specific error callbacks receive an Exception.
     */
    public void onOperationError(S source, E operation, Throwable error) {}

    public void onOperationStarted(S source, E operation) {}
}
