/*
 * Singleton AndroidVersion that reports whatever API level setApiLevel last stored, or 0 before
 * any call.
 */
package com.torvozo.utils;

import com.google.inject.Singleton;

@Singleton
public class FakeAndroidVersion extends AndroidVersion {

    private int fakedApiLevel;

    public void setApiLevel(int apiLevel) {
        this.fakedApiLevel = apiLevel;
    }

    @Override
    public int getApiLevel() {
        return fakedApiLevel;
    }
}
