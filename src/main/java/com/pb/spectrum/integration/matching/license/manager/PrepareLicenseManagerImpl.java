/*
 * Checks licenses by opening a License for a module from the injected LicenseFactory, checking one
 * feature on it and closing it again. The three has-methods pass fixed module and feature codes to
 * hasModuleLicense, which turns the LicenseException from checkModuleLicense into false.
 */
package com.pb.spectrum.integration.matching.license.manager;

import com.g1.dcg.license.License;
import com.g1.dcg.license.LicenseException;
import com.g1.dcg.license.LicenseFactory;

public class PrepareLicenseManagerImpl implements PrepareLicenseProvider {

    private LicenseFactory licenseFactory;

    public void setLicenseFactory(LicenseFactory licenseFactory) {
        this.licenseFactory = licenseFactory;
    }

    @Override
    public boolean hasCDQLicense() {
        return hasModuleLicense("CDQ", "AEM");
    }

    @Override
    public boolean hasGlossaryLicense() {
        return hasModuleLicense("SQG", "SQG");
    }

    @Override
    public boolean hasProfilingLicense() {
        return hasModuleLicense("SQP", "SQP");
    }

    private boolean hasModuleLicense(String module, String feature) {
        boolean hasLicense;
        try {
            checkModuleLicense(module, feature);
            hasLicense = true;
        } catch (LicenseException e) {
            hasLicense = false;
        }
        return hasLicense;
    }

    /**
     * The finally block closes the license even when checkFeature throws; if newLicense throws,
     * moduleLicense is still null and nothing is closed.
     */
    @Override
    public void checkModuleLicense(String module, String feature) throws LicenseException {
        License moduleLicense = null;
        try {
            moduleLicense = licenseFactory.newLicense(module);
            moduleLicense.checkFeature(feature);
        } finally {
            if (null != moduleLicense) {
                moduleLicense.close();
            }
        }
    }
}
