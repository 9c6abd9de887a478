// Stand-in for the host platform's select statement: the entities of one class that meet a clause.
package com.pb.spectrum.api.persistence.query;

public class Select {

    private final Class<?> entityClass;
    private Clause where;
    private int maxResults = -1;

    Select(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    public Select where(Clause where) {
        this.where = where;
        return this;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public boolean matches(Object entity) {
        return where == null || where.matches(entity);
    }
}
