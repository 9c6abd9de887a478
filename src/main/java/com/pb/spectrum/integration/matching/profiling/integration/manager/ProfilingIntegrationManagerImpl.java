/*
 * Keeps per-column semantic types for a prepared source entity. updateSemanticDetail turns a
 * finished profiling run's analysis into a SemanticDetail that maps each table and column to its
 * top-scoring type, and persists it. getSemanticTypeDetails reads that detail back, waiting while
 * the status is InProgress, and adds the match algorithms SemanticTypeHandler gives for each type.
 * The getProfilingStatus overloads copy profiling run metadata into a ProfilingStatus.
 */
package com.pb.spectrum.integration.matching.profiling.integration.manager;

import com.pb.spectrum.integration.matching.common.PrepareSourceEntity;
import com.pb.spectrum.integration.matching.common.SemanticDetail;
import com.pb.spectrum.integration.matching.config.manager.PrepareSourceEntityManager;
import com.pb.spectrum.integration.matching.profiling.integration.model.ColumnSemanticDetails;
import com.pb.spectrum.integration.matching.profiling.integration.model.ProfilingStatus;
import com.pb.spectrum.integration.matching.profiling.integration.semantictype.SemanticTypeHandler;
import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.profiling.api.ProfileRunMetadata;
import com.pb.spectrum.profiling.api.ProfileRunMetadataProvider;
import com.pb.spectrum.profiling.api.ProfilingTaskType;
import com.pb.spectrum.profiling.api.SourceConfig;
import com.pb.spectrum.profiling.api.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ProfilingIntegrationManagerImpl implements ProfilingIntegrationManager {

    private ProfileRunMetadataProvider profileRunMetadataProvider;
    private PrepareSourceEntityManager prepareSourceEntityManager;

    public void setProfileRunMetadataProvider(ProfileRunMetadataProvider profileRunMetadataProvider) {
        this.profileRunMetadataProvider = profileRunMetadataProvider;
    }

    public void setPrepareSourceEntityManager(PrepareSourceEntityManager prepareSourceEntityManager) {
        this.prepareSourceEntityManager = prepareSourceEntityManager;
    }

    /**
     * Picks the stored detail by status, ignoring case: Completed returns it as stored, InProgress
     * waits through pollProfilingData, and any other status sets every column to NONE. Each branch
     * then goes through getSemanticDetails with the source's tables.
     */
    @Override
    public Map<String, Map<String, ColumnSemanticDetails>> getSemanticTypeDetails(String sourceId) {
        Map<String, Map<String, String>> detail;
        PrepareSourceEntity prepareSourceEntity = prepareSourceEntityManager.get(sourceId);
        SemanticDetail semanticDetail = prepareSourceEntity.getSemanticDetail();
        if (semanticDetail.getStatus().equalsIgnoreCase("Completed")) {
            detail = semanticDetail.getDetail();
        } else if (semanticDetail.getStatus().equalsIgnoreCase("InProgress")) {
            detail = pollProfilingData(sourceId);
        } else {
            detail = loadDefaultSemanticType(prepareSourceEntity.getConfig().getTables());
        }
        return getSemanticDetails(detail, prepareSourceEntity.getConfig().getTables());
    }

    /**
     * Flattens the per-table result into a map from column name to semantic type, dropping the
     * table level. When two tables share a column name, the merge function keeps whichever entry
     * the stream meets last, and HashMap order is not defined.
     */
    @Override
    public Map<String, String> getSemanticType(String sourceId) {
        Map<String, Map<String, ColumnSemanticDetails>> semanticTypeDetails = getSemanticTypeDetails(sourceId);
        return semanticTypeDetails.entrySet().stream()
                .flatMap(entry -> entry.getValue().entrySet().stream())
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        semanticEntry -> semanticEntry.getValue().getSemanticType(),
                        (a, b) -> b));
    }

    /**
     * Returns an empty ProfilingStatus, never null, when the provider has no run metadata. This
     * overload fills the table name from the argument, while the SourceConfig overload fills the
     * data source from the metadata instead.
     */
    @Override
    public ProfilingStatus getProfilingStatus(String connectionName, String tableName) {
        ProfileRunMetadata profileRunMetadata = profileRunMetadataProvider.getProfileRunMetadata(connectionName, tableName);
        ProfilingStatus profilingStatus = new ProfilingStatus();
        if (profileRunMetadata != null) {
            profilingStatus.setProfileId(profileRunMetadata.getProfileConfigurationId());
            profilingStatus.setProfileRunId(profileRunMetadata.getProfileRunId());
            profilingStatus.setStatus(profileRunMetadata.getProfileRunStatus());
            profilingStatus.setTableName(tableName);
        }
        return profilingStatus;
    }

    @Override
    public ProfilingStatus getProfilingStatus(SourceConfig sourceConfig) {
        ProfileRunMetadata profileRunMetadata = profileRunMetadataProvider.getProfileRunMetadata(sourceConfig);
        ProfilingStatus profilingStatus = new ProfilingStatus();
        if (profileRunMetadata != null) {
            profilingStatus.setProfileId(profileRunMetadata.getProfileConfigurationId());
            profilingStatus.setProfileRunId(profileRunMetadata.getProfileRunId());
            profilingStatus.setStatus(profileRunMetadata.getProfileRunStatus());
            profilingStatus.setDataSource(profileRunMetadata.getDataSource());
        }
        return profilingStatus;
    }

    /**
     * Called from ProfilingInsightsEventListener for a registered run. It replaces the entity's
     * whole semantic detail with a Completed or Failed one and persists it, which ends the
     * InProgress polling in pollProfilingData.
     */
    @Override
    public void updateSemanticDetail(String sourceId, String status, Map<String, Map<String, Map<String, Map<String, Float>>>> dataAnalysis) {
        PrepareSourceEntity prepareSourceEntity = prepareSourceEntityManager.get(sourceId);
        List<Table> tables = prepareSourceEntity.getConfig().getTables();
        SemanticDetail semanticDetail = prepareSemanticDetails(dataAnalysis, tables, status);
        prepareSourceEntity.setSemanticDetail(semanticDetail);
        prepareSourceEntityManager.persist(prepareSourceEntity);
    }

    /**
     * Builds a map from table to column to ColumnSemanticDetails, adding the match algorithms
     * SemanticTypeHandler lists for each type. Only tables in the source config are visited, and
     * each of them needs an entry in semanticTypes, since the inner loop reads that entry
     * directly.
     */
    private Map<String, Map<String, ColumnSemanticDetails>> getSemanticDetails(Map<String, Map<String, String>> semanticTypes, List<Table> tables){
        Map<String, Map<String, ColumnSemanticDetails>> semanticTypeDetails = new HashMap<>();
        for(Table table : tables) {
            String tableName = table.getName();
            Map<String, ColumnSemanticDetails> columnInfo = new HashMap<>();
            for (Map.Entry<String, String> semanticType : semanticTypes.get(tableName).entrySet()) {
                List<String> matchAlgorithmsFromSemanticType = SemanticTypeHandler.getMatchAlgorithmsFromSemanticType(semanticType.getValue());
                columnInfo.put(semanticType.getKey(), new ColumnSemanticDetails(semanticType.getValue(), matchAlgorithmsFromSemanticType));
            }
            semanticTypeDetails.put(tableName, columnInfo);
        }
        return semanticTypeDetails;
    }

    // Re-reads the semantic detail up to ten times, two seconds apart, while profiling is still in progress.
    private Map<String, Map<String, String>> pollProfilingData(String sourceId) {
        PrepareSourceEntity prepareSourceEntity = prepareSourceEntityManager.get(sourceId);
        SemanticDetail semanticDetail = prepareSourceEntity.getSemanticDetail();
        // A run that never leaves InProgress holds the caller for about twenty seconds of sleeps
        // before the stored detail is used as it is.
        short waitCount = 10;
        while (waitCount > 0) {
            if (semanticDetail.getStatus().equalsIgnoreCase("InProgress")) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupt ends the polling and is kept on the thread for the caller.
                    Thread.currentThread().interrupt();
                    break;
                }
                waitCount--;
                semanticDetail = prepareSourceEntityManager.get(sourceId).getSemanticDetail();
            } else {
                break;
            }
        }
        // An empty detail map falls back to NONE for every column of the tables read at the start.
        // A non-empty detail is returned even when the status is still InProgress.
        return semanticDetail.getDetail().size() == 0 ? loadDefaultSemanticType(prepareSourceEntity.getConfig().getTables()) : semanticDetail.getDetail();
    }

    /**
     * Maps each table name to its column names, all set to NONE; a table CUST with columns ID and
     * NAME gives {CUST={ID=NONE, NAME=NONE}}. The merge functions keep the later value on a
     * repeated table or column name instead of throwing.
     */
    private Map<String, Map<String, String>> loadDefaultSemanticType(List<Table> tables) {
        return tables.stream().collect(Collectors.toMap(Table::getName,
                table -> table.getColumns().stream().collect(Collectors.toMap(Field::getName, field -> "NONE",
                        (columnName, semanticType) -> semanticType)), (tableName, columnsSemanticType) -> columnsSemanticType));
    }

    /**
     * Status Success, ignoring case, gives Completed with the detected types; any other status
     * gives Failed with every column set to NONE.
     */
    private SemanticDetail prepareSemanticDetails(Map<String, Map<String, Map<String, Map<String, Float>>>> profilingInsight, List<Table> tables, String status) {

        Map<String, Map<String, String>> detail = new HashMap<>();
        String prepareProfileStatus = "Failed";
        if (status.equalsIgnoreCase("Success")) {
            prepareProfileStatus = "Completed";
            for (Table table : tables) {
                String tableName = table.getName();
                Map<String, String> semanticTypes = new HashMap<>();
                for (Field field : table.getColumns()) {
                    // Seeding with NONE keeps columns that the analysis skipped; columns the
                    // analysis reports but the table lacks are still added by the loop below.
                    semanticTypes.put(field.getName(), "NONE");
                }
                Map<String, Map<String, Map<String, Float>>> semanticInfo = profilingInsight.get(tableName);
                Map<String, Map<String, Float>> columnWiseSemanticInfo = semanticInfo.get(ProfilingTaskType.SemanticAnalysis.name());
                for (Map.Entry<String, Map<String, Float>> columnWiseDetectedTypes : columnWiseSemanticInfo.entrySet()) {
                    String detectedSemanticType = detectedSemanticType(columnWiseDetectedTypes.getValue());
                    semanticTypes.put(columnWiseDetectedTypes.getKey(), detectedSemanticType);
                }
                detail.put(tableName, semanticTypes);
            }
        } else {
            detail = loadDefaultSemanticType(tables);
        }
        return new SemanticDetail(prepareProfileStatus, detail);
    }

    /**
     * Returns the key with the highest score, or NONE for an empty map. Float.MIN_VALUE is the
     * smallest positive float, so a key must score above zero to win: {NAME=0.8, CITY=0.3} gives
     * NAME, but {NAME=0.0} gives NONE.
     */
    private String detectedSemanticType(Map<String, Float> inputMap) {
        Float highestValue = Float.MIN_VALUE;
        String keyWithHighestValue = "NONE";
        for (String key : inputMap.keySet()) {
            Float value;
            Object valueObject = inputMap.get(key);
            // The value is read as Object, so a Double held in the map despite the declared Float
            // type is narrowed instead of failing the Float cast.
            if (valueObject instanceof Double) {
                value = ((Double) valueObject).floatValue();
            } else {
                value = (Float) valueObject;
            }
            // The strict comparison keeps the first of equal top scores in the map's iteration
            // order.
            if (value > highestValue) {
                highestValue = value;
                keyWithHighestValue = key;
            }
        }
        return keyWithHighestValue;
    }
}
