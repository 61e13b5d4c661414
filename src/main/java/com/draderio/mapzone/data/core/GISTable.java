/*
 * Subclass of Table built from a TableBean whose GIS accessors return fixed values: -1 for the
 * coordinate system, empty strings for the names, and null for the envelope, geometry type, new
 * rows and renderer queries, so callers must handle null.
 */
package com.draderio.mapzone.data.core;

import com.draderio.mapzone.data.provider.TableBean;

public class GISTable extends Table {

    public GISTable(TableBean tableEntity) {
        super(tableEntity);
    }

    public int getCoordinateSystem() {
        return -1;
    }

    public String getName() {
        return "";
    }

    public String getAliasName() {
        return "";
    }

    public GISBox GetEnvelope() {
        return null;
    }

    public GeometryType getGeometryType() {
        return null;
    }

    public GISDataRow createDataRow() {
        return null;
    }

    RecordSet rendererQuery(QueryFilter queryFilter, ICancel pLoadCancel) {
        return null;
    }

}
