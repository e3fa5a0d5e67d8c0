package com.soltatro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
