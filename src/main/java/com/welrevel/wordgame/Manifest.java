/*
 * Holds one permission name as a constant string, nested under permission.
 */
package com.welrevel.wordgame;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welrevel.wordgame.permission.C2D_MESSAGE";
    }
}
