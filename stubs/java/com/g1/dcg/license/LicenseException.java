// Stand-in for the licence server's refusal.
package com.g1.dcg.license;

public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }
}
