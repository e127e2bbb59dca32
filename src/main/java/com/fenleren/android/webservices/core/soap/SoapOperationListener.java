/*
 * Callbacks that SoapOperation fires on state changes: started on entering EXECUTING, and stopped
 * on each final state followed by completed, cancelled or error.
 */
package com.fenleren.android.webservices.core.soap;

import com.fenleren.android.common.state.StateMachineListener;

public interface SoapOperationListener<T> extends
		StateMachineListener<SoapOperation<T>, SoapOperation.OperationState, SoapOperationListener<T>> {

	public abstract void onOperationCancelled(SoapOperation<T> op);

	public abstract void onOperationCompleted(SoapOperation<T> op, T result);

	public abstract void onOperationError(SoapOperation<T> op, Throwable lastError);

	public abstract void onOperationStarted(SoapOperation<T> op);

	public abstract void onOperationStopped(SoapOperation<T> op);

}
