package com.torvozo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
