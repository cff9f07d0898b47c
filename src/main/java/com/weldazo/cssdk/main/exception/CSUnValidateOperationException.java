package com.weldazo.cssdk.main.exception;

/**
 * Thrown when an SDK call isn't allowed in the SDK's present state (e.g. while the chat screen is
 * open).
 */
public class CSUnValidateOperationException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSUnValidateOperationException(String message) {
        super(message);
    }
}
