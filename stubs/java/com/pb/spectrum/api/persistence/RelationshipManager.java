// Stand-in for the host platform's relationship service: named, directed relationships between
// nodes of the shared in-memory store, reached by entity, by class and key, or by label and key.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.graph.Direction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class RelationshipManager {

    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void relate(Object from, String name, Object to) {
        relate(EntityManager.label(from.getClass()), EntityManager.key(from), name,
                EntityManager.label(to.getClass()), EntityManager.key(to));
    }

    public void relate(Class<?> fromClass, String fromKey, String name, Class<?> toClass, String toKey,
                       RelationshipProperty... properties) {
        relate(EntityManager.label(fromClass), fromKey, name, EntityManager.label(toClass), toKey, properties);
    }

    public void relate(String fromLabel, String fromKeyName, String fromKey, String name, String toLabel, String toKeyName,
                       String toKey) {
        relate(fromLabel, fromKey, name, toLabel, toKey);
    }

    public void unrelate(Object from, String name, Object to) {
        entityManager.unrelate(EntityManager.label(from.getClass()), EntityManager.key(from), name,
                EntityManager.label(to.getClass()), EntityManager.key(to));
    }

    public void unrelate(Class<?> fromClass, String fromKey, String name, Class<?> toClass, String toKey) {
        entityManager.unrelate(EntityManager.label(fromClass), fromKey, name, EntityManager.label(toClass), toKey);
    }

    public void unrelate(Object from, String name, String toLabel, String toKeyName, String toKey) {
        entityManager.unrelate(EntityManager.label(from.getClass()), EntityManager.key(from), name, toLabel, toKey);
    }

    public <T> ResultSet<T> findRelated(Object from, String name, Class<T> toClass) {
        return findRelated(from.getClass(), EntityManager.key(from), name, toClass, Direction.OUTGOING);
    }

    public <T> ResultSet<T> findRelated(Class<?> fromClass, String fromKey, String name, Class<T> toClass) {
        return findRelated(fromClass, fromKey, name, toClass, Direction.OUTGOING);
    }

    /** The stored entities of otherClass at the other end of the node's relationships of that name. */
    public <T> ResultSet<T> findRelated(Class<?> nodeClass, String key, String name, Class<T> otherClass, Direction direction) {
        return new ResultSet<>(entityManager.related(EntityManager.label(nodeClass), key, name, EntityManager.label(otherClass),
                        direction != Direction.INCOMING).stream()
                .map(otherKey -> entityManager.find(otherClass, otherKey))
                .filter(Objects::nonNull)
                .collect(Collectors.toList()));
    }

    private void relate(String fromLabel, String fromKey, String name, String toLabel, String toKey, RelationshipProperty... properties) {
        List<Object> relationship = new ArrayList<>(Arrays.asList(fromLabel, fromKey, name, toLabel, toKey));
        relationship.add(Arrays.stream(properties).map(RelationshipProperty::nameAndValue).collect(Collectors.toList()));
        entityManager.relate(relationship);
    }
}
