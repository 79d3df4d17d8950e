/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.evvilio.degreeenglish.app;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.evvilio.degreeenglish.app.permission.JPUSH_MESSAGE";
    }
}
