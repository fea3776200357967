package com.tl.uic;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.tl.uic";
    public static final String BUILD_TYPE = "release";
}
