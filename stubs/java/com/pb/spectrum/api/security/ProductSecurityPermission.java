// Stand-in for the host platform's security permissions.
package com.pb.spectrum.api.security;

public enum ProductSecurityPermission {
    READ, WRITE, DELETE
}
