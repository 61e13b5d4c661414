/*
 * Extends SQLiteDataProvider with the GIS provider interface, but every GIS method here returns a
 * fixed value: false, 0 or null.
 */
package com.draderio.mapzone.data.provider;

import android.content.Context;

import com.draderio.mapzone.data.core.GISTable;

public class SQLiteGISProvider extends SQLiteDataProvider implements IGISDataProvider {
  /**
   * Always uses the context constructor, so the helper type follows DataManager's engine type.
   */
  public SQLiteGISProvider(Context context, String source) {
    super(context, source);
  }

  @Override
  public boolean create(String fileName) {
    return false;
  }

  @Override
  public boolean open(String fileName) {
    return false;
  }

  @Override
  public int getGISTableCount() {
    return 0;
  }

  @Override
  public GISTable getGISTable(int index) {
    return null;
  }

  @Override
  public GISTable getGISTable(String tableName) {
    return null;
  }

  @Override
  public GISTable createGISTable() {
    return null;
  }
}
