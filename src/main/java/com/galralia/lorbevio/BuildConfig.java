package com.galralia.lorbevio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
