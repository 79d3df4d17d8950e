package com.evvilio.degreeenglish.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
