/*
 * Checks that IntegrationExceptionResponseMapper.toResponse turns an IntegrationException's code
 * into the matching JAX-RS exception: NotFoundException for 404, BadRequestException for 400, and
 * a 403 response for 403.
 */
package com.pb.spectrum.integration.matching.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;

import org.junit.jupiter.api.Test;

class IntegrationExceptionResponseMapperTest {

    @Test
    void errorCodesMapToTheirStatusesAndAnUnexpectedFailureToServerError() {
        assertEquals(NotFoundException.class, IntegrationExceptionResponseMapper.toResponse(new IntegrationException("gone", 404)).getClass());
        assertEquals(BadRequestException.class, IntegrationExceptionResponseMapper.toResponse(new IntegrationException("bad", 400)).getClass());
        assertEquals(403, IntegrationExceptionResponseMapper.toResponse(new IntegrationException("no", 403)).getResponse().getStatus());
        // An exception built from a cause instead of a code maps to 500.
        assertEquals(500, IntegrationExceptionResponseMapper.toResponse(new IntegrationException(new IllegalStateException())).getResponse().getStatus());
    }
}
