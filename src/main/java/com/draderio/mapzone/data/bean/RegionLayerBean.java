package com.draderio.mapzone.data.bean;

/**
 * A layer of the administrative-division relation: its level and the field holding the code.
 * Sorts by level, ascending for RegionRelation.SORT_TOP_TO_BOTTOM_LEVEL and any other rule.
 */
public class RegionLayerBean implements Comparable<RegionLayerBean> {
    private String layerName;
    private int level;
    private String fieldName;
    private int sortRule = RegionRelation.SORT_TOP_TO_BOTTOM_LEVEL;

    public RegionLayerBean(String layerName, int level, String fieldName) {
        this.layerName = layerName;
        this.level = level;
        this.fieldName = fieldName;
    }

    public String getLayerName() {
        return layerName;
    }

    public int getLevel() {
        return level;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setSortRule(int sortRule) {
        this.sortRule = sortRule;
    }

    @Override
    public int compareTo(RegionLayerBean other) {
        return level < other.level ? -1 : (level == other.level ? 0 : 1);
    }
}
