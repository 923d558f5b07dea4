package com.velsatra.votok;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.velsatra.votok";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1267;
    public static final String VERSION_NAME = "12.67";
}
