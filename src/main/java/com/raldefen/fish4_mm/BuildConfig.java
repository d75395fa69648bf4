package com.raldefen.fish4_mm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
