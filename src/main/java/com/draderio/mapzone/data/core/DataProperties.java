/*
 * Holds project-level settings read from the "工程配置" object inside a larger settings JSON: the
 * queryable tables, the region relation and the name of the table that can produce incremental
 * tables. load fills all three. saveProperties writes back only the queryable table list, merging
 * it into the existing file so other keys there stay intact. Table names are resolved to Table
 * objects through the DataManager singleton, so that manager must already know the project's
 * tables before load or addQueryableTable(String) runs. Names it cannot resolve are silently
 * dropped.
 */
package com.draderio.mapzone.data.core;

import android.util.Log;

import com.draderio.mapzone.data.bean.RegionLayerBean;
import com.draderio.mapzone.data.bean.RegionRelation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理工程属性配置信息<br>
 * 可读取<br>
 *     1、读取可查询表<br>
 *     2、读取政区关系配置<br>
 * 可保存到文件<br>
 *     1、保存可查询表<br>
 */

public class DataProperties {
    public static final String JOSNOBJECT_PROPERTIES_KEY = "工程配置";
    public static final String JOSNARRAY_QUERYABLETABLES_KEY = "可查询表";
    public static final String DEFAULT_QUERYABLETABLES_VALUE = "*";
    public static final String CHILDTABLE = "子表配置";
    public static final String SHOW_CHILDTABLE = "是否显示子表";
    public static final String SHOW_CHILDTABLELISTE = "子表列表";

    private final String TAG = "DataProperties";
    private List<Table> queryableTables;

    private RegionRelation regionRelation;
    private String upDateTable;

    public static final String REGION_RELATION_KEY = "政区关系";
    public static final String REGION_RELATION_DOMAIN_NAME_KEY = "政区字典域";
    public static final String REGION_RELATION_TOP_LEVEL_KEY = "政区顶级级别";
    public static final String REGION_RELATION_BOTTOM_LEVEL_KEY = "政区低级级别";
    public static final String REGION_RELATION_LAYERS_KEY = "政区图层";
    public static final String REGION_RELATION_LAYER_NAME_KEY = "图层名";
    public static final String REGION_RELATION_LAYER_LEVEL_KEY = "图层级别";
    public static final String REGION_RELATION_LAYER_FIELD_NAME_KEY = "政区字段";
    public static final String UPDATE_TABLE_KEY = "可生成增量表";


    public static final String TABLE_TOOLS = "工具箱配置";

    public DataProperties() {
        super();
        init();
    }

    /**
     * Same as the no-arg constructor followed by load; a null or incomplete advanceJson still
     * yields default queryable tables and an empty RegionRelation.
     */
    public DataProperties(JSONObject advanceJson) {
        super();
        init();
        load(advanceJson);
    }

    private void init() {
        queryableTables = new ArrayList<Table>();
    }

