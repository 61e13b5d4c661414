/*
 * Upgrades a project's structure-config JSON to the version in StructProperties.version, or builds
 * a fresh config from a table map when there is no usable input. upgradeJsonVersion reads the
 * stored version and either returns the text as is, flags a newer version, or hands the parsed
 * object to upgradeVersion, which walks every layer entry and then the project-config object. Each
 * walk is a switch that starts at the step after the old version and falls through all later
 * steps, mutating the objects in place. The default config reuses the same walks starting from
 * version 0, so every step fills its defaults.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the shared instance; every method works on the JSONObjects passed in and
 * changes them in place.
 */
public class UpgradeStructVersion {

    private static UpgradeStructVersion upgradeStructVersion;

    /**
     * Creates the instance lazily on the first call and returns that same object on later calls.
     */
    public static UpgradeStructVersion getInstance() {
        if (upgradeStructVersion == null) {
            upgradeStructVersion = new UpgradeStructVersion();
        }
        return upgradeStructVersion;
    }

    private UpgradeStructVersion() {

    }

    /**
     * 数据表结构json升级
     * @param json
     * @param mapTables
     * @return
     */
    public String upgradeJsonVersion(String json, Map<String, Table> mapTables) {
        String newJson;
        // A null or empty table map, or an empty json, discards the input and builds a fresh
        // default config, so even a non-empty json is replaced when the map is empty.
        if (mapTables == null || mapTables.size() == 0 || TextUtils.isEmpty(json)) {
            newJson = createDefaultConfig(mapTables);
        } else {
            try {
                JSONObject oJsonStructureFile = new JSONObject(json);
                //当前版本为11：旧版本逐级向上升级，更高版本返回 "-1_版本号"
                int nVersion = oJsonStructureFile.optInt("version", 0);
                // A missing version key reads as 0, so an unversioned file goes through every
                // upgrade step, while a file at the current version is returned unchanged.
                if (nVersion==StructProperties.version) {
                    newJson = json;
                } else if (nVersion > StructProperties.version) {
                    // A newer file is left untouched and the result is not JSON but "-1_" plus the
                    // stored number, for example "-1_12" for a stored version 12.
                    newJson = "-1_" + nVersion;
                } else if (nVersion < StructProperties.version) {
                    newJson = upgradeVersion(oJsonStructureFile, mapTables);
                } else {
                    newJson = json;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparseable text is returned exactly as given, so by the result alone a parse
                // failure looks the same as an up-to-date file.
                newJson = json;
            }
        }
        return newJson;
    }

    /**
     * 创建默认的工程配置文件
     * @param mapTables
     * @return
     */
    private String createDefaultConfig(Map<String, Table> mapTables) {
        // Version 0 makes both switch walks start at their first case, so every layer step and
        // every project step fills its defaults.
        int version = 0;
        JSONObject oJsonStructureFile = new JSONObject();
        try {
            // The current version is written here even though the defaults below are reached by
            // stepping up from 0.
            oJsonStructureFile.put("version", StructProperties.version);
            createLayerJson(mapTables,oJsonStructureFile,version);
            createProjectJson(oJsonStructureFile,version);
        } catch (JSONException e) {
            // On a JSONException the object keeps whatever was added before the failure, and that
            // partial object is still returned as text.
            e.printStackTrace();
        }
        return oJsonStructureFile.toString();
    }

    /**
     * 创建工程配置json
     * @param oJsonStructureFile
     * @param version
     * @throws JSONException
     */
    private void createProjectJson(JSONObject oJsonStructureFile,int version) throws JSONException {
        JSONObject projectJson;
        // An existing project-config object is reused, so fields already in it keep their values;
        // getJSONObject throws if the key holds something other than an object.
        if (oJsonStructureFile.has("\u5de5\u7a0b\u914d\u7f6e")) {
            projectJson =  oJsonStructureFile.getJSONObject("\u5de5\u7a0b\u914d\u7f6e");
        } else {
            projectJson = new JSONObject();
        }
        updateProjectConfigVersion(projectJson, version);
        // Putting it back attaches a newly created object; for a reused one this only stores the
        // same object again.
        oJsonStructureFile.put("\u5de5\u7a0b\u914d\u7f6e", projectJson);
    }

    /**
     * 创建图层配置json
     * @param mapTables
     * @param oJsonStructureFile
     * @param version
     * @throws JSONException
     */
    private void createLayerJson(Map<String, Table> mapTables,JSONObject oJsonStructureFile,int version) throws JSONException {
        JSONArray oJsonArrayTab = new JSONArray();
        // A null map yields an empty layer array rather than an error; each map value must be
        // non-null, since its getters are called directly.
        if (mapTables != null) {
            Set<String> setKeys = mapTables.keySet();
            Iterator<String> oIterator = setKeys.iterator();
            while (oIterator.hasNext()) {
                String strKey = oIterator.next();
                Table table = mapTables.get(strKey);
                JSONObject oJsonTab = new JSONObject();
                oJsonTab.put("\u8868\u540d\u79f0", table.getTableName());
                oJsonTab.put("\u8868\u522b\u540d",table.getTableAliasName());
                // Only the name and alias are set above; the walk from version 0 adds all the
                // other layer defaults.
                updateLayerConfigVersion(oJsonTab,version);
                oJsonArrayTab.put(oJsonTab);
            }
        }
        oJsonStructureFile.put("\u56fe\u5c42", oJsonArrayTab);
    }

    /**
     * 升级数据表结构配置
     * @param oJsonStructureFile
     * @param mapTables
     * @return
     */
    private String upgradeVersion(JSONObject oJsonStructureFile, Map<String, Table> mapTables) {
        String newJson;
        try {
            int oldVersion = oJsonStructureFile.optInt("version", 0);
            // Layers are upgraded before the project config, so a JSONException in the layer pass,
            // such as a missing layer array, skips the project pass entirely.
            updateLayerJson(oJsonStructureFile, mapTables, oldVersion);
            updateProjectJson(oJsonStructureFile, mapTables, oldVersion);
            newJson =  oJsonStructureFile.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Because the steps mutate the object in place, this fallback string holds every
            // change made before the failure.
            newJson = oJsonStructureFile.toString();
        }
        return newJson;
    }

    /**
     * 升级工程配置
     * @param oJsonStructureFile
     * @param mapTables
     * @param oldVersion
     * @throws JSONException
     */
    private void updateProjectJson(JSONObject oJsonStructureFile, Map<String, Table> mapTables, int oldVersion) throws JSONException {
        // Passing the old version makes the project switch start after it, rather than from 0 as
        // the default config does.
        createProjectJson(oJsonStructureFile, oldVersion);
    }

    /**
     * 升级图层配置
     * @param oJsonStructureFile
     * @param mapTables
     * @param oldVersion
     * @throws JSONException
     */
    private void updateLayerJson(JSONObject oJsonStructureFile, Map<String, Table> mapTables, int oldVersion) throws JSONException {
        // getJSONArray throws when the layer array is missing, which aborts the whole upgrade in
        // upgradeVersion.
        JSONArray jsonArrayTables = oJsonStructureFile.getJSONArray("\u56fe\u5c42");
        for (int i=0; i<jsonArrayTables.length(); i++) {
            JSONObject jsonLayer = jsonArrayTables.getJSONObject(i);
            // The name is lower-cased before the lookup, so it matches only map keys stored in
            // lower case; layers whose table is not in the map keep their old content, and a layer
            // without a name makes getString throw.
            String tableName = jsonLayer.getString("\u8868\u540d\u79f0").toLowerCase();
            if (mapTables.containsKey(tableName)) {
                updateLayerConfigVersion(jsonLayer, oldVersion);
                // The layer was already changed in place; this stores the same object back at its
                // index.
                jsonArrayTables.put(i, jsonLayer);
            }
        }
    }

    /**
     * 图层升级规则
     * @param jsonLayer
     * @param oldVersion
     * @throws JSONException
     */
    private void updateLayerConfigVersion(JSONObject jsonLayer, int oldVersion) throws JSONException {
        //从旧版本的下一版本开始，依次执行之后各版本的升级
        switch (oldVersion+1) {
            // The cases deliberately fall through: starting at oldVersion+1, every later step runs
            // in order. An oldVersion+1 with no label (anything above 10) matches nothing
            // and changes nothing.
            case 1: //升级版本1的内容
                updateVersion1(jsonLayer);
            case 2://升级版本2的内容
                updateVersion2(jsonLayer);
            case 3://升级版本3的内容
                updateVersion3(jsonLayer);
            // Case 4 has no step of its own, so an old version of 3 goes straight on to
            // updateVersion5.
            case 4://升级版本4的内容
            case 5://升级版本5的内容
                // updateVersion5 adds the sub-table config that updateVersion7 reads, so any walk
                // starting at or before this case has it in place.
                updateVersion5(jsonLayer);
            case 6://升级版本6的内容
                updateVersion6(jsonLayer);
            case 7://升级版本7的内容
                // A walk starting at case 6 or 7 (old version 5 or 6) skips updateVersion5, so the
                // layer must already hold the sub-table object or updateVersion7 throws and the
                // rest of this layer's walk is lost.
                updateVersion7(jsonLayer);
            case 8://升级版本8的内容
                updateVersion8(jsonLayer);
            case 9://升级版本9的内容
                updateVersion9(jsonLayer);
            case 10://升级版本10的内容
                updateVersion10(jsonLayer);
        }
    }

    private void updateVersion10(JSONObject jsonLayer) throws JSONException {
        //1."获取坐标" 的"字段x小数位精度"和"字段y小数位精度"和"高程小数位精度"
        if (jsonLayer.has("\u83b7\u53d6\u5750\u6807")) {
            // Precision values are set only when the value is a JSON object; a plain string, such
            // as the empty default from updateVersion1, is skipped.
            Object oCountPoint = jsonLayer.get("\u83b7\u53d6\u5750\u6807");
            if (oCountPoint != null && oCountPoint instanceof JSONObject) {
                JSONObject jsonCountPoint = (JSONObject) oCountPoint;
                if (jsonCountPoint != null) {
                    // put overwrites, so any precision already stored in the object is reset to
                    // -1.
                    jsonCountPoint.put("\u5b57\u6bb5x\u5c0f\u6570\u4f4d\u7cbe\u5ea6", -1);
                    jsonCountPoint.put("\u5b57\u6bb5y\u5c0f\u6570\u4f4d\u7cbe\u5ea6", -1);
                    jsonCountPoint.put("\u9ad8\u7a0b\u5c0f\u6570\u4f4d\u7cbe\u5ea6", -1);
                }
            }
        }
        //2."面积" 的 "小数位精度"
        if (jsonLayer.has("\u9762\u79ef")) {
            Object oArea = jsonLayer.get("\u9762\u79ef");
            if (oArea != null && oArea instanceof JSONObject) {
                JSONObject jsonArea = (JSONObject) oArea;
                if (jsonArea != null) {
                    jsonArea.put("\u5c0f\u6570\u4f4d\u7cbe\u5ea6", -1);
                }
            }
        }
        //3."长度" 的 "小数位精度"
        if (jsonLayer.has("\u957f\u5ea6")) {
            Object oLength = jsonLayer.get("\u957f\u5ea6");
            if (oLength != null && oLength instanceof JSONObject) {
                JSONObject jsonLength = (JSONObject) oLength;
                if (jsonLength != null) {
                    jsonLength.put("\u5c0f\u6570\u4f4d\u7cbe\u5ea6", -1);
                }
            }
        }
        //4.新增 "时间格式化字段配置"
        if (!jsonLayer.has("\u65f6\u95f4\u683c\u5f0f\u5316\u5b57\u6bb5\u914d\u7f6e")) {
            // The empty array is added only when the key is absent, so existing entries survive a
            // repeated run.
            jsonLayer.put("\u65f6\u95f4\u683c\u5f0f\u5316\u5b57\u6bb5\u914d\u7f6e", new JSONArray());
        }
        //5.补充"获取坐标"的默认value
        initJsonDefaultValue(jsonLayer, "\u83b7\u53d6\u5750\u6807");
    }

    private void updateVersion9(JSONObject jsonLayer) throws JSONException {
        //1.补充"获取坐标"的默认value
        if (jsonLayer.has("\u83b7\u53d6\u5750\u6807")) {
            Object oCountPoint = jsonLayer.get("\u83b7\u53d6\u5750\u6807");
            if (oCountPoint != null && oCountPoint instanceof JSONObject) {
                JSONObject jsonCountPoint = (JSONObject) oCountPoint;
                if (jsonCountPoint != null) {
                    // optString gives an empty string for a missing key, so a missing field counts
                    // as empty in the check below.
                    String x = jsonCountPoint.optString("\u5b57\u6bb5x");
                    String y = jsonCountPoint.optString("\u5b57\u6bb5y");
                    String coordinate = jsonCountPoint.optString("\u5750\u6807\u7cfb");
                    if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y) && !TextUtils.isEmpty(coordinate)) {
                        // Only an object with all three fields non-empty gets the value "3"; the
                        // early return skips the default init below, which would change nothing
                        // here since the key exists, and the switch still goes on to
                        // updateVersion10.
                        jsonCountPoint.put("\u6295\u5f71\u65b9\u5f0f", "3");
                        return;
                    }
                }
            }
        }
        initJsonDefaultValue(jsonLayer, "\u83b7\u53d6\u5750\u6807");
    }

    private void updateVersion8(JSONObject jsonLayer) throws JSONException {
        //1.继承字段规则
        initJsonDefaultValue(jsonLayer, "\u7ee7\u627f\u5b57\u6bb5\u89c4\u5219");
    }

    private void updateVersion6(JSONObject jsonLayer) throws JSONException {
        //1.字段编号自增规则
        initJsonDefaultValue(jsonLayer, "\u5b57\u6bb5\u7f16\u53f7\u81ea\u589e\u89c4\u5219");
    }

    private void updateVersion7(JSONObject jsonLayer) throws JSONException {
        //子表配置中新增子表列表
        JSONObject jsonSubTableConfig = jsonLayer.getJSONObject("\u5b50\u8868\u914d\u7f6e");
        if (!jsonSubTableConfig.has("\u5b50\u8868\u5217\u8868")) {
            JSONArray arraySubTable = new JSONArray();
            jsonSubTableConfig.put("\u5b50\u8868\u5217\u8868", arraySubTable);
        }
    }

    /**
     * 升级工程配置
     * @param jsonLayer
     * @param oldVersion
     * @throws JSONException
     */
    private void updateProjectConfigVersion(JSONObject jsonLayer, int oldVersion) throws JSONException {
        //从旧版本的下一版本开始，依次执行之后各版本的升级
        switch (oldVersion+1) {
            // Old versions 0 to 4 fall through to both project steps; for example, version 0 runs
            // updateVersion4 and then updateVersion11. Old versions 5 to 10 run only
            // updateVersion11.
            case 1: //升级版本1的内容
            case 2://升级版本2的内容
            case 3://升级版本3的内容
            case 4://升级版本4的内容
            case 5://升级版本5的内容
                // Although named like a layer step, this runs on the project-config object and
                // adds its two keys only when they are absent.
                updateVersion4(jsonLayer);
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11://升级版本11的内容
                // Every old version up to 10 ends here; an old version of 11 or more matches no
                // case and leaves the project config unchanged.
                updateVersion11(jsonLayer);
        }
    }

    private void updateVersion11(JSONObject projectConfig) throws JSONException {
        //1.补充"可生成增量表"的默认value
        initJsonDefaultValue(projectConfig, "\u53ef\u751f\u6210\u589e\u91cf\u8868");
    }

    /**
     * This step is called from the layer walk, so these keys go into each layer object, not into
     * the project config.
     */
    private void updateVersion5(JSONObject projectConfig) throws JSONException {
        //4.工具箱配置
        if (!projectConfig.has("\u5de5\u5177\u7bb1\u914d\u7f6e")) {
            JSONArray jsonArrayStr = new JSONArray();
            projectConfig.put("\u5de5\u5177\u7bb1\u914d\u7f6e", jsonArrayStr);
        }
        //5.子表
        if (!projectConfig.has("\u5b50\u8868\u914d\u7f6e")) {
            JSONObject oJsonSubTableConfig = new JSONObject();
            // A newly created sub-table config starts with a single flag set to "1".
            oJsonSubTableConfig.put("\u662f\u5426\u663e\u793a\u5b50\u8868", "1");
            projectConfig.put("\u5b50\u8868\u914d\u7f6e", oJsonSubTableConfig);
        }
    }

    /**
     * 工程配置version=4的升级
     * @param jsonLayer
     * @throws JSONException
     */
    private void updateVersion4(JSONObject jsonLayer) throws JSONException {
        //1.可查询表
        initJsonDefaultValue(jsonLayer, "\u53ef\u67e5\u8be2\u8868");
        //2.政区关系
        initJsonDefaultValue(jsonLayer, "\u653f\u533a\u5173\u7cfb");
    }

    /**
     * def 3 升级字段检查规则
     */
    private void updateVersion3(JSONObject jsonLayer) throws JSONException {
        //1.字段检查规则
        initJsonDefaultValue(jsonLayer, "\u5b57\u6bb5\u68c0\u67e5\u89c4\u5219");
        //2.升级字段：允许保存历史记录的字段
        initJsonDefaultValue(jsonLayer, "\u5141\u8bb8\u4fdd\u5b58\u5386\u53f2\u8bb0\u5f55\u7684\u5b57\u6bb5", new JSONArray());
    }

    /**def 2 升级自动填写字段值*/
    private void updateVersion2(JSONObject jsonLayer) throws JSONException {
        initJsonDefaultValue(jsonLayer, "\u81ea\u52a8\u586b\u5199\u5b57\u6bb5\u503c");
    }

    /**def 1 升级版本1的内容*/
    private void updateVersion1(JSONObject oJsonLayer) throws JSONException {
        // Each call adds its key with an empty string unless another default is given; keys
        // already present keep their values, whatever their type.
        initJsonDefaultValue(oJsonLayer, "\u7b80\u8981\u4fe1\u606f\u5b9a\u4e49");
        initJsonDefaultValue(oJsonLayer, "\u53ef\u533a\u5206\u6807\u8bc6\u5b9a\u4e49");
        initJsonDefaultValue(oJsonLayer, "\u6570\u636e\u9501\u5b9a", "0");
        initJsonDefaultValue(oJsonLayer, "\u7981\u7528\u62d3\u6251", "0");
        initJsonDefaultValue(oJsonLayer, "\u7981\u6b62\u8d85\u8fb9\u754c");
        initJsonDefaultValue(oJsonLayer, "\u7981\u6b62\u56fe\u5c42\u76f8\u4ea4");
        initJsonDefaultValue(oJsonLayer, "\u663e\u793a\u5b57\u6bb5\u5b9a\u4e49");
        initJsonDefaultValue(oJsonLayer, "\u53ef\u591a\u9009\u5b57\u6bb5");
        initJsonDefaultValue(oJsonLayer, "\u9644\u4ef6\u547d\u540d\u5b9a\u4e49", "[mzguid]");
        initJsonDefaultValue(oJsonLayer, "\u67e5\u8be2\u5b57\u6bb5\u5b9a\u4e49");
        initJsonDefaultValue(oJsonLayer, "\u9762\u79ef");
        initJsonDefaultValue(oJsonLayer, "\u957f\u5ea6");
        initJsonDefaultValue(oJsonLayer, "\u83b7\u53d6\u5750\u6807");
        initJsonDefaultValue(oJsonLayer, "\u7ea7\u8054\u5b57\u6bb5\u5b9a\u4e49");
    }

    /**
     * Uses an empty string as the default value.
     */
    private void initJsonDefaultValue(JSONObject jsonObject, String key) throws JSONException {
        initJsonDefaultValue(jsonObject, key, "");
    }

    private void initJsonDefaultValue(JSONObject jsonObject, String key, Object defValue) throws JSONException {
        // has() is also true for a key holding JSON null, so such a key is left as it is; this
        // lets a step run twice with the same result.
        if (!jsonObject.has(key)) {
            jsonObject.put(key, defValue);
        }
    }
}
