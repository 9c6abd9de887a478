// Stand-in for the profiling module's run history: the latest recorded run of a connection's
// tables, or null when none was submitted.
package com.pb.spectrum.profiling.api;

import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.eq;

import com.pb.spectrum.api.persistence.EntityManager;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class ProfileRunMetadataProvider {

    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public ProfileRunMetadata getProfileRunMetadata(String connectionName, String tableName) {
        return latestRun(profileId(connectionName, List.of(tableName)));
    }

    public ProfileRunMetadata getProfileRunMetadata(SourceConfig sourceConfig) {
        return latestRun(profileId(sourceConfig));
    }

    static String profileId(SourceConfig sourceConfig) {
        return profileId(sourceConfig.getConnectionName(), sourceConfig.getTables().stream().map(Table::getName).collect(Collectors.toList()));
    }

    private static String profileId(String connectionName, List<String> tableNames) {
        return connectionName + "/" + String.join(",", tableNames);
    }

    private ProfileRunMetadata latestRun(String profileId) {
        return entityManager.<ProfileRunMetadata>createQuery(entityManager.createStatementBuilder().select(ProfileRunMetadata.class)
                        .where(eq("profileConfigurationId", profileId)))
                .execute().asList().stream().max(Comparator.comparingLong(ProfileRunMetadata::getProfileRunId)).orElse(null);
    }
}
