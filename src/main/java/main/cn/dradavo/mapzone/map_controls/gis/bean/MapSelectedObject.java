/*
 * Identifies one selected record by the layer that holds it and a string id, and turns that pair
 * into a display label, a data row or a geometry. getDataRow and toString both find the record by
 * querying the FeatureLayer's table for pk_uid equal to the id and taking the first row. toString
 * takes its text from the table struct's distinguishable value if one is set, otherwise from the
 * layer's label definition. If neither yields text, it falls back to the id.
 */
package main.cn.dradavo.mapzone.map_controls.gis.bean;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.label.ILabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelMultiple;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelSingle;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;

public class MapSelectedObject {
    private ILayer container;
    private String id;

    public MapSelectedObject(ILayer container, String id) {
        this.container = container;
        this.id = id;
    }

    public ILayer getContainer() {
        return container;
    }

    public String getId() {
        return id;
    }
    
    public String getItemName() {
    	// Needs no table query; a layer named Roads with id 12 gives "Roads: 12".
    	return container.getName() + ": " + getId();
    }
    
    public DataRow getDataRow() {
    	// Only a FeatureLayer container with a table can supply a row; every other case returns
    	// null, which getGeometry passes on as null.
    	if (container instanceof FeatureLayer) {
        	FeatureLayer f = (FeatureLayer)container;
        	Table t = f.getTable();
        	if (t != null) {
        		return t.Query("*", "pk_uid=" + getId()).get(0);
        	}
        }
    	return null;
    }
    
    @Override
    public String toString() {
    	String describe = "";
    	String layerName = "";
        if (container instanceof FeatureLayer) {
        	FeatureLayer f = (FeatureLayer)container;
        	layerName = f.getName();
        	Table t = f.getTable();
        	if (t == null) {
        		// Without a table there is nothing to describe; for example, layer Roads with id
        		// 12 gives "(Roads) 索引:12".
        		return "(" + layerName + ") " + "索引:" + id;
        	}
        	Struct struct = t.getStructInfo();
        	if (struct != null && !TextUtils.isEmpty(struct.getDistinguishableValue())) { 		    	
    		    describe = struct.getDistinguishable(t.Query("*", "pk_uid=" + id).get(0));
        	} else {
        		ILabel label = f.getiLabel();
        		if (label == null) {
        			describe = null;
        		} else {
        			describe = getLableDescribe(label, t.Query("*", "pk_uid=" + id).get(0), t);
        		}
        	}        	        	                 
        }
        // A container that is not a FeatureLayer leaves layerName empty, giving "() 索引:" plus the
        // id; a null or empty describe takes the same index form.
        return TextUtils.isEmpty(describe) ? "(" + layerName + ") " + "索引:" + id : "(" + layerName + ") " + describe;
    }
    
    private String getLableDescribe(ILabel label, DataRow dataRow, Table t) {
    	String describe = null;
    	if (label instanceof LabelSingle) {
    		String field = ((LabelSingle)label).getExpression();
    		// Drops the first and last characters of the expression, so "[NAME]" becomes "NAME".
    		field = field.substring(1, field.length() - 1);
    		StructField structField = t.getStructField(field);
    		if (structField != null) {
    			String sFieldAliasName = t.getStructField(field).sFieldAliasName; 
            	describe = sFieldAliasName + ":" + dataRow.getValueName(field) + " ";
            } else {
            	// With no matching struct field, the stripped field name itself is shown.
            	describe = field;
            }
    	} else if (label instanceof LabelMultiple) {
    		LabelMultiple labelMultiple = (LabelMultiple)label;
    		// Each LabelSingle part contributes "alias:value " with a trailing space, so two parts
    		// read like "A:x B:y ".
    		describe = getLableDescribe(labelMultiple.getLabA(), dataRow, t) + getLableDescribe(labelMultiple.getLabB(), dataRow, t);
    	} 
    	return describe;
    }

    public IGeometry getGeometry(){
        if (getDataRow() == null){
            return  null;
        }else {
            return  (IGeometry) getDataRow().getGeometry();
        }
    }

    public String getID(){
        // Returns the same value as getId.
        return id;
    }
}
