package com.alnovex.flurryplugin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
