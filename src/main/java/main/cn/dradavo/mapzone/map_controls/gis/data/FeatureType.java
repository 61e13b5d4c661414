/*
 * Two feature kinds: an unknown type and the ZDB type.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data;

/**
 * Feature类型枚举
 */
public enum FeatureType {
    FeatureTypeUnknown,
    FeatureTypeZDB
}
