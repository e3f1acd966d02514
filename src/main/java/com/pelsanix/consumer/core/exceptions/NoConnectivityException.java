package com.pelsanix.consumer.core.exceptions;

import java.io.IOException;

/**
 * Exception to be thrown when we have no internet connectivity during a request
 *
 */
public class NoConnectivityException extends IOException {

    /**
     * Always the same fixed text, so callers can tell this case apart without inspecting a cause.
     */
    @Override
    public String getMessage() {
        return "No connectivity exception";
    }

}
