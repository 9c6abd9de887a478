package com.pb.spectrum.integration.matching.common;

/**
 * A rule request for a best-of-breed rule.
 */
public class AddBobRuleRequest extends AddRuleRequest {
}
