/*
 * Builds a DTTemplate from a loaded GeoMap. Each feature layer becomes a DTLayer carrying its
 * table's name, alias and field list plus the layer's coordinate system and geometry type. The
 * dictionaries those fields use are gathered into one store set on the template under a fixed
 * name.
 */
package main.cn.dradavo.mapzone.map_controls.assist.template;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.Dictionarys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

public class GeoMapToTemplate {

	public static DTTemplate getDTTemplate(GeoMap geoMap) {
		DTTemplate dtemplate = new DTTemplate();
		Map<String, Dictionarys> dicStorehouses = new HashMap<String, Dictionarys>();
		String mapName = geoMap.getMapName();
		dtemplate.setName(mapName);

		List<FeatureLayer> lstFtLayers = geoMap.getFeatureLayers();
		int nFtLayersCount = lstFtLayers.size();
		for (int i = 0; i < nFtLayersCount; ++i) {
			FeatureLayer ftlayer = lstFtLayers.get(i);
			Table table = ftlayer.getTable();
			String ftLayerName = table.getTableName();
			String ftLayerAliasName = table.getTableAliasName();
			CoordinateSystem coordinateSystem = ftlayer.getCoordinateSystem();
			GeometryType geometryType = ftlayer.getGeometryType();
			DTLayer dtLayer = new DTLayer(ftLayerName, ftLayerAliasName,
					coordinateSystem, geometryType);
			List<StructField> lstStructField = table.getStructFields();
			dtLayer.setFields(lstStructField);

			dtemplate.addDTLayer(dtLayer);
		}
		// Runs after every layer is added, because dictionaries are gathered from the template's
		// layers.
		Dictionarys dicts = getDictionarys(dtemplate.getDtLayers());

		dicStorehouses.put("字典库", dicts);
		dtemplate.setDicStorehouses(dicStorehouses);
		return dtemplate;
	}

	/**
	 * 获取地图中字段中的字典
	 * @param layers
	 * @return
	 */
	private static Dictionarys getDictionarys(List<DTLayer> layers) {
		// Each layer's Table is looked up in DataManager by layer name, so every layer must be
		// registered there. For each field that has a dictionary, the table supplies it and it is
		// stored under getCacheKey.
		Dictionarys dicts = new Dictionarys();
		int nFtLayersCount = layers == null ? 0 : layers.size();
		List<Dictionary> lstDict = new ArrayList<Dictionary>();
		for (int i = 0; i < nFtLayersCount; ++i) {
			DTLayer ftlayer = layers.get(i);
			Table table = DataManager.getInstance().getTable(ftlayer.getName());
			List<StructField> lstStructField = ftlayer.getFields();
			int nStructFieldCount = lstStructField.size();
			for (int j = 0; j < nStructFieldCount; ++j) {
				StructField structField = lstStructField.get(j);
				if (structField.hasDictionary()) {
					String cacheKey = getCacheKey(structField);

					Dictionary dict = table.getFieldDictionary(structField);

					if (lstDict.contains(dict) == false) {
						// 本专题图用到的字典库
						dicts.addDictionaryCache(cacheKey, dict);
					}

				}
			}
		}
		return dicts;
	}
	
	/**
	 * Configured dictionaries are keyed by their name; others by PK, "##" and where-clause. For
	 * example, PK "T01" with where "level=1" gives "T01##level=1", and a null where gives
	 * "T01##null".
	 */
	private static String getCacheKey(StructField structField) {
		String cacheKey = null;
		if (structField.isConfigDictionary) {
			//配置字典时，使用字典库名字作为cache的key
			cacheKey = structField.configDictionaryName;
		} else {
			//字典配置表中的字典
			cacheKey = structField.sCodeTablePK + "##"
					+ structField.sCodeTableWhere;
		}
		return cacheKey;
	}

}
