// Stand-in for the host platform's persistence query: runs a Select against the in-memory store.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.Select;

import java.util.List;

public class Query<T> {

    private final EntityManager entityManager;
    private final Select select;

    Query(EntityManager entityManager, Select select) {
        this.entityManager = entityManager;
        this.select = select;
    }

    @SuppressWarnings("unchecked")
    public ResultSet<T> execute() {
        List<T> found = (List<T>) entityManager.select(select.getEntityClass(), select::matches);
        int max = select.getMaxResults();
        return new ResultSet<>(max >= 0 && found.size() > max ? found.subList(0, max) : found);
    }
}
