/*
 * Declares the license checks as a remote manager named PROF.PrepareLicenseManager, whose remoting
 * annotation names runtime nodes, point-to-point messaging and synchronous calls.
 */
package com.pb.spectrum.integration.matching.license.manager;

import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

@RemoteManager(beanName = "PROF.PrepareLicenseManager", nodeType = NodeFilter.Runtime, destinationType = MessageType.PointToPoint, async = false)
public interface PrepareLicenseProvider {

    boolean hasCDQLicense();

    boolean hasGlossaryLicense();

    boolean hasProfilingLicense();

    public void checkModuleLicense(String module, String feature) throws LicenseException;
}
