// Stand-in for the host platform's persistence service: an in-memory graph of entities and their
// relationships, shared by every stand-in. It hands out copies, as a database does.
package com.pb.spectrum.api.persistence;

import com.g1.component.datasight.BestOfBreed.rulesRepository.BestOfBreedEntity;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;
import com.pb.spectrum.profiling.api.ProfileRunMetadata;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.util.SerializationUtils;

public class EntityManager {

    /** Label and key property of the host's own node kinds; any other class is its simple name keyed by id. */
    private static final Map<Class<?>, String[]> NODE_KINDS = Map.of(
            MatchRuleEntity.class, new String[]{"cdq_amm_match_rules", "name"},
            BestOfBreedEntity.class, new String[]{"cdq_BestOfBreedEntity", "name"},
            EntityDefinition.class, new String[]{"platform_GlossaryEntityDefinition", "entityKey"},
            SmartDQProjectEntity.class, new String[]{"SmartDQProjectEntity", "projectID"},
            ProfileRunMetadata.class, new String[]{"ProfileRunMetadata", "profileRunId"});

    private final Map<String, Map<String, Object>> nodes = new LinkedHashMap<>();
    private final Set<List<Object>> relationships = new LinkedHashSet<>();

    public synchronized void registerEntity(Class<?> entityClass) {
        nodes(label(entityClass));
    }

    /** Inserts or replaces the entity under its key, giving it a fresh key when it has none. */
    public synchronized Object persist(Object entity) {
        if (key(entity) == null) {
            setProperty(entity, kind(entity.getClass())[1], UUID.randomUUID().toString());
        }
        nodes(label(entity.getClass())).put(key(entity), copy(entity));
        return entity;
    }

    public synchronized <T> T find(Class<T> entityClass, String key) {
        return entityClass.cast(copy(nodes(label(entityClass)).get(key)));
    }

    /** Removes the entity and every relationship it takes part in. */
    public synchronized void remove(Class<?> entityClass, String key) {
        String label = label(entityClass);
        nodes(label).remove(key);
        relationships.removeIf(r -> label.equals(r.get(0)) && key.equals(r.get(1))
                || label.equals(r.get(3)) && key.equals(r.get(4)));
    }

    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder();
    }

    public <T> Query<T> createQuery(Select select) {
        return new Query<>(this, select);
    }

    synchronized <T> List<T> select(Class<T> entityClass, Predicate<Object> filter) {
        return nodes(label(entityClass)).values().stream().filter(filter)
                .map(entity -> entityClass.cast(copy(entity))).collect(Collectors.toList());
    }

    /** A relationship is [fromLabel, fromKey, name, toLabel, toKey, properties]; the same one is kept once. */
    synchronized void relate(List<Object> relationship) {
        relationships.add(relationship);
    }

    synchronized void unrelate(String fromLabel, String fromKey, String name, String toLabel, String toKey) {
        relationships.removeIf(r -> r.subList(0, 5).equals(List.of(fromLabel, fromKey, name, toLabel, toKey)));
    }

    /** Keys of the nodes of otherLabel tied to the node by the named relationship, seen from its start or its end. */
    synchronized List<String> related(String label, String key, String name, String otherLabel, boolean outgoing) {
        int self = outgoing ? 0 : 3;
        int other = outgoing ? 3 : 0;
        List<String> keys = new ArrayList<>();
        for (List<Object> r : relationships) {
            if (r.get(self).equals(label) && r.get(self + 1).equals(key) && r.get(2).equals(name) && r.get(other).equals(otherLabel)) {
                keys.add((String) r.get(other + 1));
            }
        }
        return keys;
    }

    public static String label(Class<?> entityClass) {
        return kind(entityClass)[0];
    }

    public static String key(Object entity) {
        Object key = property(entity, kind(entity.getClass())[1]);
        return key == null ? null : String.valueOf(key);
    }

    /** Reads a property through its bean getter. */
    public static Object property(Object entity, String property) {
        String name = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : entity.getClass().getMethods()) {
            if (method.getParameterCount() == 0 && (method.getName().equals("get" + name) || method.getName().equals("is" + name))) {
                try {
                    return method.invoke(entity);
                } catch (ReflectiveOperationException e) {
                    throw new PersistenceException(e.toString());
                }
            }
        }
        throw new PersistenceException("No property " + property + " on " + entity.getClass().getSimpleName());
    }

    private static void setProperty(Object entity, String property, String value) {
        try {
            entity.getClass().getMethod("set" + Character.toUpperCase(property.charAt(0)) + property.substring(1), String.class)
                    .invoke(entity, value);
        } catch (ReflectiveOperationException e) {
            throw new PersistenceException("Cannot assign a key to " + entity.getClass().getSimpleName());
        }
    }

    private static String[] kind(Class<?> entityClass) {
        return NODE_KINDS.getOrDefault(entityClass, new String[]{entityClass.getSimpleName(), "id"});
    }

    private Map<String, Object> nodes(String label) {
        return nodes.computeIfAbsent(label, l -> new LinkedHashMap<>());
    }

    private static Object copy(Object entity) {
        return entity == null ? null : SerializationUtils.deserialize(SerializationUtils.serialize(entity));
    }
}
