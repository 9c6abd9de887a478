// Stand-in for the host's data source field: a column of a table.
package com.pb.spectrum.iosdk.datasource;

import java.io.Serializable;

public class Field implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
