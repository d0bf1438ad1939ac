/*
 * Callback taking no arguments and returning nothing, run through call.
 */
package com.torvozo.utils;

public interface VoidCallable {
    void call();
}
