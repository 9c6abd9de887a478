// Stand-in for the host platform's sign-in and security service: one signed-in user, named by the
// setting host.user, who holds every permission except those the setting host.denied lists.
package com.pb.spectrum.api.security;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

public class ProductSecurityManager {

    private String userName = "admin";
    private Set<String> denied = Set.of();

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Comma-separated entries "resource:PERMISSION" (every item of the resource) or
     * "resource:PERMISSION:name" (one item).
     */
    public void setDenied(String denied) {
        this.denied = Arrays.stream(denied.split(",")).map(String::trim).filter(entry -> !entry.isEmpty())
                .collect(Collectors.toSet());
    }

    public String getCurrentLoggedInUsername() {
        return userName;
    }

    public boolean hasPermission(String name, String resource, ProductSecurityPermission permission) {
        String entry = resource + ":" + permission;
        return !denied.contains(entry) && !denied.contains(entry + ":" + name);
    }

    public void checkPermission(String name, String resource, ProductSecurityPermission permission) {
        if (!hasPermission(name, resource, permission)) {
            throw new ProductSecurityAccessDeniedException(userName + " has no " + permission + " permission on " + resource + " " + name);
        }
    }
}
