/*
 * Turns text rule definitions into ValueRule objects and back again. parseRuleStr splits one
 * '#'-separated line into field, type code, rule content, error handling and message, and builds
 * the matching rule subclass. getLines reads a UTF-8 file into non-comment lines, and
 * parseDefaultConfig passes each line through parseRuleStr and into the shared ValueRuleManager.
 * rulesToJSONArray stores rules as their toString text, and jsonArray2Rules parses that text back,
 * putting one given table name on every rule.
 */
package com.draderio.mapzone.mzform.valuerule;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ValueRuleUtil {
    /**
     * 值域类型
     */
    public static final String RuleTypeMinMax = "MM";
    /**
     * 枚举类型
     */
    public static final String RuleTypeEnum = "EN";
    /**
     * 表达式类型
     */
    public static final String RuleTypeExpression = "EX";
    /**
     * 正则表达式类型
     */
    public static final String RuleTypeRegEx = "RE";
    /**
     * 唯一值规则
     */
    public static final String RuleTypeUnique = "UV";
    /**
     * Separates the parts of a rule line: field, type and content, then the optional error
     * handling and message.
     */
    public static final String splitChar = "#";
    /**
     * 字段值校验规则配置文件名
     */
    public static final String VALUE_RULE_CONFIG_NAME = "字段检查规则.";

    public static ValueRule parseRuleStr(String ruleStr) {
        // String.split drops trailing empty parts, so "NAME#MM#" yields two parts and the method
        // returns null, as it does for any line with fewer than three parts.
        String[] params = ruleStr.split(splitChar);
        ValueRule rule = null;

        if (params.length < 3) {
            return rule;
        }
        String tableName = "";
        String fieldName = params[0].trim();
        // A field written as table-field is split at each dash and the first two pieces are kept:
        // "T1-NAME" gives table "T1" and field "NAME", while "NAME-" splits into one piece and
        // stays unchanged.
        if (fieldName.contains("-")) {
            String[] tableFiled = fieldName.split("-");
            if (tableFiled.length > 1) {
                tableName = tableFiled[0];
                fieldName = tableFiled[1];
            }
        }
        // Uppercasing lets "mm" match the "MM" code; the Chinese aliases in the switch are not
        // affected by it.
        String type = params[1].trim().toUpperCase();
        String ruleContent     = params[2].trim();
        // Without a fourth part the rule defaults to MANDATORY_SAVING, whereas an unrecognised
        // fourth part falls to DO_NOT_SAVE in getErrorType.
        int handleErrorType = ValueRule.MANDATORY_SAVING;
        if (params.length > 3) {
            handleErrorType = getErrorType(params[3].trim());
        }
        String errorMsg = "";
        if (params.length > 4) {
            errorMsg = params[4].trim();
        }

        // A type that matches no case leaves rule null, so callers get null for unknown types as
        // well as for short lines.
        switch (type) {
            //值域
            case ValueRuleUtil.RuleTypeMinMax:
            case "值域":
                rule = new RuleMinMax(tableName, fieldName, ruleContent, errorMsg, handleErrorType);
                break;
            //枚举
            case ValueRuleUtil.RuleTypeEnum:
            case "枚举":
                rule = new RuleEnum(tableName, fieldName, ruleContent, errorMsg, handleErrorType);
                break;
            //表达式
            case ValueRuleUtil.RuleTypeExpression:
            case "表达式":
                rule = new RuleExpression(tableName, fieldName, ruleContent, errorMsg, handleErrorType);
                break;
            //正则表达式
            case ValueRuleUtil.RuleTypeRegEx:
            case "正则":
                rule = new RuleRegEx(tableName, fieldName, ruleContent, errorMsg, handleErrorType);
                break;
            //唯一值
            case ValueRuleUtil.RuleTypeUnique:
            case "唯一":
                rule = new UniqueValueRule(tableName, fieldName, ruleContent, errorMsg, handleErrorType);
                break;
        }
        return rule;
    }

    /**
     * Maps the Chinese or abbreviated handling words to a ValueRule constant; for example "OS"
     * gives ORDINARY_SAVE, and any unlisted text gives DO_NOT_SAVE.
     */
    private static int getErrorType(String errorType) {
        int handleErrorType = ValueRule.DO_NOT_SAVE;
        switch (errorType) {
            case "是":
            case "强制保存":
            case "MS":
                handleErrorType = ValueRule.MANDATORY_SAVING;
                break;
            case "否":
            case "不可保存":
            case "DNS":
                handleErrorType = ValueRule.DO_NOT_SAVE;
                break;
            case "OS":
            case "正常保存":
                handleErrorType = ValueRule.ORDINARY_SAVE;
                break;
        }
        return handleErrorType;
    }

    public static void parseDefaultConfig(String path) {
        ValueRuleManager ruleManager = ValueRuleManager.getInstance();
        ArrayList<String> lines = getLines(path);
        // Lines that parse to null are skipped silently, so one bad line does not stop the rest of
        // the file from loading.
        for (String line : lines) {
            ValueRule valueRule = ValueRuleUtil.parseRuleStr(line);
            if (valueRule != null) {
                ruleManager.addValueRule(valueRule);
            }
        }
    }

    /**
     * Takes a file path despite the parameter name, and returns trimmed lines, dropping blank ones
     * and those starting with "/" or "*" so that comment lines in the rule file are ignored.
     */
    public static ArrayList<String> getLines(String inputStream) {
        ArrayList<String> lines   = new ArrayList<>();
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(new FileInputStream(inputStream), "UTF-8");
            BufferedReader bufferReader = new BufferedReader(inputReader);
            String line;
            // 分行读取
            while ((line = bufferReader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("/") && !line.startsWith("*")) {
                    lines.add(line);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputReader != null) {
                    // Closing the reader also closes the FileInputStream it wraps.
                    inputReader.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return lines;
    }

    public static JSONArray rulesToJSONArray(List<ValueRule> rules) {
        JSONArray jsonArray = new JSONArray();
        for (ValueRule rule : rules) {
            // Each rule is stored as its toString text; jsonArray2Rules reads the entries back
            // through parseRuleStr.
            jsonArray.put(rule.toString());
        }
        return jsonArray;
    }

    public static List<ValueRule> jsonArray2Rules(JSONArray jsonArray, String tableName) {
        List<ValueRule> rules = new ArrayList<>();
        try {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                String ruleStr = jsonArray.getString(i);
                ValueRule valueRule = parseRuleStr(ruleStr);
                // The given table name replaces any table prefix that was parsed from the rule
                // text.
                valueRule.setTableName(tableName);
                rules.add(valueRule);
            }
        } catch (JSONException e) {
            // A JSON error ends the loop, and the rules parsed before it are returned.
            e.printStackTrace();
        }
        return rules;
    }

}
