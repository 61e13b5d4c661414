/*
 * Loads app_settings.conf at startup into the app's configuration singletons, and writes a login
 * service IP back into that file. reflectionConfig reads the file through the inherited
 * getAPPConfigJson and checks its version. reflectionKeyValue then wraps the JSON in
 * CustomJSONObject, whose getters give empty defaults for missing keys, and runs the parse methods
 * picked by the version. Failure reasons are prefixed with errorMessage and shown through
 * showDialog.
 */
package cn.dradavo.mapzone.config;

import android.content.Context;
import android.text.TextUtils;

import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.DatabaseValidityCheck;
import cn.dradavo.mapzone.util.FileUtils;

import com.calvira.dradavo.config.AdjunctSettingBean;
import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.java.com.mz_map_adjunct.AdjunctConfig;
import main.java.com.mz_map_adjunct.AdjunctManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理配置文件中{@link #APP_SETTINGS}的功能
 */
public class APPSettingsReflection extends APPConfigUtils {
    public static final String APP_SETTINGS = "app_settings.conf";
    public static final String JK_ADJUNCT_SETTING = "adjunctSetting";
    public static final String JK_BEYOND_LENGTH_FORCED_INTERCEPTION = "isBeyondLengthForcedInterception";
    public static final String JK_DATA_CHECK_SQL = "dataCheckSql";

    public static final String KEY_INCREMENTPACKAGEPATTERN = "IncrementPackagePattern";
    public static final String KEY_USER_SERVICE_PROJCET = "user_service_project";
    public static final String KEY_USER_SERVICE_IP = "user_service_ip";

    /**
     * Prefix placed before each failure reason that reflectionConfig shows.
     */
    private String errorMessage = "程序启动时配置文件功能加载失败，错误原因：\n";


    public APPSettingsReflection(Context context) {
        this.context = context;
    }

    /**
     * Returns true when getAPPConfigJson gives an empty or null string, so no config counts as
     * success. Returns false after a dialog when the version reads as -1 or reflectionKeyValue
     * returns a reason.
     */
    public boolean reflectionConfig() {
        boolean loadInfo = true;
        String jsonObjectString = getAPPConfigJson(APP_SETTINGS);
        if (!TextUtils.isEmpty(jsonObjectString)) {
            int newAssetsVersion = getJsonVersion(jsonObjectString);
            if (newAssetsVersion == -1) {
                loadInfo = false;
                showDialog(errorMessage + "从assets中读取app_settings.conf版本号失败");
            } else {
                String result = reflectionKeyValue(jsonObjectString, newAssetsVersion);
                if (!TextUtils.isEmpty(result)) {
                    loadInfo = false;
                    showDialog(errorMessage + result);
                }
            }
        }
        return loadInfo;
    }

    /**
     * Returns "" on success, otherwise a reason. Settings written to singletons before a
     * JSONException stay applied.
     */
    private String reflectionKeyValue(String jsonObjectString, int newAssetsVersion) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonObjectString);
        } catch (JSONException e) {
            e.printStackTrace();
            return "app_settings.conf内容不是正确的Json 文件";
        }
        String result = "";
        CustomJSONObject jsonObject2 = new CustomJSONObject(jsonObject);
        try {
            // 高版本依次向下执行低版本的解析
            switch (newAssetsVersion) {
                case 1007:
                    parseIncrementPackagePattern(jsonObject2);
                case 1006:
                    //扩展服务配置
                    parseZQConfig(jsonObject2);
                case 1005:
                    parseServiceProjcet(jsonObject2);
                case 1004:
                    parseGNSSAutoFixDistance(jsonObject2);
                    // MapzoneConfig is left untouched when the key is absent, where getBoolean
                    // would otherwise yield false.
                    if (jsonObject2.has(JK_BEYOND_LENGTH_FORCED_INTERCEPTION)) {
                        boolean isBeyondLengthForcedInterception = jsonObject2.getBoolean(JK_BEYOND_LENGTH_FORCED_INTERCEPTION);
                        MapzoneConfig.getInstance().setIsBeyondLengthForcedInterception(isBeyondLengthForcedInterception);
                    }
                case 1003:
                    parseDataCheckSql(jsonObject2);
                case 1002:
                    parseAdjunctSetting(jsonObject2);
                case 1001:
                    // A missing isAutoLogin reads as false, so auto-login is switched off rather
                    // than kept.
                    AppSettingsConfig.getInstance().setAutoLogin(jsonObject2.getBoolean("isAutoLogin"));
                    break;
                default:
                    return "app_settings.conf配置的版本号错误";
            }
            // Runs for every accepted version, after the cascade.
            parseServiceIp(jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
            return "app_settings.conf解析JSON出错";
        }

        return result;
    }

    /**
     * A missing key gives 0, and a caught exception also leaves 0, so the field is always
     * overwritten.
     */
    private void parseIncrementPackagePattern(CustomJSONObject customJSONObject) {
        int incrementPackagePattern = 0;
        try {
            incrementPackagePattern = customJSONObject.getInt(KEY_INCREMENTPACKAGEPATTERN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Constances.incrementPackagePattern = incrementPackagePattern;
    }

    /**
     * Exceptions are caught here, so this step never stops the cascade. The version numbers
     * default to 1 when absent or non-numeric.
     */
    private void parseZQConfig(CustomJSONObject customJSONObject) {
        try {
            String service_id = customJSONObject.getString("service_id");
            String service_path = customJSONObject.getString("service_path");
            int offline_version = customJSONObject.getInt("offline_get_district_data_version", 1);
            int download_version = customJSONObject.getInt("download_data_get_district_data_version", 1);
            AppSettingsConfig.getInstance().setService_id(service_id);
            AppSettingsConfig.getInstance().setService_path(service_path);
            AppSettingsConfig.getInstance().setOffline_get_district_data_version(offline_version);
            AppSettingsConfig.getInstance().setDownload_data_get_district_data_version(download_version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped when the key is absent or empty. A parsed 0 stores 200 in MapzoneConfig but 0 in
     * AppSettingsConfig, while "150" stores 150 in both.
     */
    private void parseGNSSAutoFixDistance(CustomJSONObject customJSONObject) throws JSONException {
        if (customJSONObject.has("gnss_auto_fix_distance_range_control")) {
            String gnss_auto_fix_distance_range_control = customJSONObject.getString("gnss_auto_fix_distance_range_control");
            if (!gnss_auto_fix_distance_range_control.isEmpty()) {
                float value = FileUtils.parseStringToFloat(gnss_auto_fix_distance_range_control);
                MapzoneConfig.getInstance().putFloat("gnss_auto_fix_distance_range_control", value == 0 ? 200 : value);
                AppSettingsConfig.getInstance().setGnss_auto_fix_distance_range_control(value);
            }
        }
    }


    /**
     * Entries are read from plain JSONObjects, so one missing sql or errorInfo throws and aborts
     * the whole parse. In that case no list reaches DatabaseValidityCheck, while an empty array
     * hands over an empty list.
     */
    private void parseDataCheckSql(CustomJSONObject customJSONObject) throws JSONException {
        if (customJSONObject.has(JK_DATA_CHECK_SQL)) {
            JSONArray jsonArray = customJSONObject.getJSONArray(JK_DATA_CHECK_SQL);
            if (jsonArray != null) {
                List<DatabaseValidityCheck.SqlCheckBean> sqlList = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject sqlObject = jsonArray.getJSONObject(i);
                    String sql = sqlObject.getString("sql");
                    String errorInfo = sqlObject.getString("errorInfo");
                    sqlList.add(new DatabaseValidityCheck.SqlCheckBean(sql, errorInfo));
                }
                DatabaseValidityCheck.getInstance().setSqlCheckList(sqlList);
            }
        }
    }

    /**
     * Does nothing when adjunctSetting is absent. Missing inner fields become false, "" or 0.
     */
    private void parseAdjunctSetting(CustomJSONObject customJSONObject) throws JSONException {
        CustomJSONObject jsonObject = customJSONObject.getJSONObject(JK_ADJUNCT_SETTING);
        if (jsonObject != null) {
            boolean isAllowedDownloadAdjunct = jsonObject.getBoolean("isAllowedDownloadAdjunct");
            String serviceAddress = jsonObject.getString("serviceAddress");
            // Falls back to the top-level user_service_ip, which may itself be empty.
            if (TextUtils.isEmpty(serviceAddress)) {
                serviceAddress = customJSONObject.getString(KEY_USER_SERVICE_IP);
            }
            String relativePath = jsonObject.getString("relativePath");
            int downloadMode = jsonObject.getInt("downloadMode");
            // The same four values go into two objects, one for AppSettingsConfig and one for
            // AdjunctManager.
            AdjunctConfig adjunctConfig =
                    new AdjunctConfig(isAllowedDownloadAdjunct, serviceAddress, relativePath, downloadMode);
            AdjunctSettingBean adjunctSettingBean =
                    new AdjunctSettingBean(isAllowedDownloadAdjunct, serviceAddress, relativePath, downloadMode);
            AppSettingsConfig.getInstance().setAdjunctConfig(adjunctSettingBean);

            AdjunctManager.getInstance().setAdjunctConfig(adjunctConfig);
        }
    }

    private void parseServiceProjcet(CustomJSONObject customJSONObject) throws JSONException {
        String project = customJSONObject.getString(KEY_USER_SERVICE_PROJCET);
        if (!project.isEmpty()) {
            Constances.setDataProject(project);
        }
    }

    private void parseServiceIp(CustomJSONObject customJSONObject) throws JSONException {
        String serviceIp = customJSONObject.getString(KEY_USER_SERVICE_IP);
        if (!serviceIp.isEmpty()) {
            AppSettingsConfig.getInstance().setUser_service_ip(serviceIp);
            Constances.setSERVICE_IP(serviceIp);
        }
    }


    /**
     * 保存用户登录时的服务IP
     */
    public boolean writeLoginServiceIp(String loginServiceIp) {
        // Rereads the stored file, so only user_service_ip changes in what is saved. Returns false
        // for an empty file or malformed JSON, otherwise the save result. Constances and
        // AppSettingsConfig are not updated here.
        boolean result = false;
        String jsonObjectString = getAPPConfigJson(APP_SETTINGS);
        if (!TextUtils.isEmpty(jsonObjectString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonObjectString);
                jsonObject.put(KEY_USER_SERVICE_IP, loginServiceIp);
                if (jsonObject.has(JK_ADJUNCT_SETTING)) {
                    // Plain JSONObject here: an adjunctSetting without serviceAddress throws, and
                    // nothing is saved.
                    JSONObject settingObject = jsonObject.getJSONObject(JK_ADJUNCT_SETTING);
                    String serviceAddress = settingObject.getString("serviceAddress");
                    // Mirrors the fallback in parseAdjunctSetting, so the live adjunct config
                    // follows the login IP only when the file leaves serviceAddress empty.
                    if (TextUtils.isEmpty(serviceAddress)) {
                        AdjunctConfig adjunctConfig = AdjunctManager.getInstance().getAdjunctConfig();
                        if (adjunctConfig != null) {
                            adjunctConfig.setServiceAddress(loginServiceIp);
                        }
                    }
                }
                result = FileUtils.saveFile2FromJSON(jsonObject, new File(getConfigPath()), APP_SETTINGS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 自定义JSONObject，用于记录相关信息
     */
    private class CustomJSONObject extends JSONObject {
        /**
         * Every lookup goes to this wrapped object, and the inherited JSONObject state stays
         * empty.
         */
        private JSONObject jsonObject;
        /**
         * Last name passed to getString, getBoolean, getInt(String) or getJSONObject; has,
         * getJSONArray and getInt with a default don't record it.
         */
        private String key;

        public CustomJSONObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        public boolean has(String name) {
            return jsonObject.has(name);
        }

        @Override
        public String getString(String name) throws JSONException {
            key = name;
            // Missing keys give "", false or 0 in these overrides instead of throwing, but a
            // present key of the wrong type can still throw.
            return jsonObject.has(key) ? jsonObject.getString(key) : "";
        }

        @Override
        public boolean getBoolean(String name) throws JSONException {
            key = name;
            return jsonObject.has(key) ? jsonObject.getBoolean(key) : false;
        }

        @Override
        public int getInt(String name) throws JSONException {
            key = name;
            return jsonObject.has(key) ? jsonObject.getInt(key) : 0;
        }

        /**
         * Also falls back to defaultValue for a wrong type, by catching the exception.
         */
        public int getInt(String name, int defaultValue) {
            int iValue = defaultValue;
            try {
                iValue = jsonObject.getInt(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return iValue;
        }

        @Override
        public CustomJSONObject getJSONObject(String name) throws JSONException {
            key = name;
            // Nested objects get the same defaults, and a missing key gives null, which callers
            // must check.
            return jsonObject.has(key) ? new CustomJSONObject(jsonObject.getJSONObject(key)) : null;
        }

        @Override
        public JSONArray getJSONArray(String name) throws JSONException {
            // No default: a missing key throws, hence the has check in parseDataCheckSql.
            return jsonObject.getJSONArray(name);
        }

        public String getKey() {
            return key;
        }
    }

}
