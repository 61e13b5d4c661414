/*
 * Reads a JSON feature list from assets and writes its values by reflection into static fields of
 * nested classes of APPConfiguration. reflectionConfig first reads the asset and collects the
 * nested classes' simple names. It then dispatches on the JSON "version" to analysis1001, which
 * walks the object recursively. A key that names a nested class opens that class's object, and a
 * key that names a field of the current nested class is assigned. Every failure is appended to one
 * StringBuilder; a non-empty result is shown in a dialog and makes reflectionConfig return false.
 */
package cn.dradavo.mapzone.config;

import android.content.Context;
import android.text.TextUtils;

import com.calvira.dradavo.utils.MZLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPConfigReflection extends APPConfigUtils {

    /**
     * 配置文件名
     */
    public static final String APP_CONFIG = "app_configuration.conf";
    public static final String CLASS_SIGN = "$";
    public static final String APP_CONFIG_CLASS = "cn.dradavo.mapzone.config.APPConfiguration";
    /**
     * analysis1001 uses this list to tell nested-class keys from field keys, so it must be filled
     * before reflectionKeyValue runs.
     */
    public List<String> appConfigStaticClassNameList = null;

    private String errorMessage = "程序启动时功能清单加载失败，错误原因：\n";

    public APPConfigReflection(Context context) {
        this.context = context;
    }

    public boolean reflectionConfig() {
        boolean result = false;
        MZLog.MZStabilityLog("APPConfigReflection，执行功能清单配置文件");

        // getAssetsJson, showDialog and context come from APPConfigUtils.
        String json = getAssetsJson(APP_CONFIG);
        if (TextUtils.isEmpty(json)) {
            showDialog(errorMessage + "从assets中读取功能清单文件app_configuration.conf失败");
        } else {
            //获取包含APPConfiguration类中所有的静态内部类的名称
            appConfigStaticClassNameList = getAPPConfigurationStaticClassName();
            // getAPPConfigurationStaticClassName returns an empty list rather than null when
            // APPConfiguration cannot be loaded or has no nested classes.
            if (appConfigStaticClassNameList == null || appConfigStaticClassNameList.size() == 0) {
                showDialog(errorMessage + "功能清单静态内部类名获取失败！");
            } else {
                // An empty string from reflectionKeyValue means no errors were collected.
                String temp = reflectionKeyValue(json);
                if (!TextUtils.isEmpty(temp)) {
                    showDialog(errorMessage + temp);
                } else {
                    result = true;
                }
            }

        }

        return result;
    }

    /*
	 * 根据配置文件封装键值对，通过反射机制对APPConfiguration类赋值
	 */
    private String reflectionKeyValue(String json) {
        StringBuilder builder = new StringBuilder();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing "version" key or malformed JSON throws here and is reported as a version
            // parse failure.
            String version = jsonObject.getString("version");
            // Only "1001" is handled; any other version assigns nothing and adds no error, so
            // reflectionConfig still returns true.
            switch (version) {
                case "1001": {
                    // At the top level className is the fully qualified outer name, which matches
                    // no nested simple name, so plain top-level keys are skipped by isContainsKey.
                    String className = "cn.dradavo.mapzone.config.APPConfiguration";
                    analysis1001(builder, jsonObject, className);
                }
                break;
                default: {

                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            builder.append("解析功能清单JSON版本号失败\n");
        }
        return builder.toString();

    }

    /**
     * Recursive: for a nested object, className is the key naming its class. Errors go into the
     * shared builder, and callers ignore the returned copy.
     */
    private String analysis1001(StringBuilder builder, JSONObject jsonObject, Object className) {
        boolean isContains = true;
        List<Object> valueList = null;
        String key = null;
        Object value = null;
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            key = keys.next();
            // Keys containing "//" act as comments in the JSON and are skipped.
            if (key.toString().contains("//")) {
                continue;
            } else if (key.toString().equals("version")) {
                continue;
            } else if (appConfigStaticClassNameList != null && appConfigStaticClassNameList.contains(key)) {
                JSONObject json1 = null;
                try {
                    json1 = jsonObject.getJSONObject(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    builder.append("功能清单，类名 " + key + "，获取配置对象出错\n");
                }
                // If the value is not an object, an error is recorded and that subtree is skipped.
                if (json1 != null) {
                    analysis1001(builder, json1, key);
                }
            } else {
                // Keys that are not declared fields of the current nested class are ignored
                // without an error.
                isContains = isContainsKey(key, className);
                if (isContains) {
                    try {
                        value = jsonObject.get(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        builder.append("功能清单，类名 " + className + "，" + key + "获取值出错\n");
                    }
                    // An array becomes an ArrayList of its raw elements, so the target field must
                    // accept a List; elements keep their JSON types, such as JSONObject or
                    // Integer.
                    if (value instanceof JSONArray) {
                        valueList = new ArrayList<Object>();
                        JSONArray array = (JSONArray) value;
                        boolean isError = false;
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                valueList.add(array.get(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                isError = true;
                            }
                        }
                        if (isError) {
                            builder.append("功能清单，类名 " + className + "，" + key
                                    + "  获取值出错\n");
                        }
                        value = valueList;
                    }
                    try {
                        // The nested class is looked up by its binary name, with "$" joining the
                        // outer and inner names.
                        Class<?> classObj = Class.forName(APP_CONFIG_CLASS + CLASS_SIGN + className);
                        Field field = classObj.getDeclaredField(key);
                        if (field != null) {
                            field.setAccessible(true);
                            // For a static field Java ignores the receiver, so passing key works.
                            // A value of the wrong type, such as a string for a boolean field,
                            // throws IllegalArgumentException. A final field throws
                            // IllegalAccessException; both are caught below.
                            field.set(key, value);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        builder.append("功能清单，类名" + className + "，" + key + " 根据类名反射查找静态内部类名失败\n");
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        builder.append("功能清单，类名 " + className + "，" + key + "属性赋值失败\n");
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                        builder.append("功能清单，类名 " + className + "，" + key + "从静态内部类获取属性失败\n");
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        builder.append("功能清单，类名 " + className + "，" + key + "属性赋值失败\n");
                    }

                }
            }


        }
        return builder.toString();
    }

    //获取包含APPConfiguration类中所有的静态内部类的名称
    private List<String> getAPPConfigurationStaticClassName() {
        // Never null: a missing class yields an empty list.
        List<String> appConfigStaticClassNameList = new ArrayList<String>();
        try {
            Class<?> classObj = Class.forName(APP_CONFIG_CLASS);
            Class<?>[] classz = classObj.getDeclaredClasses();
            if (classz != null && classz.length != 0) {
                for (Class<?> class1 : classz) {
                    if (class1 != null) {
                        // Simple names are stored so they match JSON keys such as "Foo", not
                        // "APPConfiguration$Foo".
                        appConfigStaticClassNameList.add(class1.getSimpleName());
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return appConfigStaticClassNameList;
    }

    //判断APPConfiguration类中是否同时包含指定的key和className
    private boolean isContainsKey(Object key, Object className) {
        boolean result = false;
        try {
            Class<?> classObj = Class.forName(APP_CONFIG_CLASS);
            Class<?>[] classz = classObj.getDeclaredClasses();
            if (classz != null && classz.length != 0) {
                for (Class<?> class1 : classz) {
                    if (class1 != null) {
                        if (class1.getSimpleName().equals(className)) {
                            Field[] fields = class1.getDeclaredFields();
                            for (Field field : fields) {
                                if (field.getName().equals(key)) {
                                    result = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}
