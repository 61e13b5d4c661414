/*
 * Describes a region-code domain and the layer beans for its levels, with top and bottom levels at
 * -1 until set. Layers can be found by level or sorted in place. Before sorting,
 * sortRegionLayerList stamps the chosen rule on every bean, then orders them by the beans' own
 * compareTo, reversing the result for the bottom-to-top rule. copyRegionLayers makes a new list
 * that holds the same bean objects.
 */
package com.draderio.mapzone.data.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RegionRelation {
    public static final int SORT_TOP_TO_BOTTOM_LEVEL = 1;// 按照行政区划最高到最低等级排序
    public static final int SORT_BOTTOM_TO_TOP_LEVEL = 2;// 按照行政区划最低到最高等级排序

    private String domainName;// 行政区划编码域名称
    private int topLevel = -1;// 行政区划编码最高等级 -1：未设置
    private int bottomLevel = -1;// 行政区划编码最低等级 -1：未设置
    private List<RegionLayerBean> regionLayerBeans;

    public RegionRelation() {
    }

    public RegionRelation(String domainName, int topLevel, int bottomLevel,
                          List<RegionLayerBean> regionLayerBeans) {
        this.domainName = domainName;
        this.topLevel = topLevel;
        this.bottomLevel = bottomLevel;
        this.regionLayerBeans = regionLayerBeans;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public int getTopLevel() {
        return topLevel;
    }

    public void setTopLevel(int topLevel) {
        this.topLevel = topLevel;
    }

    public int getBottomLevel() {
        return bottomLevel;
    }

    public void setBottomLevel(int bottomLevel) {
        this.bottomLevel = bottomLevel;
    }


    public List<RegionLayerBean> getRegionLayerBeans() {
        return regionLayerBeans;
    }

    public void setRegionLayerBeans(List<RegionLayerBean> regionLayerBeans) {
        this.regionLayerBeans = regionLayerBeans;
    }

    /**
     * 通过编码等级获取图层类
     */
    public RegionLayerBean getLayerBeanByLevel(int currentLevel) {
        // Returns the first bean whose level matches; null when the list is null, empty or has no
        // match.
        if (regionLayerBeans != null && !regionLayerBeans.isEmpty()) {
            Iterator<RegionLayerBean> iterator = regionLayerBeans.iterator();
            while (iterator.hasNext()) {
                RegionLayerBean layerBean = iterator.next();
                if (layerBean.getLevel() == currentLevel) {
                    return layerBean;
                }
            }
        }
        return null;
    }

    public List<RegionLayerBean> sortRegionLayerList(int sortRule) {
        List<RegionLayerBean> sortRegionLayerBeans = null;
        if (regionLayerBeans != null && !regionLayerBeans.isEmpty()) {
            // Each bean is given the rule before Collections.sort runs, since the sort uses the
            // beans' own compareTo.
            regionLayerBeans = setSortRule(regionLayerBeans, sortRule);
            Collections.sort(regionLayerBeans);
            // Only SORT_BOTTOM_TO_TOP_LEVEL reverses the sorted list; any other rule value keeps
            // the natural order.
            if (sortRule == SORT_BOTTOM_TO_TOP_LEVEL) {
                Collections.reverse(regionLayerBeans);
            }
            // The returned list is the field itself, sorted in place, so callers and this object
            // share it; a null or empty field gives null.
            sortRegionLayerBeans = regionLayerBeans;
        }
        return sortRegionLayerBeans;
    }

    private List<RegionLayerBean> setSortRule(List<RegionLayerBean> regionLayerBeans,
                                              int sort) {
        List<RegionLayerBean> regionLayerBeanList = null;
        if (regionLayerBeans != null && !regionLayerBeans.isEmpty()) {
            for(RegionLayerBean regionLayerBean:regionLayerBeans){
                regionLayerBean.setSortRule(sort);
            }
            // Returns the same list it was given, not a copy, after changing each bean's rule.
            regionLayerBeanList = regionLayerBeans;
        }
        return regionLayerBeanList;
    }

    public List<RegionLayerBean> copyRegionLayers(List<RegionLayerBean> regionLayerBeans) {
        List<RegionLayerBean> dest = null;
        // A null argument throws NullPointerException here, and an empty list returns null instead
        // of an empty copy.
        if (!regionLayerBeans.isEmpty()) {
            // Collections.copy needs a destination at least as long as the source, so the new list
            // is filled with as many nulls first; the beans themselves are not cloned.
            RegionLayerBean[] emptyLayerBeans = new RegionLayerBean[regionLayerBeans.size()];
            dest = new ArrayList<>(Arrays.asList(emptyLayerBeans));
            Collections.copy(dest, regionLayerBeans);
        }
        return dest;
    }

}
