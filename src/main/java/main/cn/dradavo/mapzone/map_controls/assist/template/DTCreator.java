/*
 * Builds a new project from a DTTemplate. It makes a project folder and creates a .zdb workspace
 * inside it, then creates one feature class per template layer. It writes the referenced
 * dictionary items and the field-to-dictionary links into system tables, and finally has
 * XmlMapManager generate the map XML for the new data. checkFields normalises each layer's fields
 * in place before the class is built, so the template's own field lists gain MZAREA and MZLENGTH.
 * A second path adds a single layer to an already open project through the shared object pool and
 * the live MapControl, and exportTemplate writes a map back out as template JSON.
 */
package main.cn.dradavo.mapzone.map_controls.assist.template;

import android.content.Context;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.dictionary.Dictionarys;
import com.draderio.mapzone.data.provider.IDataProvider;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfo;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfos;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFieldInfo;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFieldInfos;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DTCreator 主要是完成对图层信息和属性信息的设置，支持进行数据字典引用。
 * DTTemplate被序列化为json字符串
 */
public class DTCreator {

    /**
     * Returns 0 on success, or a negative code for the step that stopped it: -1 means the folder
     * could not be made, -2 means a .zdb with the template name already exists, -3 means the
     * workspace could not be created, and -4 means the map XML came back empty. For a template
     * named "Forest" under dataPath "/data", the database is /data/Forest/Forest.zdb. Files
     * created before a failing step are not removed by this method.
     */
    public static int create(Context context, DTTemplate template, String dataPath) {
        // 创建文件夹
        String projPath = createProjDirectory(template, dataPath);
        if (projPath.equals("")) {
            return -1;
        }
        // 创建zdb数据源
        File zdbTempFile = new File(projPath, template.getName() + ".zdb");
        if (zdbTempFile.exists()) {
            return -2;
        }
        String zdbPath = zdbTempFile.getAbsolutePath();
        // createDataSource also returns null for an existing file, but the check above has already
        // ruled that case out, so null here means ZDBWorkspace.create failed.
        IFeatureWorkspace workSpace = createDataSource(zdbPath);
        if (workSpace == null) {
            return -3;
        }
        // 创建矢量图层
        createFeatureClasses(workSpace, template);

        // Runs after the layers are created; its field updates target FL_SYS_TABLEMETADATA rows by
        // layer name and field name.
        saveDictionarysToZDB(context,template, zdbPath, workSpace);
        // The workspace is closed on both the failure path and the success path after this call,
        // so it stays open only until the map XML is generated.
        String mapxml = XmlMapManager.getInstance(context).createDefaultXmlForNewData(workSpace, zdbPath, template.getCoordinateSystem());
        if (TextUtils.isEmpty(mapxml)) {
            workSpace.close();
            return -4;
        }

        workSpace.close();

        return 0;
    }

