/*
 * Holds a map template (a name, layers with their field definitions, and named dictionary stores)
 * and converts it to and from a JSONObject. loadFrom(JSONObject) reads the name, then every
 * dictionary store through jsonToDicMap, then each layer with its fields; saveToJson writes the
 * name, layers and stores back under the same keys. In JSON each dictionary item is a string whose
 * leading '#' characters give its depth in a tree. jsonToDictionary turns that depth into parent
 * ids, and dictionaryToJson rebuilds the '#' prefix from parent ids. Item ids come from the static
 * counter dicItemCount, which loadFrom resets so ids run 1, 2, 3… across all dictionaries of one
 * load.
 */
package main.cn.dradavo.mapzone.map_controls.assist.template;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.dictionary.Dictionarys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTTemplate implements DTConsts {
	
	private String name;

	/**
	 * Created on demand by getDtLayers and replaced by a fresh list on each loadFrom(JSONObject).
	 */
	private List<DTLayer> dtLayers;

	private List<DTTable> dtTables;
	
	/**
	 * Keyed by store name; each value holds that store's dictionaries, themselves keyed by
	 * dictionary name when loaded from JSON.
	 */
	private Map<String, Dictionarys> dicStorehouses;
	
	/**
	 * Static, so shared by every instance: it counts dictionary items read since the last reset
	 * and is the base for new item ids. Example: a first dictionary of 3 items gets ids 1 to 3,
	 * and the next starts at 4.
	 */
	private static int dicItemCount = 0;

	/**
	 * Set only through setCoordinateSystem; neither loading nor saving reads or writes it.
	 */
	private CoordinateSystem coordinateSystem;

	/**
	 *
	 * 添加图层
	 */
	public void addDTLayer(DTLayer layer) {
		// Goes through getDtLayers so adding works before any load has created the list.
		getDtLayers().add(layer);
	}

	
	/*
	 *   加载模板文件
	 */
	public boolean loadFrom(String file) throws JSONException {
		//在加载一个新的模板文件前清空字典项的数量
		dicItemCount = 0;
		
		return false;
	}

	public boolean loadFrom(JSONObject json) throws JSONException {
		
		// Reset before the dictionaries are read so item ids of this load start at 1.
		dicItemCount = 0;

		// Discards layers from an earlier load or from addDTLayer; name and dictionary stores are
		// overwritten below as well.
		dtLayers = new ArrayList<DTLayer>();

		// 模板名称
		this.name = json.getString("\u6a21\u677f\u540d\u79f0");

		// 加载地图库字典内容
		this.dicStorehouses = jsonToDicMap(json);

		// 加载图层数据
		JSONArray jsonLayers = json.getJSONArray("\u56fe\u5c42");
		for (int i = 0; i < jsonLayers.length(); ++i) {
			JSONObject jlayer = jsonLayers.getJSONObject(i);
			DTLayer dtLayer = jsonToDTLayer(jlayer);

			// 构建当前图层字段
			JSONArray jFields = jlayer.getJSONArray("\u5b57\u6bb5");
			// The layer name is passed on so each field records the table it belongs to.
			List<StructField> fields = jsonToFields(jFields, dtLayer.getName());
			dtLayer.setFields(fields);
			this.dtLayers.add(dtLayer);
		}
		// Failures surface as JSONException, so a normal return is always true.
		return true;
	}


	/**
	 *
	 * 获取坐标系统
	 */
	public CoordinateSystem getCoordinateSystem() {
		return coordinateSystem;
	}

	public void setCoordinateSystem(CoordinateSystem coordinateSystem) {
		this.coordinateSystem = coordinateSystem;
	}

	/**
	 *
	 * 保存成json格式的数据
	 */
	public JSONObject saveToJson() throws JSONException {
		JSONObject jsonData = new JSONObject();

		// 添加模板名称
		jsonData.put("\u6a21\u677f\u540d\u79f0", name);

		// 写入图层数据
		List<DTLayer> dtlayers = getDtLayers();
		JSONArray array = new JSONArray();
		for (DTLayer layer : dtlayers) {
			array.put(layer.toJson());
		}
		jsonData.put("\u56fe\u5c42", array);

		// 导出二维字典库
		JSONArray jsonDictionarys = dicStorehousesToJSONArray(getDictionarys());
		jsonData.put("\u5b57\u5178", jsonDictionarys);

		return jsonData;
	}
	
	/**
	 * 地图中存在的字典库集合转成JSONArray
	 * @param dicStorehouses
	 * @return
	 * @throws JSONException
	 */
	private static JSONArray dicStorehousesToJSONArray(Map<String, Dictionarys> dicStorehouses) throws JSONException {
		// One object per store, holding its name and its dictionaries; HashMap iteration means
		// store order is not fixed.
		JSONArray array = new JSONArray();
		for (Map.Entry<String, Dictionarys> entry : dicStorehouses.entrySet()) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("\u5b57\u5178\u5e93\u540d", entry.getKey());
			jsonObject.put("\u5b57\u5178\u5e93", dictionarysToJson(entry.getValue()));
			array.put(jsonObject);
		}
		
		return array;
	}
	
	/**
	 * 保存地图中的字典库集合
	 * @param dicStorehouses
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject dicStorehousesToJson(Map<String, Dictionarys> dicStorehouses) throws JSONException {
		// Returns null for a null map, otherwise an object holding the store array under the
		// dictionary key.
		JSONObject object = null;
		if (dicStorehouses != null) {
			object = new JSONObject();
			object.put("\u5b57\u5178", dicStorehousesToJSONArray(dicStorehouses));
		}
		
		return object;
	}

	
	/**
	 * 将字典库中所有的字典数据转成JSONArray
	 * @param dictionarys
	 * @return
	 * @throws JSONException
	 */
	private static JSONArray dictionarysToJson(Dictionarys dictionarys) throws JSONException {
		// Returns null for null input; each dictionary's name is taken from its toString().
		JSONArray array = null;
		if (dictionarys != null) {
			array = new JSONArray();
			List<Dictionary> dictionaries = dictionarys.getDictionaryCaches();
			for(int i = 0; i < dictionaries.size(); ++i) {
				Dictionary dictionary = dictionaries.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("\u5b57\u5178\u540d\u79f0", dictionary.toString());
				jsonObject.put("\u5b57\u5178\u9879", dictionaryToJson(dictionary));
				array.put(i, jsonObject);
			}
		}
		
		return array;
	}
	
	/**
	 *
	 * 将字典转换成json数组
	 */
	private static JSONArray dictionaryToJson(Dictionary dictionary)
			throws JSONException {
		// Rebuilds the '#' depth prefix that jsonToDictionary reads. A child's parent must come
		// earlier in the list, because the parent's depth is looked up by its LID. Example: root A
		// (parentId 0) is written plain, child B whose parentId is A's LID becomes "#B", and B's
		// child C becomes "##C".
		JSONArray array = null;
		if (dictionary != null) {
			array = new JSONArray();
			List<DictionaryItem> dicItems = dictionary.getDictionaryItems();
			Map<String, Integer> paretIds = new HashMap<String, Integer>();
			for (int i = 0; i < dictionary.getDictionaryItems().size(); ++i) {
				DictionaryItem dicItem = dicItems.get(i);
				// Both -1 and 0 count as having no parent, so the item is written at depth 0.
				if (dicItem.parentId == -1 || dicItem.parentId == 0) {
					paretIds.put(dicItem.getLID(), 0);
					array.put(i, dicItem.getCodeAndName());
				} else {
					// +1代表当前字典项的缩进量
					int indentCount = paretIds.get("" + dicItem.parentId) + 1;
					// Record this item's depth under its own LID so its children can add one more
					// level.
					paretIds.put(dicItem.getLID(), indentCount);
					String indentStr = "";
					for(int m = 0; m < indentCount; m++){
						 indentStr += "#";
					}
					array.put(i, indentStr + dicItem.getCodeAndName());
				}
				
			}
		}
		
		return array;
	}

	public List<DTLayer> getDtLayers() {
		if (dtLayers == null) {
			dtLayers = new ArrayList<DTLayer>();
		}
		return dtLayers;
	}
	
	/**
	 * Created on demand so callers such as saveToJson never receive null.
	 */
	public Map<String, Dictionarys> getDictionarys(){
		if (dicStorehouses == null) {
			dicStorehouses = new HashMap<String,Dictionarys>();
		}
		return dicStorehouses;
	}
	
	public void setDicStorehouses(Map<String, Dictionarys> dicStorehouses) {
		this.dicStorehouses = dicStorehouses;
	}


	/**
	 * 将json文件保存的数据变成字典项
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	private static Dictionary jsonToDictionary(JSONObject json)
			throws JSONException {
		// Ids start after all items read so far in this load. Depth is lastIndexOf('#') + 1, and
		// paretIds maps depth to the latest id seen at that depth. Example with startIndex 1:
		// "01-A" gets id 1, depth 0, parent 0; "#0101-B" gets indentIndex 0, id 2, put(1, 2),
		// parent get(0) = 1; "##010101-C" gets id 3, put(2, 3), parent get(1) = 2.
		int startIndex = dicItemCount + 1;
		SparseIntArray paretIds = new SparseIntArray();
		String name = json.getString("\u5b57\u5178\u540d\u79f0");
		JSONArray jsonDictItems = json.getJSONArray("\u5b57\u5178\u9879");
		// The counter moves by the whole item count before the loop, so the next dictionary's ids
		// follow this one's.
		dicItemCount += jsonDictItems.length();
		Dictionary dict = new Dictionary(name, name); 
		for (int i = 0; i < jsonDictItems.length(); ++i) {
			String item = jsonDictItems.getString(i);
			int indentIndex = item.lastIndexOf("#");
			// The text after the last '#' is split on '-': index 0 is the code and index 1 the
			// name. A name holding '-' keeps only its first part, and a string with no '-' throws
			// ArrayIndexOutOfBoundsException.
			String[] codename = item.substring(indentIndex + 1).split("-");
			int lid = startIndex + i;
			DictionaryItem di = new DictionaryItem(codename[1], codename[0], codename[1], String.valueOf(lid));
			// Level is depth + 1: root items get 1, their children 2.
			di.nJb = indentIndex + 2;
			if (indentIndex == -1) {
				// A new root clears the depth map so its children cannot attach to an earlier
				// root's items.
				paretIds = new SparseIntArray();
				paretIds.put(0, lid);
				di.parentId = 0;
			} else {
				paretIds.put(indentIndex + 1, lid);

				// SparseIntArray.get returns 0 for a missing key, so an item more than one level
				// deeper than the item before it gets parent 0.
				di.parentId = paretIds.get(indentIndex);
			}
			
			dict.add(di);
		}
		return dict;
	}
	
	private static Dictionarys jsonToDictionarys(JSONArray jsonArray)
			throws JSONException {
		Dictionarys dictionarys = new Dictionarys();
		for (int i = 0; i < jsonArray.length(); ++i) {
			JSONObject jDict = jsonArray.getJSONObject(i);
			Dictionary dictionary = jsonToDictionary(jDict);
			dictionarys.addDictionaryCache(dictionary.getDictionaryName(), dictionary);
		}
		return dictionarys;
	}
	
	
	/**
	 * 字典库集合
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static Map<String,Dictionarys> jsonToDicMap(JSONObject json) throws JSONException{
		// Each store element needs a name and a dictionary array; when a store name repeats, the
		// later one replaces the earlier in the map. Called outside loadFrom, ids continue from
		// the current counter.
		Map<String, Dictionarys> dictionarysMap = new HashMap<String, Dictionarys>();
		JSONArray jsonDictStores = json.getJSONArray("\u5b57\u5178");
		for (int i = 0; i < jsonDictStores.length(); i++) {
			JSONObject jDictStore = jsonDictStores.getJSONObject(i);
			Dictionarys dictionarys = jsonToDictionarys(jDictStore.getJSONArray("\u5b57\u5178\u5e93"));
			String dictStoreName = jDictStore.getString("\u5b57\u5178\u5e93\u540d");
			dictionarysMap.put(dictStoreName, dictionarys);
		}
		
		return dictionarysMap;
	}



	/**
	 * 创建模板文件中字段集合
	 * 
	 * @param jFields
	 * @return
	 * @throws JSONException
	 */
	private List<StructField> jsonToFields(JSONArray jFields, String layerName)
			throws JSONException {
		// All five keys are required per field; length and decimal digits go through
		// Integer.valueOf, so non-numeric text throws NumberFormatException.
		List<StructField> structFields = new ArrayList<StructField>();
		for (int m = 0; m < jFields.length(); m++) {
			JSONObject jField = jFields.getJSONObject(m);
			String name = jField.getString("\u5b57\u6bb5\u540d\u79f0");
			String alias = jField.getString("\u5b57\u6bb5\u522b\u540d");
			String type = jField.getString("\u5b57\u6bb5\u7c7b\u578b");
			String len = jField.getString("\u5b57\u6bb5\u957f\u5ea6");
			String digit = jField.getString("\u5b57\u6bb5\u5c0f\u6570\u4f4d");

			// Type text matching no case falls back to string.
			DataTypes.DBFieldType dft = DataTypes.DBFieldType.DB_FIELDTYPE_STRING;
			switch (type) {
			case "\u6587\u672c\u578b":
				dft = DataTypes.DBFieldType.DB_FIELDTYPE_STRING;
				break;
			case "\u53cc\u7cbe\u5ea6\u578b":
				dft = DataTypes.DBFieldType.DB_FIELDTYPE_DOUBLE;
				break;
			case "\u6574\u578b":
				dft = DataTypes.DBFieldType.DB_FIELDTYPE_INTEGER;
				break;
			case "\u65e5\u671f\u578b":
				dft = DataTypes.DBFieldType.DB_FIELDTYPE_DATE;
				break;
			case "\u65e5\u671f\u65f6\u95f4":
				dft = DataTypes.DBFieldType.DB_FIELDTYPE_DATETIME;
				break;
			default:
				break;
			}

			StructField sf = new StructField();
			sf.sFieldName = name;
			sf.sFieldAliasName = alias;
			sf.dbFieldType = dft;
			sf.iMaxLen = Integer.valueOf(len);
			sf.iDecimalDigits = Integer.valueOf(digit);
			sf.dbTableName = layerName;
			//配置过字典
			String configDictionary = jField.has("\u5b57\u6bb5\u5b57\u5178")
					? jField.getString("\u5b57\u6bb5\u5b57\u5178") : null;
			if (configDictionary != null) {
				String[] dictInfo = configDictionary.split(":");
				//配置字典中存在字典PK和字典的名字
				if (dictInfo.length > 1 && !TextUtils.isEmpty(dictInfo[0]) && !TextUtils.isEmpty(dictInfo[1])) {
					sf.isConfigDictionary = true;
					sf.sCodeTablePK = dictInfo[0];
					sf.configDictionaryName = dictInfo[1];
				}
			}
		
			structFields.add(sf);
		}

		return structFields;
	}

	/**
	 * 创建模板文件中的图层
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	private DTLayer jsonToDTLayer(JSONObject json) throws JSONException {
		// All four keys are required; the coordinate system is an integer code passed to
		// CoordinateSystem.create, and non-numeric text throws NumberFormatException.
		String layerName = json.getString("\u56fe\u5c42\u540d\u79f0");
		String layerAliasName = json.getString("\u56fe\u5c42\u522b\u540d");
		String layerType = json.getString("\u56fe\u5c42\u7c7b\u578b");
		String coordSystem = json.getString("\u5750\u6807\u7cfb\u7edf");

		// Unrecognised layer type text falls back to multipolygon.
		GeometryType gt = GeometryType.GeometryTypeMultiPolygon;
		switch (layerType) {
		case "\u70b9\u56fe\u5c42":
			gt = GeometryType.GeometryTypePoint;
			break;
		case "\u7ebf\u56fe\u5c42":
			gt = GeometryType.GeometryTypeMultiPolyline;
			break;
		case "\u9762\u56fe\u5c42":
			gt = GeometryType.GeometryTypeMultiPolygon;
			break;
		default:
			break;
		}

		DTLayer layer = new DTLayer(layerName, layerAliasName,
				CoordinateSystem.create(Integer.parseInt(coordSystem)), gt);
		return layer;
	}

	public String getName() {
		return name;
	}
	/**
	 *
	 * 修改模板名称
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	public List<DTTable> getDTTables(){
		return dtTables;
	}


	/**
	 * 判断模板中是否存在指定名称的图层
	 * @param tableName
	 * @return
	 */
	public boolean existTable(String tableName) {
		// Compares layer names by exact, case-sensitive equality; gives false when there are no
		// layers.
		boolean exist = false;
		if (dtLayers == null || dtLayers.size() == 0) {
			return exist;
		} else {
			for (DTLayer dtTable : dtLayers) {
				if (dtTable.getName().equals(tableName)) {
					exist = true;
					break;
				}
			}
		}
		
		return exist;
	}
}
