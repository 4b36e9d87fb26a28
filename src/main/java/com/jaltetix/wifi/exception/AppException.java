/*
 * Unchecked application exception, optionally with a message, that callers need not declare or
 * catch.
 */
package com.jaltetix.wifi.exception;

public class AppException extends RuntimeException {
    private static final long serialVersionUID = -7034897190421432423L;

    public AppException() {
        super();
    }

    public AppException(String message) {
        super(message);
    }
}
