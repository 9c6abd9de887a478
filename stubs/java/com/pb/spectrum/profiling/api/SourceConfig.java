// Stand-in for the profiling module's source: tables of one connection.
package com.pb.spectrum.profiling.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SourceConfig implements Serializable {

    private String connectionName;
    private List<Table> tables = new ArrayList<>();

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public List<Table> getTables() {
        return tables;
    }

    public void setTables(List<Table> tables) {
        this.tables = tables;
    }
}
