/*
 * Renders every feature with one symbol, kept in a single FeatureRendererItem without an
 * expression; setSymbol and getSymbol pass through to that item.
 */
package main.cn.dradavo.mapzone.map_controls.gis.renderer;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;

/**
 * 简单渲染器<br/>
 * geoFeature的渲染只有一个symbol
 */
public class SimpleFeatureRenderer extends FeatureRenderer {

    private FeatureRendererItem rendererItem;


    public SimpleFeatureRenderer(String labelName, ISymbol symbol) {
        rendererItem = new FeatureRendererItem(labelName, symbol);
    }


    /**
     * 设置Symbol
     *
     * @param symbol
     */
    public void setSymbol(ISymbol symbol) {
        rendererItem.setSymbol(symbol);
    }


    public ISymbol getSymbol() {
        return rendererItem.getSymbol();
    }


    @Override
    public List<String> getAllValueTags() {

        // Returns null instead of a field list, since no expression names any field.
        return null;
    }
}
