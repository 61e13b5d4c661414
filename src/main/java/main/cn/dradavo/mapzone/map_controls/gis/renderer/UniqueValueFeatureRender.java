/*
 * Chooses a symbol by the exact value of one field: each item is stored under its value in a map,
 * and a row whose field value maps to an enabled item gets that item's symbol. The item list keeps
 * insertion order for callers while the map serves lookups, and addRendererItem and
 * delRendererItem update both. When rendering is disabled, no item matches, or the matched item is
 * disabled, the default item's symbol is used instead. The value enters through
 * FeatureRendererItem's three-argument constructor, so it is stored as that item's expression and
 * parsed like one.
 */
package main.cn.dradavo.mapzone.map_controls.gis.renderer;

import android.graphics.Color;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;

/**
 * 基于唯一值得要素
 */
public class UniqueValueFeatureRender extends FeatureRenderer {

    private final String field;
    private FeatureRendererItem defaultRendererItem;
    private List<FeatureRendererItem> featureRendererItems = new ArrayList<>();
    /**
     * Keyed by value; adding the same value twice leaves both items in the list but only the later
     * one in the map.
     */
    private Map<String, FeatureRendererItem> featureRendererItemsMap = new HashMap<>();
    /**
     * Read by getDefaultRendererItem only when the first item's symbol yields no default.
     */
    private GeometryType geometryType;
    /**
     * 渲染是否可用
     */
    private boolean enabled = true;

    /**
     * Leaves geometryType unset until setGeometryType is called.
     */
    public UniqueValueFeatureRender(String field) {
        this.field = field;
    }

    public UniqueValueFeatureRender(String field, GeometryType geometryType) {
        this.field = field;
        this.geometryType = geometryType;
    }


    /**
     * 获得当前渲染是单色渲染，还是唯一值渲染
     *
     * @return
     */
    public boolean isSimpleRenderer() {
        // True when there are no items, in which case every row gets the default symbol.
        return featureRendererItems.size() == 0;
    }

    public void setGeometryType(GeometryType geometryType) {
        this.geometryType = geometryType;
    }


    public GeometryType getGeometryType() {
        return geometryType;
    }

    public void setDefaultRendererItem(String label, ISymbol symbol) {
        this.defaultRendererItem = new FeatureRendererItem(label, symbol);
    }


    /**
     * @param labelName 标签
     * @param value     值
     * @param symbol    此值对应的符号
     */
    public void addRendererItem(String labelName, String value, ISymbol symbol) {
        FeatureRendererItem fri = new FeatureRendererItem(labelName, value, symbol);
        this.featureRendererItems.add(fri);

        this.featureRendererItemsMap.put(value, fri);
    }


    public void delRendererItem(List<FeatureRendererItem> fris) {
        for (FeatureRendererItem item : fris) {
            this.featureRendererItems.remove(item);
            // The map entry is removed by the item's expression, which is the value it was added
            // under.
            this.featureRendererItemsMap.remove(item.getExpression());
        }
    }


    /**
     * 获取渲染符号
     *
     * @param dataRow
     * @return
     */
    public ISymbol getSymbol(DataRow dataRow) {

        return analysisRendererItem(dataRow);

    }


    private ISymbol analysisRendererItem(DataRow dataRow) {
        // A null field value matches only an item added with a null value, since HashMap accepts a
        // null key.
        final String value = dataRow.getValue(field);

        // The renderer-wide flag and the item's own flag must both be on for a value symbol to be
        // used.
        if (this.enabled && this.featureRendererItemsMap.containsKey(value)) {
            FeatureRendererItem featureRendererItem = this.featureRendererItemsMap.get(value);
            if (featureRendererItem.isEnabled()){
                return featureRendererItem.getSymbol();
            }
        }
        return this.getDefaultRendererItem().getSymbol();
    }

    /**
     * 通过该方法 可禁用/启用渲染
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Built once and then cached. With items it follows the kind of the first item's symbol;
     * otherwise it follows geometryType. Later changes to either do not replace it.
     */
    public FeatureRendererItem getDefaultRendererItem() {
        if (defaultRendererItem == null) {
            if (this.featureRendererItems != null && this.featureRendererItems.size() > 0) {
                if (this.featureRendererItems.get(0).getSymbol() instanceof SimplePolylineSymbol) {
                    defaultRendererItem = new FeatureRendererItem("", SymbolUtils.createDefaultLineSymbol());
                } else if (this.featureRendererItems.get(0).getSymbol() instanceof SimplePointSymbol) {
                    defaultRendererItem = new FeatureRendererItem("", SymbolUtils.createDefaultPointSymbol());
                } else if (this.featureRendererItems.get(0).getSymbol() instanceof SimplePolygonSymbol) {
                    defaultRendererItem = new FeatureRendererItem("", new SimplePolygonSymbol(0.3f, Color.YELLOW, true, Color.RED));
                }

                // When the first symbol is none of the three kinds, no item was built here and the
                // geometry-type default follows.
                if (defaultRendererItem != null) {
                    return defaultRendererItem;
                }
            }
            ISymbol symbol = SymbolUtils.createDefaultSymbolByGeometryType(geometryType);
            defaultRendererItem = new FeatureRendererItem("", symbol);
        }
        return defaultRendererItem;
    }

    public List<FeatureRendererItem> getFeatureRendererItems() {
        return featureRendererItems;
    }

    public String getRendererFields() {
        return this.field;
    }

    @Override
    public List<String> getAllValueTags() {
        // Builds a new list on each call, empty when field is null or empty, otherwise holding
        // just that field.
        final List<String> fields = new ArrayList<>();
        if (!TextUtils.isEmpty(this.field)) {
            fields.add(this.field);
        }
        return fields;
    }

    /**
     * 通过值获取
     * @param value
     * @return
     */
    public FeatureRendererItem getRendererItemToValue(String value) {
        // Null when no item is stored under the value.
        return this.featureRendererItemsMap.get(value);
    }
}
