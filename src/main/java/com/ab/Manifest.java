/*
 * Holds one permission-name string constant inside a nested permission class.
 */
package com.ab;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.evvilio.degreeenglish.app.permission.JPUSH_MESSAGE";
    }
}
