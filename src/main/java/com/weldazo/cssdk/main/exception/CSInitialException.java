package com.weldazo.cssdk.main.exception;

/**
 * Thrown when the customer-service SDK can't be set up: a missing permission, a bad user name or
 * account id, or a bad app key.
 */
public class CSInitialException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSInitialException(String message) {
        super(message);
    }
}
