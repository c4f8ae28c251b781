package com.cyteno.senaneomotorcycles;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.cyteno.senaneomotorcycles";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Motorcycles";
    public static final int VERSION_CODE = 30;
    public static final String VERSION_NAME = "v2.5";
    public static final int buildType = 1;
}
