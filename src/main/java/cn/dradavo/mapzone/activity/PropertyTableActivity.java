package cn.dradavo.mapzone.activity;

import com.calvira.dradavo.utils.MapzoneConfig;

/**
 * A layer's attribute table, listed from its table name and filter; the last one shown is kept so that back from the map reopens it.
 */
public class PropertyTableActivity extends DataListActivity {

    @Override
    public void saveData(String table, String filter) {
        MapzoneConfig sp = MapzoneConfig.getInstance();
        sp.putString("property_tableName", table);
        sp.putString("property_filter", filter);
    }
}
