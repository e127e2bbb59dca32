package com.fenleren.android.common.observable;

import com.fenleren.android.common.annotations.Immutable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class is the superclass that is used to pass arguments from {@link Observable} objects to {@link Observer}
 * objects during notification.
 *
 * This class follows the specification of a thread-safe read-only java object.
 */
@Immutable
public class ObserverArguments {
    private final List<?> m_arguments;
    private final Observable m_source;

    /**
     * Creates a new {@link ObserverArguments} instance with source observable and an argument list.
     * @param source Observable instance whose state is changed
     * @param arguments a list of arguments
     */
    public ObserverArguments(Observable source, List<Object> arguments) {
        // This is a read-only view, not a copy. Later changes the caller makes to the list show
        // through getArguments.
        m_arguments = Collections.unmodifiableList(arguments);
        m_source = source;
    }

    /**
     * Creates a new {@link ObserverArguments} instance with source observable and an array of arguments
     * @param source Observable instance whose state is changed
     * @param arguments must not be {@code null}
     */
    public ObserverArguments(Observable source, Object... arguments) {
        // Arrays.asList wraps the array without copying, so the array backs the list.
        this(source, Arrays.asList(arguments));
    }

    public List<?> getArguments() {
        return m_arguments;
    }

    /**
     * Returns the {@link Observable} object which is the source of these arguments.
     */
    public Observable getSource() {
        return m_source;
    }
}
