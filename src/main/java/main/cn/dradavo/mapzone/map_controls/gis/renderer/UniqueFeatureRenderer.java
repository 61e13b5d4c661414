/*
 * Chooses a symbol for a data row from ordered expression branches. Each item's expression is
 * filled with the row's values by calcExpression and evaluated by the temporary data provider, and
 * the first one that is true supplies the symbol. Rows that match no branch get the default item's
 * symbol, a fixed polygon symbol created on first use if none was set. addRendererItem also keeps
 * a duplicate-free list of every field any branch names, which getAllValueTags returns.
 */
package main.cn.dradavo.mapzone.map_controls.gis.renderer;

import android.graphics.Color;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.provider.IDataProvider;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;

public class UniqueFeatureRenderer extends FeatureRenderer {
    private FeatureRendererItem defaultRendererItem;
    private List<FeatureRendererItem> featureRendererItems = new ArrayList<>();

    /**
     * Field names from all branches in first-seen order; getAllValueTags hands out this list
     * itself.
     */
    private List<String> allValueTags = new ArrayList<String>();

    public void setDefaultRendererItem(String label, ISymbol symbol) {
        this.defaultRendererItem = new FeatureRendererItem(label, symbol);
    }


    /**
     * @param labelName  lab标签
     * @param expression 条件表达式
     * @param symbol     符合此条件表达式是的渲染
     */
    public void addRendererItem(String labelName, String expression, ISymbol symbol) {
        FeatureRendererItem fri = new FeatureRendererItem(labelName, expression, symbol);
        this.featureRendererItems.add(fri);

        List<String> valueTags = fri.getValueTags();
        for (int i = 0; i < valueTags.size(); i++) {
            // Skips names already present: branches [DJ]='1' and [DJ]='2' and [MJ]>5 give DJ, MJ.
            int index = this.allValueTags.indexOf(valueTags.get(i));
            if (index == -1)
                this.allValueTags.add(valueTags.get(i));

        }
    }


    /**
     * 通过labelName获取rendererItem
     *
     * @param labelName
     * @return
     */
    public FeatureRendererItem getRendererItemTolabelName(String labelName) {

        // Returns the first item whose label equals labelName, or null; labelName must not be null
        // because equals is called on it.
        for (FeatureRendererItem item : this.featureRendererItems) {
            if (labelName.equals(item.getLabelName())) {
                return item;
            }
        }
        return null;
    }

    public FeatureRendererItem getRendererItemToExpression(String expression) {
        // Same search by exact expression text; the first match wins.
        for (FeatureRendererItem item : this.featureRendererItems) {
            if (expression.equals(item.getExpression())) {
                return item;
            }
        }
        return null;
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


    /**
     * This uses getDefaultRendererItem, so rows that match no item fall back to the lazily created
     * default when none has been set.
     */
    private ISymbol analysisRendererItem(DataRow dataRow) {

        // Branches are tried in the order they were added, so an earlier true branch hides later
        // ones.
        for (FeatureRendererItem faultRendererItem : featureRendererItems) {

            String expression = faultRendererItem.calcExpression(dataRow);
            IDataProvider provider = DataManager.getInstance().getTempDataProvider();
            if (provider.isExpressionTrue(expression)) {
                return faultRendererItem.getSymbol();
            }
        }

        return getDefaultRendererItem().getSymbol();

    }

    public FeatureRendererItem getDefaultRendererItem() {
        // Created once and cached; setDefaultRendererItem replaces it.
        if (defaultRendererItem == null) {
            ISymbol symbol1 = SymbolUtils.createSymbol(GeometryType.GeometryTypePolygon,
                    Color.rgb(0, 0, 255), Color.rgb(211, 249, 210), true, 0.5f, 5);

            defaultRendererItem = new FeatureRendererItem("", symbol1);
        }
        return defaultRendererItem;
    }

    public List<FeatureRendererItem> getFeatureRendererItems() {
        return featureRendererItems;
    }


    /**
     * Joins each branch's getFields output with commas and cuts the final comma. Names repeated
     * across branches stay repeated, so DJ and DJ,MJ give DJ,DJ,MJ.
     */
    public String getRendererFields() {
        StringBuffer fieldsBuffer = new StringBuffer();
        for (FeatureRendererItem featureRendererItem : this.featureRendererItems) {
            String fields = featureRendererItem.getFields();
            fieldsBuffer.append(fields).append(",");

        }

        String fields = fieldsBuffer.toString();
        return fields.toString().substring(0, fields.toString().length() - 1);
    }

    @Override
    public List<String> getAllValueTags() {
        return this.allValueTags;
    }
}
