/*
 * Base for converters bound to one exception type. convert filters by class and hands matches to
 * onConvert, while the getString helpers read localized text through the application context.
 */
package com.fenleren.vvm.android.exceptions;

import android.content.Context;

import com.fenleren.vvm.android.application.VvmApplication;

abstract class TypedException2MessageConvertor<E extends Throwable>
        implements Exception2MessageConverter {

    final Class<E> m_clazz;

    protected TypedException2MessageConvertor(Class<E> clazz) {
        m_clazz = clazz;
    }

    @Override
    public ErrorMessage convert(Throwable ex) {
        // isAssignableFrom also accepts subclasses, so the IOException converter matches a
        // SocketException too; this check is what makes the unchecked cast below hold.
        if (m_clazz.isAssignableFrom(ex.getClass())) {
            return onConvert((E)ex);
        } else {
            return null;
        }
    }

    protected abstract ErrorMessage onConvert(E ex);

    protected Context getContext() {
        return VvmApplication.getContext();
    }

    protected String getString(int id) {
        return VvmApplication.getContext().getString(id);
    }

    protected String getString(int id, Object... args) {
        return VvmApplication.getContext().getString(id, args);
    }
}
