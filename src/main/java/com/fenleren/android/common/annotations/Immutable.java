package com.fenleren.android.common.annotations;

/**
 * Annotation marks {@link Thread} safe datatypes/classes
 */
public @interface Immutable
{
}
