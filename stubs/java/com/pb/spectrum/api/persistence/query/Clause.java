// Stand-in for the host platform's query condition: a test of an entity's properties.
package com.pb.spectrum.api.persistence.query;

import java.util.function.Predicate;

public class Clause {

    private final Predicate<Object> test;

    Clause(Predicate<Object> test) {
        this.test = test;
    }

    boolean matches(Object entity) {
        return test.test(entity);
    }
}
