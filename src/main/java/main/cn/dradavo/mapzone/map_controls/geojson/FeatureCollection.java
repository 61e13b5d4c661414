/*
 * A mutable, ordered list of features; getFeatures returns the live list, so edits through it
 * change the collection.
 */
package main.cn.dradavo.mapzone.map_controls.geojson;

import java.util.ArrayList;
import java.util.List;

/**
 * A GeoJSON feature collection.
 */
public class FeatureCollection {
    private final List<Feature> features = new ArrayList<>();

    public void addFeature(Feature feature) {
        features.add(feature);
    }

    public List<Feature> getFeatures() {
        return features;
    }
}
