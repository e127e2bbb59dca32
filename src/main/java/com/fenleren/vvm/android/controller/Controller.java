/*
 * Empty interface with no members, so implementers need to provide nothing.
 */
package com.fenleren.vvm.android.controller;

public interface Controller {
}