    /**
     * Rebuilds state in a fixed order: tables, then region relation, then the update table.
     * getString throws when "可生成增量表" is absent. The catch then leaves upDateTable at its previous
     * value, after tables and region relation were already replaced.
     */
    public void load(JSONObject advanceJson) {
        try {
            JSONObject propertiesJson = null;
            // A null advanceJson or a missing "工程配置" key leaves propertiesJson null, which every
            // loader below treats as "use defaults".
            if (null != advanceJson && advanceJson.has(JOSNOBJECT_PROPERTIES_KEY)) {
                propertiesJson = advanceJson.getJSONObject(JOSNOBJECT_PROPERTIES_KEY);
            }
            loadQueryableTables(propertiesJson);

            regionRelation = parseRegionRelation(propertiesJson);
            if(propertiesJson==null){
                upDateTable = null;
            }else {
                upDateTable = propertiesJson.getString(UPDATE_TABLE_KEY);
            }


        } catch (JSONException e) {
            Log.e(TAG, "加载工程配置失败:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 解析政区关系
     * @param propertiesJson 工程配置JSONObject
     */
    private RegionRelation parseRegionRelation(JSONObject propertiesJson) throws JSONException {
        RegionRelation regionRelation;
        if(propertiesJson == null)
            regionRelation = new RegionRelation();
        else {
            // opt returns null for a missing key, and any non-object value also falls to the empty
            // RegionRelation branch.
            Object regionRelationObj = propertiesJson.opt(REGION_RELATION_KEY);
            if(regionRelationObj!=null && regionRelationObj instanceof JSONObject){
                String domainName = "";
                int topLevel = -1;
                int bottomLevel = -1;
                JSONObject relationObj = (JSONObject) regionRelationObj;
                // The initial values act as defaults, so an object without "政区顶级级别" gives topLevel
                // -1 and one without "政区字典域" gives an empty domain name.
                domainName = relationObj.optString(REGION_RELATION_DOMAIN_NAME_KEY,domainName);
                topLevel = relationObj.optInt(REGION_RELATION_TOP_LEVEL_KEY,topLevel);
                bottomLevel = relationObj.optInt(REGION_RELATION_BOTTOM_LEVEL_KEY,bottomLevel);

                List<RegionLayerBean> regionLayerBeans = getRelationLayers(relationObj);

                regionRelation = new RegionRelation(domainName,topLevel,bottomLevel,regionLayerBeans);
            }else
                regionRelation = new RegionRelation();
        }
        return regionRelation;
    }

    /**
     * Missing or non-array "政区图层" yields an empty list. An array element that is not an object
     * makes getJSONObject throw, which aborts the whole load through its catch.
     */
    private List<RegionLayerBean> getRelationLayers(JSONObject relationObj) throws JSONException {
        List<RegionLayerBean> regionLayerBeans = new ArrayList<>();
        Object object = relationObj.opt(REGION_RELATION_LAYERS_KEY);
        if(object instanceof JSONArray){
            JSONArray array = (JSONArray) object;
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                // Each absent layer field defaults independently: name and field to "", level to
                // -1.
                String layerName = obj.optString(REGION_RELATION_LAYER_NAME_KEY,"");
                int layerLevel = obj.optInt(REGION_RELATION_LAYER_LEVEL_KEY,-1);
                String layerFieldName = obj.optString(REGION_RELATION_LAYER_FIELD_NAME_KEY,"");
                regionLayerBeans.add(new RegionLayerBean(layerName,layerLevel,layerFieldName));
            }
        }
        return regionLayerBeans;
    }

    private void loadQueryableTables(JSONObject propertiesJson) throws JSONException {
        // Clearing first keeps a repeated load from accumulating tables from earlier
        // configurations.
        this.queryableTables.clear();
        if (propertiesJson == null) {
            addDefaultQueryableTables();
        } else {
            Object queryableTableObj = propertiesJson.opt(JOSNARRAY_QUERYABLETABLES_KEY);
            // A missing key or a value that is not an array, such as the string "*", is treated as
            // "all default tables".
            if (null == queryableTableObj || !(queryableTableObj instanceof JSONArray)) {
                addDefaultQueryableTables();
            } else {
                JSONArray queryableTableArray = (JSONArray) queryableTableObj;
                if (queryableTableArray != null) {
                    int queryableTableCounts = queryableTableArray.length();
                    for (int i = 0; i < queryableTableCounts; i++) {
                        // Goes through addQueryableTable(String), so unknown names and
                        // case-insensitive duplicates are skipped rather than failing the load.
                        addQueryableTable(queryableTableArray.getString(i));
                    }
                }
            }
        }
    }

    private void addDefaultQueryableTables() {
        this.queryableTables.addAll(DataManager.getInstance().getQueryTables(true));
    }

    /**
     * Returns 0 on success, 1 when the file content or JSON building fails, and 2 on file I/O
     * failure. Region relation and update table are not written, so whatever the file already
     * holds for them is kept.
     */
    public int saveProperties(String advanceSettingFilePath) {
        int ret = 0;
        File advanceSettingFile = new File(advanceSettingFilePath);
        try {
            JSONObject[] prepareResult = prepareSave(advanceSettingFile);
            JSONObject advanceJson = prepareResult[0];
            JSONObject propertiesJson = prepareResult[1];

            // 设置可查询表到属性Json
            JSONArray queryableTableArray = queryableTablesToJSONArray();
            propertiesJson.put(DataProperties.JOSNARRAY_QUERYABLETABLES_KEY, queryableTableArray);

            // 标记属性格式版本号Version11
            advanceJson.put("version", 11);
            // 写入文件
            StructProperties.writeFile(advanceSettingFile, advanceJson);
        } catch (JSONException e) {
            ret = 1;
            Log.e(TAG, "保存工程配置失败:" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            ret = 2;
            Log.e(TAG, "保存工程配置失败:" + e.getMessage());
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns {top-level object, "工程配置" object}. In every branch the second is attached to the
     * first, so keys put into it later appear in the written file. An existing file whose content
     * is not valid JSON makes the JSONObject constructor throw, which saveProperties reports as 1.
     */
    private JSONObject[] prepareSave(File advanceSettingFile) throws IOException, JSONException {
        JSONObject advanceJson;
        JSONObject propertiesJson;
        if (!advanceSettingFile.exists()) {
            advanceSettingFile.createNewFile();
            advanceJson = new JSONObject();
            propertiesJson = new JSONObject();
            advanceJson.put(DataProperties.JOSNOBJECT_PROPERTIES_KEY, propertiesJson);
        } else {
            String jsonContent = StructProperties.readFile(advanceSettingFile);
            advanceJson = new JSONObject(jsonContent);
            if (advanceJson != null && advanceJson.has(DataProperties.JOSNOBJECT_PROPERTIES_KEY)) {
                propertiesJson = advanceJson.getJSONObject(DataProperties.JOSNOBJECT_PROPERTIES_KEY);
            } else {
                propertiesJson = new JSONObject();
                advanceJson.put(DataProperties.JOSNOBJECT_PROPERTIES_KEY, propertiesJson);
            }
        }
        return new JSONObject[]{advanceJson, propertiesJson};
    }

    /**
     * Only names are stored; on the next load each name is resolved again through DataManager.
     */
    private JSONArray queryableTablesToJSONArray() {
        JSONArray queryableTableArray = new JSONArray();
        for (Table table : queryableTables) {
            queryableTableArray.put(table.getTableName());
        }
        return queryableTableArray;
    }

    /**
     * Returns false both for a name DataManager does not know and for one already present in any
     * letter case.
     */
    public boolean addQueryableTable(String tableName) {
        Table table = DataManager.getInstance().getTable(tableName);
        if (table != null && !isQueryableTable(tableName)) {
            queryableTables.add(table);
            return true;
        }
        return false;
    }

    /**
     * Unlike the String overload, this adds without existence or duplicate checks, so the same
     * table can appear twice and be saved twice.
     */
    public void addQueryableTable(Table table) {
        queryableTables.add(table);
    }

    /**
     * Removes only the first case-insensitive match. The break is required because continuing a
     * for-each after removing from the ArrayList would throw ConcurrentModificationException.
     */
    public void removeQueryableTable(String tableName) {
        for (Table table : queryableTables) {
            if (tableName.equalsIgnoreCase(table.getTableName())) {
                queryableTables.remove(table);
                break;
            }
        }
    }

    /**
     * Returns the internal list itself, so caller changes directly alter what saveProperties
     * writes.
     */
    public List<Table> getQueryableTables() {
        return queryableTables;
    }

    public boolean isQueryableTable(String tableName) {
        if (queryableTables.isEmpty()) {
            return false;
        }
        boolean isQueryableTable = false;
        for (Table queryableTable : queryableTables) {
            // Case-insensitive, so "Roads" matches a table named "ROADS".
            if (tableName.equalsIgnoreCase(queryableTable.getTableName())) {
                isQueryableTable = true;
                break;
            }
        }
        return isQueryableTable;
    }

    public boolean isQueryableTable(Table table) {
        return isQueryableTable(table.getTableName());
    }

    public RegionRelation getRegionRelation() {
        return regionRelation;
    }

    public void setRegionRelation(RegionRelation regionRelation) {
        this.regionRelation = regionRelation;
    }
    /**
     * Null when load saw no "工程配置" object.
     */
    public String getUpDateTable() {
        return upDateTable;
    }


}
