package com.welrovan.plugin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
