package com.zero.app.oa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zero.app.oa";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "website";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "1.1.1";
}
