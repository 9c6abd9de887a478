// Stand-in for the host platform's query conditions; properties are read through the bean getters.
package com.pb.spectrum.api.persistence.query;

import static com.pb.spectrum.api.persistence.EntityManager.property;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

public class BaseStatementBuilder {

    public static Clause and(Clause... clauses) {
        return new Clause(entity -> Arrays.stream(clauses).allMatch(clause -> clause.matches(entity)));
    }

    public static Clause eq(String property, Object value) {
        return new Clause(entity -> Objects.equals(property(entity, property), value));
    }

    /** A pattern in which % stands for any run of characters and _ for any one character. */
    public static Clause like(String property, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return new Clause(entity -> {
            Object value = property(entity, property);
            return value != null && value.toString().matches(regex.toString());
        });
    }
}
