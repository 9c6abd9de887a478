/*
 * Publishes the three license checks of the injected PrepareLicenseProvider as GET endpoints under
 * integration/license/, each returning a bare JSON boolean. With PrepareLicenseManagerImpl behind
 * the provider, a failed check comes back as false rather than as an error.
 */
package com.pb.spectrum.integration.matching.license.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.integration.matching.license.manager.PrepareLicenseProvider;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Manager
@Path("integration/license/")
public class PrepareLicenseService {

    PrepareLicenseProvider prepareLicenseProvider;

    public void setPrepareLicenseProvider(PrepareLicenseProvider prepareLicenseProvider) {
        this.prepareLicenseProvider = prepareLicenseProvider;
    }

    @Path("hasCdqLicense")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public boolean hasCdqLicense() {
        return prepareLicenseProvider.hasCDQLicense();
    }

    @Path("hasGlossaryLicense")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public boolean hasGlossaryLicense() {
        return prepareLicenseProvider.hasGlossaryLicense();
    }

    @Path("hasProfilingLicense")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public boolean hasProfilingLicense() {
        return prepareLicenseProvider.hasProfilingLicense();
    }
}
