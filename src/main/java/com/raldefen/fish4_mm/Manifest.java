/*
 * Holds one custom permission name as a constant for code to reference.
 */
package com.raldefen.fish4_mm;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
