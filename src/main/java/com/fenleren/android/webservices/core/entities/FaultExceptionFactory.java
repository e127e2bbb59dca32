/*
 * Chooses and builds the exception for a Fault. The one-argument create walks the handlers from
 * FaultExceptionRegister in the order they are returned and uses the first whose canHandle accepts
 * the fault. It falls back to a plain FaultException when no handler accepts it.
 */
package com.fenleren.android.webservices.core.entities;

import android.util.Log;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.webservices.core.exceptions.FaultException;

import java.lang.reflect.InvocationTargetException;

public class FaultExceptionFactory {

    public static FaultException create(Fault fault){

        for(FaultExceptionRegister.FaultHandler iHandler: FaultExceptionRegister.getHandlers()){

            if(iHandler.canHandle(fault)){
                return create(iHandler.getExceptionClass(), fault);
            }
        }

        return new FaultException(fault);
    }

    public static <T extends FaultException> T create(Class<T> exceptionClass, Fault fault){

        T exception = null;

        try {
            // getConstructor finds only public constructors, so the exception class needs a public
            // constructor that takes exactly one Fault.
            exception = exceptionClass.getConstructor(Fault.class).newInstance(fault);
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, "Failed to instantiate " + exceptionClass.getName()
                    + " because it does not have approperiate constructor with one \"Fault\" parameter.", e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, "Failed to instantiate " + exceptionClass.getName()
                    + " because constructor is not accessible.", e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, "Failed to instantiate " + exceptionClass.getName()
                    + " because its constructor threw excpeiont. ", e);
        }
        catch (InstantiationException e) {
            Log.e(TAG, "Failed to instantiate " + exceptionClass.getName()
                    + " because constructor is not accessible.", e);
        }

        // Any reflection failure is logged and leaves this null, so callers of either create
        // method can receive null.
        return exception;
    }

    private static final String TAG = Tags.getTag(FaultExceptionFactory.class);
}
