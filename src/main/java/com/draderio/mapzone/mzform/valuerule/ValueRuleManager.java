/*
 * Process-wide registry of rules, keyed first by lower-cased table name and then by lower-cased
 * field name. Adding a second rule for the same field replaces the stored rule with a
 * ValueRuleGroup holding both, so getRule returns one object whose validate runs every rule
 * registered for that field. Lookups trim and lower-case their arguments.
 */
package com.draderio.mapzone.mzform.valuerule;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class ValueRuleManager {
    private static ValueRuleManager instance;
    private HashMap<String, HashMap<String, ValueRule>> ruleMaps = new HashMap<>();

    /**
     * Creates the single instance lazily on the first call, repeating the null check inside a lock
     * on the class.
     */
    public static ValueRuleManager getInstance() {
        if (instance == null) {
            synchronized (ValueRuleManager.class) {
                if (instance == null) {
                    instance = new ValueRuleManager();
                }
            }
        }
        return instance;
    }

    public boolean addValueRule(ValueRule rule) {
        return addValueRule(rule.getTableName(), rule);
    }

    /**
     * 往规则管理器添加一个规则，会把这个规则添加到ruleMaps 中，同时会把之前存在的规则保存；
     * @param tableName 物理表名
     * @param rule {@link ValueRule}，具体规则对象
     * @return 添加结果
     */
    private boolean addValueRule(String tableName, ValueRule rule) {
        // Names are lower-cased before the emptiness check. Empty table or field names are not
        // stored, and the call returns false.
        tableName = tableName.toLowerCase();
        String fieldName = rule.getFieldName().toLowerCase();
        boolean success = false;
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(fieldName)) {
            HashMap<String, ValueRule> map = ruleMaps.get(tableName);
            if (map == null) {
                map = new HashMap<>();
                ruleMaps.put(tableName, map);
            }
            ValueRule fieldRule = map.get(fieldName);
            if (fieldRule == null) {
                map.put(fieldName, rule);
            } else {
                ValueRuleGroup ruleGroup;
                if (fieldRule instanceof ValueRuleGroup) {
                    ruleGroup = (ValueRuleGroup) fieldRule;
                } else {
                    // The group takes the existing rule's table and field, and that rule goes in
                    // first, so rules run in the order they were added.
                    ruleGroup = new ValueRuleGroup(fieldRule.getTableName(), fieldRule.getFieldName());
                    ruleGroup.addRule(fieldRule);
                    // Stored under the same lower-cased field key, replacing the single rule.
                    map.put(ruleGroup.getFieldName().toLowerCase(), ruleGroup);
                }
                ruleGroup.addRule(rule);
            }
            success = true;
        }
        return success;
    }

    /**
     * 获取一个规则对象
     * @param tableName 表名字
     * @param fieldName 字段名字
     * @return 对应的规则对象，有可能为空，需要拿到结果后判断
     */
    public ValueRule getRule(String tableName, String fieldName) {
        // Returns null when the table or the field has no registered rule.
        tableName = tableName.trim().toLowerCase();
        fieldName = fieldName.trim().toLowerCase();
        ValueRule fieldRule = null;
        HashMap<String, ValueRule> map = ruleMaps.get(tableName);
        if (map != null) {
            fieldRule = map.get(fieldName);
        }
        return fieldRule;
    }

    /**
     * 添加一组规则
     *
     * @param ruleList {@link ValueRule}
     */
    public void addRules(List<ValueRule> ruleList) {
        for (ValueRule rule : ruleList) {
            addValueRule(rule);
        }
    }

    /**
     * Drops every table's rules. getRule returns null until rules are added again.
     */
    public void clear () {
        ruleMaps.clear();
    }

}
