/*
 * Converts an IntegrationException's numeric status code into the JAX-RS exception that carries
 * that status.
 */
package com.pb.spectrum.integration.matching.exception;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class IntegrationExceptionResponseMapper {
    public static WebApplicationException toResponse(IntegrationException e){
        // A code that Response.Status does not define gives null here, and switching on null
        // throws NullPointerException.
        switch (Response.Status.fromStatusCode(e.getErrorCodes())){
            case NOT_FOUND:
                return new NotFoundException(e.getMessage());
            case BAD_REQUEST:
                return new BadRequestException(e.getMessage());
            default:
                e.printStackTrace();
                return new WebApplicationException(e.getMessage(), e.getErrorCodes());
        }
    }
}
