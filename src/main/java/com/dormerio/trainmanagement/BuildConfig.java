package com.dormerio.trainmanagement;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
