/*
 * Contract for editing a feature class: insert, update and delete of rows, plus storage of
 * geometry keyed by the String guid that insertGeometry returns.
 */
package com.draderio.mapzone.data.core;

public interface IBaseFeatureClass {

    String insertDataRow(DataRow dataRow);

    boolean updateDataRow(DataRow dataRow);

    boolean deleteDataRow(DataRow dataRow);

    String insertGeometry(Object geometry);

    boolean updateGeometry(String guid,Object geometry);

    Object getGeometry(String guid);

    boolean deleteGeometry(String guid);

}
