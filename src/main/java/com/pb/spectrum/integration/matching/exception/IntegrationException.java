package com.pb.spectrum.integration.matching.exception;

import org.apache.http.HttpStatus;

/**
 * A failure of the integration layer with the HTTP status it maps to. The cause-only form stands
 * for an unexpected failure and carries 500.
 */
public class IntegrationException extends Exception {

    private final int errorCodes;

    public IntegrationException(String message, int errorCodes) {
        super(message);
        this.errorCodes = errorCodes;
    }

    public IntegrationException(Throwable cause) {
        super(cause);
        this.errorCodes = HttpStatus.SC_INTERNAL_SERVER_ERROR;
    }

    public int getErrorCodes() {
        return errorCodes;
    }
}
