/*
 * Marker interface for prepare managers; it declares no methods.
 */
package com.pb.spectrum.integration.matching.config.manager;

public interface PrepareManager {
}
