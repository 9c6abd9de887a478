// Stand-in for the licence server's client. No licence server can be had here, so every licence it
// hands out refuses every feature.
package com.g1.dcg.license;

public class LicenseFactory {

    public License newLicense(String module) {
        return new License(module);
    }
}
