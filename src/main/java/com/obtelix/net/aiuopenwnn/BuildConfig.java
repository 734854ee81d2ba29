package com.obtelix.net.aiuopenwnn;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
