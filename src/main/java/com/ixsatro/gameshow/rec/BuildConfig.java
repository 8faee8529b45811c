package com.ixsatro.gameshow.rec;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
