package com.pelsanix.consumer.core.exceptions;

import java.io.IOException;

/**
 * An exception class we throw for an expected, non-fatal error
 *
 */
public class ExpectedNonFatalException extends IOException {

    /**
     * The message is kept here and returned by getMessage, because the no-argument super
     * constructor stores none.
     */
    private final String message;

    public ExpectedNonFatalException(final String message) {
        super();
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
