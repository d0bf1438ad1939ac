/*
 * Supplies the current time as a long; RealClock returns epoch milliseconds.
 */
package com.torvozo.utils;

public interface Clock {
    long getCurrentTime();
}
