package com.fenleren.android.common.xml.parsers;

/**
 * All `simple` types of parsers, those of text-only elements, must implement this interface
 */
public interface SimpleTypeParser<T> extends TypeParser<T>
{
}
