/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.calritia.automaticlyrics;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calritia.automaticlyrics.permission.C2D_MESSAGE";
    }
}
