/*
 * Holds the names of this package's custom permissions as string constants for use in code.
 */
package com.briledex.ecentm.consumer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.briledex.ecentm.consumer.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.briledex.ecentm.consumer.permission.MIPUSH_RECEIVE";
    }
}
