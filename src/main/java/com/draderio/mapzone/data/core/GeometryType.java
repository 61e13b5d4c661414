/*
 * Enumerates feature geometry kinds: unknown, single and multi point, polyline and polygon forms,
 * and mixed collections.
 */
package com.draderio.mapzone.data.core;

/**
 * 图元类型
 */
public enum GeometryType {
    GeometryTypeUnknown,
    GeometryTypePoint,
    GeometryTypeMultiPoint,
    GeometryTypePolyline,
    GeometryTypeMultiPolyline,
    GeometryTypePolygon,
    GeometryTypeMultiPolygon,
    GeometryTypeCollection,
}
