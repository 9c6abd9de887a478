// Stand-in for the host platform's query builder.
package com.pb.spectrum.api.persistence.query;

public class StatementBuilder extends BaseStatementBuilder {

    public Select select(Class<?> entityClass) {
        return new Select(entityClass);
    }
}
