package com.zaltavia.statistics.d;

/**
 * Thrown when no app id is given and none is found in the manifest.
 */
public class AppIdException extends Exception {

    public AppIdException(String message) {
        super(message);
    }
}
