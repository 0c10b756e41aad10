package com.zaltavia.statistics.d;

/**
 * The queried table holds no record.
 */
public class SessionNotFoundException extends Exception {

    public SessionNotFoundException(String message) {
        super(message);
    }
}
