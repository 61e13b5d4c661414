/*
 * Callback interface with two notifications: one for a changed selection and one for a changed
 * transform.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

public interface IGeoMapListener {
    void onSelectionChanged();
    void onTransformChanged();
}