    /**
     * Reuses an existing folder of the same name. It returns "" only when mkdirs fails, which
     * create turns into -1.
     */
    private static String createProjDirectory(DTTemplate template, String dataPath) {
        File file = new File(dataPath, template.getName());
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return "";
            }
        }

        return file.getAbsolutePath();
    }

    /**
     * Returns a new workspace only when no file exists at zdbPath and ZDBWorkspace.create
     * succeeds; in every other case it returns null.
     */
    private static IFeatureWorkspace createDataSource(String zdbPath) {
        File zdbFile = new File(zdbPath);
        if (!zdbFile.exists()) {
            ZDBWorkspace wsp = new ZDBWorkspace();
            if (!wsp.create(zdbPath)) {
                wsp = null;
            }
            return wsp;
        }

        return null;
    }

    /**
     * Maps the data-layer field type to the integer code passed to ZDBFieldInfo.setFieldType; for
     * example, DB_FIELDTYPE_DOUBLE gives 7. Any type without its own case falls to 0.
     */
    private static int getMZFieldType(DataTypes.DBFieldType type) {
        int nFieldType;
        switch (type) {
            case DB_FIELDTYPE_STRING: {
                nFieldType = 10;
                break;
            }
            case DB_FIELDTYPE_INTEGER: {
                nFieldType = 4;
                break;
            }
            case DB_FIELDTYPE_DOUBLE: {
                nFieldType = 7;
                break;
            }
            case DB_FIELDTYPE_DATE: {
                nFieldType = 8;
                break;
            }
            case DB_FIELDTYPE_DATETIME: {
                nFieldType = 22;
                break;
            }
            case DB_FIELDTYPE_BLOB: {
                nFieldType = 9;
                break;
            }
            default: {
                nFieldType = 0;
                break;
            }
        }

        return nFieldType;
    }

    /**
     * Every field is built as editable. Size comes from iMaxLen and precision from iDecimalDigits,
     * so a MZAREA field added by checkFields carries precision 8.
     */
    private static IFieldInfo getFieldInfo(StructField structField) {
        ZDBFieldInfo fieldInfo = new ZDBFieldInfo();

        String fieldName = structField.sFieldName;
        String fieldAliasName = structField.sFieldAliasName;
        DataTypes.DBFieldType fieldType = structField.dbFieldType;
        int nFieldType = getMZFieldType(fieldType);
        int nFieldSize = structField.iMaxLen;
        int nPression = structField.iDecimalDigits;

        fieldInfo.setFieldName(fieldName);
        fieldInfo.setFieldAliasName(fieldAliasName);
        fieldInfo.setFieldType(nFieldType);
        fieldInfo.setFieldSize(nFieldSize);
        fieldInfo.setPrecision(nPression);
        fieldInfo.setIsEditable(true);

        return fieldInfo;
    }

    /**
     * Keeps the order of the layer's field list, including any fields checkFields appended at the
     * end.
     */
    private static IFieldInfos getFieldInfos(DTLayer dtLayer) {
        ZDBFieldInfos fieldInfos = new ZDBFieldInfos();
        List<StructField> structFields = dtLayer.getFields();
        for (int i = 0; i < structFields.size(); i++) {
            StructField structField = structFields.get(i);
            IFieldInfo fieldInfo = getFieldInfo(structField);
            fieldInfos.addFieldInfo(fieldInfo);
        }
        return fieldInfos;
    }

    /**
     * Single and multi line types share one code, as do single and multi polygon types, while
     * point and multipoint get different codes; unlisted types give 0.
     */
    private static int getMZGeometryType(GeometryType geoType) {
        int nGeomType;
        switch (geoType) {
            case GeometryTypePoint: {
                nGeomType = 1;

                break;
            }
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline: {
                nGeomType = 5;
                break;
            }
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon: {
                nGeomType = 7;
                break;
            }
            case GeometryTypeMultiPoint: {
                nGeomType = 2;
                break;
            }
            default: {
                nGeomType = 0;
                break;
            }
        }

        return nGeomType;
    }

    /**
     * Gives 0 for point types, 1 for line types, 2 for polygon types, and -1 for any other type.
     */
    private static int getMZDimension(GeometryType geoType) {
        int nDimension;
        switch (geoType) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint: {
                nDimension = 0;
                break;
            }
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline: {
                nDimension = 1;
                break;
            }
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon: {
                nDimension = 2;
                break;
            }
            default: {
                nDimension = -1;
                break;
            }
        }

        return nDimension;
    }

    /**
     * Public so callers can add one layer to an existing workspace. It first changes dtLayer's
     * field list through checkFields, so both the field infos and the later register loop include
     * MZAREA and MZLENGTH. Returns null when the workspace returns no feature class.
     */
    public static FeatureLayer createFeatureClass(IFeatureWorkspace workSpace, DTLayer dtLayer) {
        checkFields(dtLayer);
        IFieldInfos fieldInfos = getFieldInfos(dtLayer);
        String strName = dtLayer.getName();
        String strAliasName = dtLayer.getAliasName();
        int nGeoType = getMZGeometryType(dtLayer.getGeometryType());
        int nSrid = dtLayer.getSrid();
        int nDimension = getMZDimension(dtLayer.getGeometryType());
        int nIndexType = 1;

        IFeatureClass featureClass = workSpace.createFeatureClass(fieldInfos, strName, strAliasName, nGeoType,
                nSrid, nDimension, nIndexType);
        // Fields are registered with the data provider only after the class exists, so a failed
        // creation leaves the StructFields unregistered.
        if (featureClass != null) {
            List<StructField> sfs = dtLayer.getFields();
            for (StructField sf : sfs) {
                sf.updateRegisterInfo(workSpace.getDataProvider());
            }
        }

        return featureClass == null ? null : new FeatureLayer(featureClass);
    }

    /**
     * Compares field names with case-sensitive equals. Each flag stays true once set, and the loop
     * stops as soon as both names are found. A missing MZAREA or MZLENGTH is appended as a double
     * with 8 decimals, MZAREA first, to the same list the layer holds, so the caller and later
     * exports see it. This happens for every geometry type, points included; for fields [ID,
     * MZAREA], only MZLENGTH is added.
     */
    private static void checkFields(DTLayer dtLayer) {
        List<StructField> fields = dtLayer.getFields();
        if (fields == null)
            return;
        boolean hasMZLength = false;
        boolean hasMzArea = false;
        for (StructField f : fields) {
            if (!hasMZLength) {
                hasMZLength = f.sFieldName.equals("MZLENGTH");
            }
            if (!hasMzArea) {
                hasMzArea = f.sFieldName.equals("MZAREA");
            }
            if (hasMzArea && hasMZLength) {
                break;
            }
        }

        // 缺少面积、长度字段时自动添加
        if (!hasMzArea) {
            StructField f1 = new StructField("MZAREA", "MZAREA", DataTypes.DBFieldType.DB_FIELDTYPE_DOUBLE);
            f1.iDecimalDigits = 8;
            fields.add(f1);
        }
        if (!hasMZLength) {
            StructField f1 = new StructField("MZLENGTH", "MZLENGTH", DataTypes.DBFieldType.DB_FIELDTYPE_DOUBLE);
            f1.iDecimalDigits = 8;
            fields.add(f1);
        }

    }

    /**
     * 在现有工程中新建图层
     * @param context
     * @param dtLayer
     * @param zdbPath
     * @param mapControl
     * @return
     */
    public static boolean createFeatureClassInProject(Context context, DTLayer dtLayer, String zdbPath, MapControl mapControl) {
        // Returns false when zdbPath is empty, names no existing file, or the feature class cannot
        // be created. Only on success is the layer added to the map and its XML entry written.
        boolean bSuccess = false;
        if ((!TextUtils.isEmpty(zdbPath)) && (new File(zdbPath).exists())) {
            // The workspace comes from the shared object pool, keyed by the path, and this method
            // does not close it.
            IFeatureWorkspace workSpace = (IFeatureWorkspace) BaseObjectPool.getDefault().lockObject(zdbPath);
            FeatureLayer layer = createFeatureClass(workSpace, dtLayer);
            if (layer != null) {
                mapControl.getGeoMap().addLayer(layer);
                XmlMapManager xmlDb = XmlMapManager.getInstance(context);
                // The layer's own coordinate system supplies the SRID for the XML entry; the data
                // manager is then initialised for the same path and workspace.
                xmlDb.insertDefaultXmlLayer(mapControl, layer, layer.getCoordinateSystem().getSrid(), zdbPath);
                xmlDb.initDataManager(context, zdbPath, workSpace);
                bSuccess = true;
            }
        }

        return bSuccess;
    }

    private static void createFeatureClasses(IFeatureWorkspace workSpace, DTTemplate template) {
        List<DTLayer> dtlayers = template.getDtLayers();
        for (int iLayer = 0; iLayer < dtlayers.size(); iLayer++) {
            DTLayer dtLayer = dtlayers.get(iLayer);

            createFeatureClass(workSpace, dtLayer);
        }
    }

    /**
     * Handles a single layer. For each field with a configured dictionary and a code table key, it
     * points the field's metadata at FL_SYS_BACKUPDICTS and copies the field's own where clause,
     * with single quotes doubled so the clause survives inside the SQL literal.
     */
    public static void saveDictionarysToZDB(DTLayer dtLayer, IFeatureWorkspace workspace) {
        IDataProvider dp = workspace.getDataProvider();
        String tableName = dtLayer.getName();
        List<StructField> sfs = dtLayer.getFields();
        for (StructField sf : sfs) {
            if (!sf.isConfigDictionary) {
                continue;
            }

            if (!TextUtils.isEmpty(sf.sCodeTablePK)) {
                String sCodeTableWhere = sf.sCodeTableWhere.replace("'", "''");
                String sql = "update FL_SYS_TABLEMETADATA set S_CODETABLEPK='FL_SYS_BACKUPDICTS',S_CODETABLEWHERE='" + sCodeTableWhere + "' where S_TABLEID='" + escapeSqlValue(tableName)
                        + "' and S_FIELDNAME='" + escapeSqlValue(sf.sFieldName) + "'";
                dp.execSql(sql);
            }
        }
    }

    /**
     * Order matters: FL_SYS_DICTS is registered and FL_SYS_BACKUPDICTS is created before any field
     * links or items are written. Only fields with isConfigDictionary set and a non-empty
     * sCodeTablePK take part.
     */
    private static void saveDictionarysToZDB(Context context, DTTemplate dttemplate, String zdbPath, IFeatureWorkspace workSpace) {
        configTable(context, zdbPath, workSpace);

        createDictionaryTable(workSpace.getDataProvider());
        Map<String, Dictionary> dictionaryMap = new HashMap<String, Dictionary>();
        List<DTLayer> layers = dttemplate.getDtLayers();
        for (DTLayer layer : layers) {
            List<StructField> fields = layer.getFields();
            for (StructField field : fields) {
                if (!field.isConfigDictionary || TextUtils.isEmpty(field.sCodeTablePK)) {
                    continue;
                }
                Dictionarys templateDictionarys = dttemplate.getDictionarys().get(field.sCodeTablePK);
                Dictionary dictionary = templateDictionarys.getDictionaryCache(field.configDictionaryName);
                // The key joins the code table and the dictionary name, for example "LAND%TYPE".
                // Two fields using the same dictionary share one entry, so its items are inserted
                // only once.
                dictionaryMap.put(field.sCodeTablePK + "%" + field.configDictionaryName, dictionary);

                // Every qualifying field is linked, even when its dictionary is already in the
                // map.
                saveDictionaryExpand(layer.getName(), field, workSpace);
            }
        }

        saveDictionaryItems(dictionaryMap, workSpace);
    }

    /**
     * 将数据字典的名称保存到zdb的字段配置中
     *
     * @param layerName
     * @param field
     * @param workSpace
     */
    private static void saveDictionaryExpand(String layerName, StructField field, IFeatureWorkspace workSpace) {
        // The dictionary name is escaped twice because it sits in a quoted value nested inside
        // another SQL literal. A name O'K becomes O''''K in the SQL text and is stored as
        // [C_DOMAINNAME]='O''K', a where clause that reads back as O'K.
        IDataProvider manager = workSpace.getDataProvider();
        String sql = "update FL_SYS_TABLEMETADATA set "
                + "S_CODETABLEPK='FL_SYS_DICTS"
                + "',S_CODETABLEWHERE='[C_DOMAINNAME]=''" + escapeSqlValue(escapeSqlValue(field.configDictionaryName))
                + "''"
                + "' where S_TABLEID='" + escapeSqlValue(layerName)
                + "' and S_FIELDNAME='" + escapeSqlValue(field.sFieldName) + "'";

        manager.execSql(sql);
    }

    /**
     * Inserts one row per item of each distinct dictionary, with one execSql call per row. The
     * column list uses FIELD_NAMES entries 0, 1, 2, 4, 5, 6 and 7, skipping 3. The values follow
     * in the same order: getLID, parentId, nJb, dictionary name, dictionary key, code and item
     * name.
     */
    private static void saveDictionaryItems(Map<String, Dictionary> dictionaryMap, IFeatureWorkspace workSpace) {
        IDataProvider dp = workSpace.getDataProvider();
        for (Map.Entry<String, Dictionary> entry : dictionaryMap.entrySet()) {
            Dictionary dictionary = entry.getValue();

            List<DictionaryItem> items = dictionary.getDictionaryItems();
            for (DictionaryItem dicItem : items) {
                StringBuilder sql = new StringBuilder();
                // Every value, numeric ones included, is written as a quoted literal. Only the
                // dictionary name, the dictionary key, the code and the item name pass through
                // escapeSqlValue.
                sql.append("insert into ")
                        .append("FL_SYS_BACKUPDICTS").append("(")
                        .append(DTConsts.FIELD_NAMES[0]).append(",")
                        .append(DTConsts.FIELD_NAMES[1]).append(",")
                        .append(DTConsts.FIELD_NAMES[2]).append(",")
                        .append(DTConsts.FIELD_NAMES[4]).append(",")
                        .append(DTConsts.FIELD_NAMES[5]).append(",")
                        .append(DTConsts.FIELD_NAMES[6]).append(",")
                        .append(DTConsts.FIELD_NAMES[7])
                        .append(")").append(" values('")
                        .append(dicItem.getLID()).append("','")
                        .append(dicItem.parentId).append("','")
                        .append(dicItem.nJb).append("','")
                        .append(escapeSqlValue(dictionary.getDictionaryName())).append("','")
                        .append(escapeSqlValue(dictionary.getDictionaryKey())).append("','")
                        .append(escapeSqlValue(dicItem.code)).append("','")
                        .append(escapeSqlValue(dicItem.name)).append("'")
                        .append(")");
                dp.execSql(sql.toString());
            }
        }
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSqlValue(Object value) {
        // String.valueOf turns null into the text "null", so a null value is stored as that word
        // rather than as SQL NULL.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 在FL_SYS_DATAREG和FL_SYS_TABLE中注册FL_SYS_DICTS表
     *
     * @param context
     * @param zdbPath
     * @param workSpace
     */
    private static void configTable(Context context, String zdbPath, IFeatureWorkspace workSpace) {
        // Registers FL_SYS_DICTS, the table that saveDictionaryExpand names as each field's code
        // table. I_TABLETYPE is written as the ordinal of TableType.TableOrdinary.
        IDataProvider dp = workSpace.getDataProvider();
        dp.execSql("insert  into FL_SYS_DATAREG (S_TABLEID,S_TABLENAME,S_TABLEALIASNAME)  values('FL_SYS_DICTS','FL_SYS_DICTS','FL_SYS_DICTS')");

        StringBuilder sb = new StringBuilder();
        // S_TREETABLEFIELD is one comma-separated literal: FIELD_NAMES 0, 1, 6, 7 and 2, then two
        // empty slots, then 3 and 4. S_CODETABLEFIELD is fixed to C_VALCODE,C_VALNAME.
        sb.append("insert  into FL_SYS_TABLE (S_TABLEID,S_TREETABLEFIELD,S_CODETABLEFIELD,I_TABLETYPE)  values('FL_SYS_DICTS','")
                .append(DTConsts.FIELD_NAMES[0]).append(",")
                .append(DTConsts.FIELD_NAMES[1]).append(",")
                .append(DTConsts.FIELD_NAMES[6]).append(",")
                .append(DTConsts.FIELD_NAMES[7]).append(",")
                .append(DTConsts.FIELD_NAMES[2]).append(",,,")
                .append(DTConsts.FIELD_NAMES[3]).append(",")
                .append(DTConsts.FIELD_NAMES[4]).append("','C_VALCODE,C_VALNAME',")
                .append(DataTypes.TableType.TableOrdinary.ordinal())
                .append(")");
        dp.execSql(sb.toString());

    }

    /**
     * 创建数据字典表 FL_SYS_BACKUPDICTS 并注册，返回表ID
     *
     * @param manager
     */
    public static String createDictionaryTable(IDataProvider manager) {
        // Uses a plain CREATE TABLE, so it expects the workspace not to contain FL_SYS_BACKUPDICTS
        // yet; create calls it once on a freshly made .zdb. It returns the table name, which is
        // also used as the table id.
        String TN_DICTIONARY = "FL_SYS_BACKUPDICTS";

        String sql = "CREATE TABLE " +
                TN_DICTIONARY + "(" +
                "I_ID INTEGER PRIMARY KEY AUTOINCREMENT," +//主键，自增
                "I_PARID BIGINT ," +//父节点对应的主键
                "C_CODE NVARCHAR(20) ," +
                "C_DESCRIBE NVARCHAR(20) ," +
                "I_JB INT ," +

                "I_ISUSED SMALLINT ," +
                "I_ISEDIT SMALLINT ," +
                "I_BH INT ," +

                "C_DOMAINNAME NVARCHAR(50) " +//数据字典名称
                ")";

        manager.execSql(sql);

        String tableId = TN_DICTIONARY;
        String tableName = TN_DICTIONARY;
        String tableAlias = "数据字典";

        // The registration rows are inserted after the table exists. FL_SYS_DATAREG gets OBJECTID
        // 1, and FL_SYS_TABLE lists all nine columns as tree fields and C_CODE,C_DESCRIBE as code
        // fields.
        sql = "INSERT INTO FL_SYS_DATAREG(" +
                "OBJECTID,I_VERSION,I_GROUPNAME," +
                "S_TABLEID,S_TABLENAME,S_CONNECTIONID,S_TABLEALIASNAME" +
                ") VALUES(" + "1,1,'数据字典'," + "'" + tableId + "'," + "'" + tableName + "'," + "'','" + tableAlias + "')";

        manager.execSql(sql);

        sql = "INSERT INTO FL_SYS_TABLE(" +
                "I_VERSION,S_TABLEID,S_TABLEALIASNAME," +
                "S_TREETABLEFIELD,S_CODETABLEFIELD,I_TABLETYPE,S_TABLEGROUP" +
                ") VALUES(" + "1,'" + tableId + "','" + tableAlias + "'," +
                "'I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH,C_DOMAINNAME'," +
                "'C_CODE,C_DESCRIBE'," + "'1','数据字典')";

        manager.execSql(sql);

        return tableId;
    }

    /**
     * Rebuilds a template from the map with GeoMapToTemplate, serialises it, writes it to
     * filePath, and returns what saveJSONToFile reports. If serialisation throws, the stack trace
     * is printed and jso is passed on as null.
     */
    public static boolean exportTemplate(GeoMap geoMap, String filePath) {
        DTTemplate dtTemplate = GeoMapToTemplate.getDTTemplate(geoMap);
        JSONObject jso = null;
        try {
            jso = dtTemplate.saveToJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JSONToFile.saveJSONToFile(jso, filePath);
    }
}
