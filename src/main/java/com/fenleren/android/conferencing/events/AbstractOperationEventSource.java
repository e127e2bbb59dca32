/*
 * Supplies the four generic operation notifications (started, completed, error, cancelled) that
 * the conferencing and participant sources raise alongside their specific events. Each method
 * wraps a call to the matching OperationListener method in an AbstractEvent and passes it,
 * together with the operation enum value, to EventSource.fireEvent.
 */
package com.fenleren.android.conferencing.events;

import com.fenleren.android.common.events.EventSource;

/**
 * S is the concrete source type handed to listeners, E the enum naming its operations, and L the
 * listener type; the self-referential bounds keep the three consistent.
 */
public abstract class AbstractOperationEventSource<S extends AbstractOperationEventSource<S, E, L>,
                                                   E extends Enum<E>,
                                                   L extends OperationListener<S, E, L>>
        extends EventSource<L>
{
    protected abstract Class<L> getListenerClass();

    /**
     * Returns this object typed as S, so the events can pass the concrete source to listeners
     * without a cast.
     */
    protected abstract S getThis();

    protected void onOperationCancelled(final E operationType) {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(L listener) {
                listener.onOperationCancelled(getThis(), operationType);
            }
        }, operationType);
    }

    /**
     * operationResult is an Object because each operation yields a different kind of result, and
     * it may be null, as the participant operations pass.
     */
    protected void onOperationCompleted(final E operationType, final Object operationResult) {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(L listener) {
                listener.onOperationCompleted(getThis(), operationType, operationResult);
            }
        }, operationType);
    }

    protected void onOperationError(final E operationType, final Exception ex) {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(L listener) {
                listener.onOperationError(getThis(), operationType, ex);
            }
        }, operationType);
    }

    protected void onOperationStarted(final E operationType) {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(L listener) {
                listener.onOperationStarted(getThis(), operationType);
            }
        }, operationType);
    }
}
