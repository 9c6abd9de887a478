// Stand-in for the host's business glossary entity, keyed by its entityKey.
package com.pb.spectrum.platform.server.config.glossary;

import java.io.Serializable;

public class EntityDefinition implements Serializable {

    private String entityKey;
    private String name;

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
