package com.fenleren.android.webservices.core.soap;

import com.fenleren.android.common.state.AbstractStateMachineListener;

/**
 * A partial implementation of {@link SoapOperationListener}. You may override only the methods that
 * interest you instead of leaving empty method definitions throughout your code.
 */
public class AbstractSoapOperationListener<RESPONSE>
    extends
    AbstractStateMachineListener<SoapOperation<RESPONSE>, SoapOperation.OperationState, SoapOperationListener<RESPONSE>>
    implements SoapOperationListener<RESPONSE>
{
    /**
     * Every callback here is a no-op, so subclasses override only the events they need and never
     * have to call super for these methods.
     */
    @Override
    public void onOperationCancelled(SoapOperation<RESPONSE> operation)
    {
    }

    @Override
    public void onOperationCompleted(SoapOperation<RESPONSE> operation, RESPONSE response)
    {
    }

    @Override
    public void onOperationError(SoapOperation<RESPONSE> operation, Throwable throwable)
    {
    }

    @Override
    public void onOperationStarted(SoapOperation<RESPONSE> operation)
    {
    }

    @Override
    public void onOperationStopped(SoapOperation<RESPONSE> operation)
    {
    }
}
