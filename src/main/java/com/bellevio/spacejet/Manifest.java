/*
 * Holds permission name strings, prefixed with the app's package, as constants in a nested class.
 */
package com.bellevio.spacejet;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.bellevio.spacejet.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.bellevio.spacejet.permission.RECEIVE_ADM_MESSAGE";
    }
}
