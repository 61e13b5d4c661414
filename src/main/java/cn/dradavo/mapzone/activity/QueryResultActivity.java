package cn.dradavo.mapzone.activity;

import com.calvira.dradavo.utils.MapzoneConfig;

/**
 * The rows that a query returned, listed from its table name and filter; the last query is kept so that back from the map reopens it.
 */
public class QueryResultActivity extends DataListActivity {

    @Override
    public void saveData(String table, String filter) {
        MapzoneConfig sp = MapzoneConfig.getInstance();
        sp.putString("query_result_tableName", table);
        sp.putString("query_result_filter", filter);
    }
}
