// Stand-in for the host platform's persistence result: the entities a query or lookup found.
package com.pb.spectrum.api.persistence;

import java.util.List;

public class ResultSet<T> {

    private final List<T> entities;

    ResultSet(List<T> entities) {
        this.entities = entities;
    }

    public List<T> asList() {
        return entities;
    }

    public T getOne() {
        return entities.isEmpty() ? null : entities.get(0);
    }
}
