/*
 * Holds the single FeatureLayer passed at construction; the class offers no accessor for it.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public class MapRequestData {
    private FeatureLayer featureLayer;

    public MapRequestData(final FeatureLayer pFeatureLayer){
        this.featureLayer = pFeatureLayer;
    }
}
