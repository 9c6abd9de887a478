// Stand-in for the host platform's relationship property: a name and value stored on a relationship.
package com.pb.spectrum.api.persistence;

import java.util.List;

public class RelationshipProperty {

    private final List<Object> nameAndValue;

    private RelationshipProperty(String name, Object value) {
        this.nameAndValue = List.of(name, value);
    }

    public static RelationshipProperty eq(String name, Object value) {
        return new RelationshipProperty(name, value);
    }

    List<Object> nameAndValue() {
        return nameAndValue;
    }
}
