/*
 * Pairs a check rule id with that rule's ignored data id string, and converts the pair to and from
 * a JSONObject under the keys checkRuleId and ignoreDataIds. The ignore string is held exactly as
 * given, with no parsing or checking.
 */
package com.draderio.mapzone.checkrule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查规则忽略数据集
 *
 */
public class IgnoreItem {
    public static final String FIELD_CHECKRULE_ID = "checkRuleId";
    public static final String FIELD_IGNOREDATA_IDS = "ignoreDataIds";

    /**
     * 检查规则id
     */
    private int checkRuleId;
    private String ignoreDataIds;

    /**
     * A non-numeric id string throws NumberFormatException here.
     */
    public IgnoreItem(String checkRuleId, String ignoreDataIds) {
        this.checkRuleId = Integer.parseInt(checkRuleId);
        this.ignoreDataIds = ignoreDataIds;
    }

    public IgnoreItem(int checkRuleId, String ignoreDataIds) {
        this.checkRuleId = checkRuleId;
        this.ignoreDataIds = ignoreDataIds;
    }

    /**
     * If a key is missing or has the wrong type, the exception is only printed. Fields not yet
     * read keep their defaults, 0 and null, and the id stays set if it was read before the
     * failure.
     */
    public IgnoreItem(JSONObject json) {
        try {
            this.checkRuleId = json.getInt(FIELD_CHECKRULE_ID);
            this.ignoreDataIds = json.getString(FIELD_IGNOREDATA_IDS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCheckRuleId() {
        return checkRuleId;
    }

    public void setCheckRuleId(int checkRuleId) {
        this.checkRuleId = checkRuleId;
    }

    public String getIgnoreDataIds() {
        return ignoreDataIds;
    }

    public void setIgnoreDataIds(String ignoreDataIds) {
        this.ignoreDataIds = ignoreDataIds;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(FIELD_CHECKRULE_ID, this.checkRuleId);
            json.put(FIELD_IGNOREDATA_IDS, this.ignoreDataIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
