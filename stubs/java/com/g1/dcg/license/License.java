// Stand-in for a licence of one module. The licence server's stand-in always refuses: every
// feature check fails, for every module.
package com.g1.dcg.license;

public class License {

    private final String module;

    License(String module) {
        this.module = module;
    }

    public void checkFeature(String feature) throws LicenseException {
        throw new LicenseException("No licence for feature " + feature + " of module " + module);
    }

    public void close() {
    }
}
