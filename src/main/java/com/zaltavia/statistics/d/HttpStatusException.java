package com.zaltavia.statistics.d;

/**
 * An HTTP answer other than 200.
 */
public class HttpStatusException extends Exception {

    public HttpStatusException(String message) {
        super(message);
    }
}
