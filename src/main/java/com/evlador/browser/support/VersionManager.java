/*
 * Holds a compile-time flag; isOverseasVersion always returns false.
 */
package com.evlador.browser.support;

public class VersionManager {

    private final static boolean OVERSEASVERSION = false;

    public static boolean isOverseasVersion() {
        return OVERSEASVERSION;
    }

}
