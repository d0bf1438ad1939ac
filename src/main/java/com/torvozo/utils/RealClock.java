/*
 * Singleton Clock returning wall-clock epoch milliseconds from System.currentTimeMillis.
 */
package com.torvozo.utils;

import com.google.inject.Singleton;

@Singleton
public class RealClock implements Clock {
    @Override
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
