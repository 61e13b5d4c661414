/*
 * Keeps the per-layer settings of one table, named by structName, and moves them between memory
 * and a shared JSON settings file whose "图层" array holds one entry per table. saveProperties reads
 * the whole file, uses putJsonValue to update or append the entry whose table-name key matches
 * structName, stamps the version and rewrites the file. loadProperties takes one such entry and
 * fills the fields through one parse helper per section. The three template methods then turn
 * bracketed field names in the stored expressions into a data row's values. Both directions look
 * up structName's table through DataManager, so structName must be set first.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.AutofillAreaOrLengthBean;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.bean.CustomQueryBean;
import com.draderio.mapzone.data.bean.CustomQueryFieldBean;
import com.draderio.mapzone.data.bean.ExtendsFieldRuleBean;
import com.draderio.mapzone.data.bean.FieldAutoFillCalculate;
import com.draderio.mapzone.data.bean.FieldAutoFillConst;
import com.draderio.mapzone.data.bean.FieldAutoFillCrossLayer;
import com.draderio.mapzone.data.bean.FieldAutoIncrementRule;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.draderio.mapzone.data.bean.TimeFieldBean;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.mzform.valuerule.ValueRule;
import com.draderio.mapzone.mzform.valuerule.ValueRuleManager;
import com.draderio.mapzone.mzform.valuerule.ValueRuleUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor or setter in this class assigns structName. It is protected, so it has to be set
 * from a subclass or the same package before saving or loading query definitions, since both
 * compare or look up by it.
 */
public class StructProperties
{
    /**
     * Written under the "version" key on every save, replacing any older number in the file.
     * loadProperties does not read it, so entries are parsed the same way whatever version they
     * were saved with.
     */
    public static final int version = 11;

    // 面积/长度
    public static final String JSONOBJ_COUNTCASE = "计算方案";
    /**
     * These keys, together with GET_DECIMAL_ACCURACY, make up the area and length sub-objects.
     * saveAutofillAreaOrLength writes them and parseAreaJsonObject reads them, so changing a
     * literal leaves values already in files unread.
     */
    public static final String JSONOBJ_SELECTEDFIELD = "字段";
    public static final String JSONOBJ_SELECTEDUNIT = "单位";
    public static final String JSONOBJ_PROJECTIONCOORDINATE = "投影坐标系";

    // 图层JSON结构
    public final static String DISTINGUISHABLE_JSONNAME = "可区分标识定义"; // 属性：可区分标识
    /**
     * The literal text of each key is what appears in the settings file. Writer and parser share
     * these constants, so editing one still round-trips new saves but loses the values of entries
     * written before the change.
     */
    public final static String DARA_LOCK_JSONNAME = "数据锁定"; // 属性：图层数据锁
    public final static String FORBID_TOPOLOGY_JSONNAME = "禁用拓扑"; // 属性：禁用拓扑
    public final static String FORBID_SUPER_BOUNDARY_JSONNAME = "禁止超边界"; // 属性：禁止超边界
    public final static String FORBID_LAYER_INTERSECT_JSONNAME = "禁止图层相交"; // 属性：禁止图层相交
    public static final String JK_AUTO_FILL_FIELD_VALUE = "自动填写字段值"; // 属性：自动填写字段值
    public static final String ALLOW_SAVED_HISTORY_FIELDS = "允许保存历史记录的字段"; // 属性：允许保存历史记录的字段
    /**
     * Identifies a layer entry: writerToFile matches it against structName to pick the entry to
     * update, and parseFieldCheckRule passes its value to the rule parser as the table name.
     */
    public static final String JK_TABLE_NAME = "表名称";
    public static final String QUERYFIELD_JSONNAME = "查询字段定义";

    /**
     * Keys inside each element of the query-definition array, as built by saveQueryFieldsJson and
     * read by parseCustomQueryList.
     */
    public static final String QUERYFIELD_JSONNAME_NAME = "名称";
    public static final String QUERYFIELD_JSONNAME_TYPE = "类型";
    /**
     * Type "1" stores its query fields as an object mapping field to value, and type "2" stores
     * only an array of field names. Any other type string saves its query fields as "" and loads
     * back with none.
     */
    public static final String QUERYFIELD_JSONNAME_TYPE_KV = "1";
    public static final String QUERYFIELD_JSONNAME_TYPE_FUZZY = "2";
    public static final String QUERYFIELD_JSONNAME_QUERY_FIELDS = "查询字段";
    public static final String QUERYFIELD_JSONNAME_QUERY_RESULT_FIELDS = "结果字段";

    public final static String ISEARCH_JSONNAME = "简要信息定义"; // 属性：简要信息
    public final static String PHOTONAME_JSONNAME = "附件命名定义"; // 属性：附件命名
    public final static String QUERYSHOW_JSONNAME = "显示字段定义"; // 属性：查询显示
    public final static String MAYQUERYSHOW_JSONNAME = "被查询字段定义"; // 属性：被查询字段
    public final static String QUERY_FULL_SCREEN_SHOW_JSONNAME = "全屏显示字段定义";
    /**
     * Saved and loaded as a single comma-separated string, which setMultipleChoiceFieldStr splits
     * into the lower-case lookup list.
     */
    public final static String OPTIONAL_FIELD = "可多选字段"; // 属性：可选多字段
    public final static String AREA_JSONNAME = "面积"; // 属性：面积
    public final static String LENGTH_JSONNAME = "长度"; // 属性：长度
    public final static String GET_COORDINATE = "获取坐标"; // 属性：节点自动获取坐标
    /**
     * Each cascade group is stored as one comma-joined string inside a JSON array, for example
     * ["a,b,c","d,e"].
     */
    public final static String CASCADED_JSONNAME = "级联字段定义"; // 属性：级联字段
    public static final String TABLE_TOOLS = "工具箱配置"; // 属性：工具箱配置
    /**
     * This key holds an object with two members. SHOW_CHILDTABLE is written by saveTableChild, and
     * SHOW_CHILDTABLELISTE is then added into that same object by saveTableChildList.
     */
    public static final String CHILDTABLE = "子表配置"; // 属性：子表配置
    public static final String SHOW_CHILDTABLE = "是否显示子表";
    public static final String SHOW_CHILDTABLELISTE = "子表列表";
    /**
     * The auto-increment rule object is written with these keys only when the rule is not empty.
     * On load, the field-name key decides whether the rest is read at all.
     */
    public static final String FIELD_AUTOINCREASE_RULE = "字段编号自增规则"; // 属性：字段自增规则
    public static final String FIELD_AUTOINCREASE_RULE_FIELDNAME = "字段名";
    public static final String FIELD_AUTOINCREASE_RULE_CODING_RANGE = "编码范围"; //编码范围
    public static final String FIELD_AUTOINCREASE_RULE_CODING_STEP = "编码自增步长";//编码自增步长
    public static final String FIELD_AUTOINCREASE_RULE_CODING_LENGTH = "编码长度";//编码长度
    public static final String FIELD_AUTOINCREASE_RULE_FIELD_FILL_ZERO_RULE = "字段补0规则";
    public static final String FIELD_AUTOINCREASE_RULE_FIELD_FILL_CHAR = "编号字段填充字符";
    public static final String UINT_SQUAREM = "平方米";
    public static final String UINT_MU = "亩";
    public static final String UINT_HECTURE = "公顷";

    public static final String UINT_M = "米";
    public static final String UINT_KM = "公里";

    /**
     * Keys of the coordinate-capture object. The three accuracy keys that follow default to -1
     * when absent on load.
     */
    public static final String GET_COORDINATE_SRID = "坐标系";
    public static final String GET_COORDINATE_PROJECTION_METHOD = "投影方式";
    public static final String GET_COORDINATE_ELEVATION = "高程";
    public static final String GET_COORDINATE_FIELDX = "字段x";
    public static final String GET_COORDINATE_FIELDY = "字段y";
    public static final String GET_COORDINATE_IS_USED_PARAM = "是否使用参数";
    public static final String GET_COORDINATE_USED_AVG_COOR = "使用平均坐标";

    /**
     * Shared by the area, length and coordinate objects. Accuracy values are plain ints, and -1 is
     * used when none is set or none is found in the file.
     */
    public static final String GET_DECIMAL_ACCURACY = "小数位精度";
    public static final String GET_DECIMAL_ACCURACY_FIELDX = "字段x小数位精度";
    public static final String GET_DECIMAL_ACCURACY_FIELDY = "字段y小数位精度";
    public static final String GET_DECIMAL_ACCURACY_ELEVATION = "高程小数位精度";

    /**
     * Holds a JSON array that ValueRuleUtil converts in both directions.
     */
    public static final String FIELD_CHECK_RULE = "字段检查规则";

    /**
     * The extends rule object needs the extends-field array for any of its three values to be
     * loaded.
     */
    public static final String FIELD_EXTENDS_FIELD_RULE = "继承字段规则";
    public static final String FIELD_EXTENDS_FIELD_RULE_FOREIGN_KEY= "外键字段";
    public static final String FIELD_EXTENDS_FIELD_RULE_MAX_VALUE_XH_FIELD= "取最大值的序号字段";
    public static final String FIELD_EXTENDS_FIELD_RULE_EXTENDS_FIELD= "继承字段";

    /**
     * Stored as an array of objects, each with the field, field-type and format keys below, and
     * all three are required on load.
     */
    public static final String TIME_TYPE = "时间格式化字段配置";
    public static final String TIME_TYPE_FIELD = "字段";
    public static final String TIME_TYPE_FIELD_TYPE = "字段类型";
    public static final String TIME_TYPE_FIELD_FORMAT = "格式化规则";

    /**
     * Table name of the layer these settings belong to. It is the match key in the file, the table
     * for DataManager lookups and the table name given to loaded custom queries.
     */
    protected String structName;
    /**
     * Template text in which getDescription replaces each [name] with that field's value and
     * copies text outside brackets as is.
     */
    private String descriptionExpression = "";// 简要信息定义
    /**
     * The default template is a single placeholder, so getAttachmentFileName returns just the
     * row's display value of that field.
     */
    private String attachmentFileNameExpression = "[mzguid]";// 附件命名定义
    /**
     * Held in memory only: neither putJsonValue nor loadProperties reads or writes it.
     */
    private int attachmentFileUnique = 0;//附件名唯一
    private String distinguishableValue = "";// 可区分属性
    /**
     * This flag and forbidTopology default to "0" both here and in loadProperties when the key is
     * missing, while the boundary and intersect flags default to "" instead.
     */
    private String dataClockValue = "0";// 是否锁定
    private String forbidTopology = "0";// 禁用拓扑
    private String forbidSuperBoundary = "";
    private String forbidLayerIntersect = "";// 禁止图层相交
    /**
     * The three field-list strings are stored and loaded verbatim, and nothing here splits or
     * checks them.
     */
    private String fieldsQueryStr = "";
    private String fieldsInListViewStr = "";
    private String fieldsInFullScreenListViewStr = "";// 全屏显示时显示的字段
    private List<String> fieldsOfDataIntegrity;// 数据整理时检查的字段

    /**
     * parseAutoFillFieldValue replaces this list with a new one, so a reference obtained from
     * getAutoFillFieldValues before loading no longer reflects the loaded values.
     */
    private List<AutoFillFieldValueBean> autoFillFieldValues = new ArrayList<AutoFillFieldValueBean>();//自动填写字段值

    private List<TimeFieldBean> timeFieldBean = new ArrayList<>();
    /**
     * The string keeps the text as given, while multipleChoiceFieldList holds its lower-cased,
     * comma-split names. Both setters keep the pair in step, and isMultipleChoiceField consults
     * only the list.
     */
    private String multipleChoiceFieldStr = "";
    private ArrayList<String> multipleChoiceFieldList = new ArrayList<>();
    /**
     * May hold queries for several tables, but only those whose table name equals structName are
     * written on save.
     */
    private List<CustomQueryBean> customQueryBeanList = new ArrayList<CustomQueryBean>();
    private CustomCoordinateObject customCoordinateObject = new CustomCoordinateObject();
    private List<StructField> customStructFields;
    /**
     * Area and length start with empty strings and accuracy -1, the same values
     * parseAreaJsonObject yields when the stored section is not an object.
     */
    private AutofillAreaOrLengthBean autofillAreaBean = new AutofillAreaOrLengthBean("","","","",-1);
    private AutofillAreaOrLengthBean autofillLengthBean = new AutofillAreaOrLengthBean("","","","",-1);
    private List<String> primaryKeys;
    /**
     * Tool names in stored order. parseTableTools appends to this list without clearing it.
     */
    private List<String> tableTools = new ArrayList<String>();
    private List<String> childList = new ArrayList<String>();// 属性：子表配置
    /**
     * Defaults to "1" when the file has no child-table section. saveTableChild writes "0" for an
     * empty or null value and stores that "0" back here.
     */
    private String showChildTable = "1";
    /**
     * Each inner list is one cascade group of field names, joined by commas on save and split by
     * commas on load.
     */
    private List<List<String>> cascadeFieldsGroup = new ArrayList<>();
    /**
     * parseFieldCheckRule replaces this with the list it also registers with ValueRuleManager.
     */
    private List<ValueRule> rules = new ArrayList<>();

    /**
     * Filled only from the file, in upper case. putJsonValue does not write it, but the key
     * survives a save because an existing entry is updated in place.
     */
    private List<String> allowSavedHistoryFields = new ArrayList<>();
    /**
     * parseFieldAutoIncreaseRule fills this instance through its setters rather than replacing it,
     * so a reference taken from the getter sees the loaded values.
     */
    private FieldAutoIncrementRule fieldAutoIncrementRule = new FieldAutoIncrementRule();

    /**
     * As with the rule above, parseExtendsFieldsRule sets values on this existing bean.
     */
    private ExtendsFieldRuleBean extendsFieldRuleBean = new ExtendsFieldRuleBean();


    /**
     * Leaves every field at its declared default, with structName null.
     */
    public StructProperties()
    {

    }

    /**
     * Creates the file if it does not exist, then merges this layer into it. Returns true on
     * success and false after printing an IOException or JSONException. Any other runtime
     * exception propagates to the caller.
     */
    public boolean saveProperties(String filePath)
    {

        try {
            File jsonFile = new File(filePath);
            if (!jsonFile.exists()) {
                jsonFile.createNewFile();
            }
            writerToFile(jsonFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * An empty file gets a fresh document with just this layer. Otherwise the existing document is
     * parsed, the "图层" array is created if absent, and the first entry whose table-name key equals
     * structName is updated in place, or a new entry is appended if none matches. The version is
     * then set and the whole document is written back, so the other layers' entries are preserved.
     * An entry without the table-name key makes getString throw, so the save fails and returns
     * false.
     */
    private void writerToFile(File jsonFile) throws IOException, JSONException {
        String jsonContent = "";

        jsonContent = readFile(jsonFile);
        if (TextUtils.isEmpty(jsonContent)) {
            writerToNewFile(jsonFile);
        } else {
            JSONObject json = new JSONObject(jsonContent);// 转为JSONObject对象
            JSONArray layerJsons;
            // A file with other content but no layer array gets one here, so later saves find it.
            if (json.has("图层")) {
                layerJsons = json.getJSONArray("图层");
            } else {
                layerJsons = new JSONArray();
                json.put("图层", layerJsons);
            }
            boolean isHaveJsonObject = false;

            // Stops at the first match, so a later entry with the same table name is left as it
            // was.
            for (int i = 0; i < layerJsons.length(); i++) {
                JSONObject layerJson = layerJsons.getJSONObject(i);
                // structName must be non-null here, since equals is called on it.
                if (structName.equals(layerJson.getString(JK_TABLE_NAME))) {
                    putJsonValue(layerJson);
                    layerJsons.put(i, layerJson);
                    isHaveJsonObject = true;
                    break;
                }
            }

            // No entry exists for this table yet, so a complete new one is appended at the end of
            // the array.
            if (!isHaveJsonObject) {
                JSONObject layerJson = new JSONObject();
                putJsonValue(layerJson);
                layerJsons.put(layerJson);
            }
            json.put("version", version);
            writeFile(jsonFile, json);
        }

    }

    /**
     * Reads the file as UTF-8 and joins its lines with the line breaks removed. For JSON text this
     * changes nothing, since line breaks can only be whitespace between tokens. An empty file
     * yields "", which writerToFile treats as a new file.
     */
    public static String readFile(File jsonFile) throws IOException {

        FileInputStream f = new FileInputStream(jsonFile);
        BufferedReader br = new BufferedReader(new InputStreamReader(f, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line = null;

        while ((line = br.readLine()) != null) {
            builder.append(line);
        }

        br.close();
        f.close();

        return builder.toString();
    }

    /**
     * Replaces the file's contents with the compact single-line form of json, encoded as UTF-8.
     */
    public static void writeFile(File jsonFile, JSONObject json) throws IOException {
        if (!jsonFile.exists()) {
            jsonFile.createNewFile();
        }

        FileOutputStream fos = new FileOutputStream(jsonFile);
        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
        osw.write(json.toString());
        osw.flush();
        osw.close();
        fos.close();
    }

    /**
     * Writes every saved section into layerJson, overwriting those keys and keeping any others
     * already there. The child-table object must be put before saveTableChildList runs, because
     * that method adds the child list into the object it finds under CHILDTABLE. The table alias
     * comes from DataManager for structName.
     */
    private void putJsonValue(JSONObject layerJson)
            throws JSONException {
        layerJson.put(JK_TABLE_NAME, structName);
        // The alias is read from the current table on every save rather than kept in a field.
        layerJson.put("表别名", DataManager.getInstance().getTable(structName).getTableAliasName());
        // 简要信息定义
        layerJson.put(ISEARCH_JSONNAME, descriptionExpression);
        // 可区分属性
        layerJson.put(DISTINGUISHABLE_JSONNAME, distinguishableValue);
        // 是否锁定
        layerJson.put(DARA_LOCK_JSONNAME, dataClockValue);
        // 禁用拓扑
        layerJson.put(FORBID_TOPOLOGY_JSONNAME, forbidTopology);
        // 禁止超边界
        layerJson.put(FORBID_SUPER_BOUNDARY_JSONNAME, forbidSuperBoundary);
        // 禁止图层相交
        layerJson.put(FORBID_LAYER_INTERSECT_JSONNAME, forbidLayerIntersect);
        // These field-list strings are written exactly as held, with no splitting or checking.
        layerJson.put(QUERYSHOW_JSONNAME, fieldsInListViewStr);
        layerJson.put(QUERY_FULL_SCREEN_SHOW_JSONNAME, fieldsInFullScreenListViewStr);// 全屏显示字段定义存储
        layerJson.put(OPTIONAL_FIELD, multipleChoiceFieldStr);
        layerJson.put(MAYQUERYSHOW_JSONNAME, fieldsQueryStr);
        //附件命名定义
        layerJson.put(PHOTONAME_JSONNAME, attachmentFileNameExpression);
        //查询字段定义
        layerJson.put(QUERYFIELD_JSONNAME, saveQueryFieldsJson(structName));
        //面积
        layerJson.put(AREA_JSONNAME,saveAutofillAreaOrLength(autofillAreaBean));
        //长度
        layerJson.put(LENGTH_JSONNAME, saveAutofillAreaOrLength(autofillLengthBean));
        // 获取坐标
        layerJson.put(GET_COORDINATE, saveAutoGetCoordinateObject(customCoordinateObject));
        // 级联字段
        layerJson.put(CASCADED_JSONNAME, getGradeFieldJson());

        // 获取坐标
        layerJson.put(GET_COORDINATE, saveAutoGetCoordinateObject(customCoordinateObject));

        // 自动填写字段值
        JSONArray array = getAutoFillFieldJsonArray();
        // Holds only beans that are not empty, as filtered by getAutoFillFieldJsonArray.
        layerJson.put(JK_AUTO_FILL_FIELD_VALUE, array);

        // 字段检查规则
        List<ValueRule> rules = getValueRuleList();
        // Converts the current rule list, which after a load is the list parseFieldCheckRule
        // built.
        JSONArray ruleList = ValueRuleUtil.rulesToJSONArray(rules);
        layerJson.put(FIELD_CHECK_RULE, ruleList);

        // 工具箱配置
        layerJson.put(TABLE_TOOLS, saveTableTools());
        // 子表配置
        layerJson.put(CHILDTABLE, saveTableChild());
        //字段自增规则
        layerJson.put(FIELD_AUTOINCREASE_RULE, saveAutoIncreaseFieldBH());
        //子表列表
        saveTableChildList(layerJson);
        //继承字段规则
        layerJson.put(FIELD_EXTENDS_FIELD_RULE,saveExtendsFieldRule());

        // 时间格式化字段
        saveTimeFieldBean(layerJson);
    }

    /**
     * Each time-field bean becomes an object with three keys. An entry whose put fails is printed
     * and left out, and the rest are still written.
     */
    private void saveTimeFieldBean(JSONObject layerJson) {
        JSONArray array = new JSONArray();
        for (TimeFieldBean bean : timeFieldBean) {
            JSONObject object = new JSONObject();
            try {
                object.put(TIME_TYPE_FIELD, bean.getFieldName());
                object.put(TIME_TYPE_FIELD_TYPE, bean.getFieldType());
                object.put(TIME_TYPE_FIELD_FORMAT, bean.getFieldFormat());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            layerJson.put(TIME_TYPE,array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * An empty rule bean gives {}, which parseExtendsFieldsRule ignores because it lacks the
     * extends-field array, so an empty rule round-trips as unchanged.
     */
    private JSONObject saveExtendsFieldRule()
    {
        JSONObject object = new JSONObject();
        if(!extendsFieldRuleBean.isEmpty())
        {
            try {
                object.put(FIELD_EXTENDS_FIELD_RULE_FOREIGN_KEY,extendsFieldRuleBean.getForeignKey());
                object.put(FIELD_EXTENDS_FIELD_RULE_MAX_VALUE_XH_FIELD,extendsFieldRuleBean.getMaxValueXHField());

                // Field names are copied into the array in list order.
                JSONArray jsonArray = new JSONArray();
                List<String> extendsFieldList = extendsFieldRuleBean.getExtendsFields();
                for (String extendsField:extendsFieldList)
                {
                    jsonArray.put(extendsField);
                }
                object.put(FIELD_EXTENDS_FIELD_RULE_EXTENDS_FIELD,jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  object;
    }
    /**
     * Adds the child table names as an array into the object already stored under CHILDTABLE. If
     * that object is missing, the JSONException is printed and the list is not saved.
     */
    private void saveTableChildList(JSONObject layerJson)
    {
        try {
        JSONObject jsonObject = layerJson.getJSONObject(CHILDTABLE);
        JSONArray array = new JSONArray();
        for(String tableName:childList)
        {
            array.put(tableName);
        }
        jsonObject.put(SHOW_CHILDTABLELISTE,array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * An empty rule is saved as {}, which parseFieldAutoIncreaseRule skips because it has no
     * field-name key.
     */
    private JSONObject saveAutoIncreaseFieldBH()
    {
        JSONObject object = new JSONObject();

        if (!fieldAutoIncrementRule.isEmpty())
        {
            try {
                object.put(FIELD_AUTOINCREASE_RULE_FIELDNAME, fieldAutoIncrementRule.getFieldNamle());
                object.put(FIELD_AUTOINCREASE_RULE_CODING_STEP, fieldAutoIncrementRule.getCodingAutoIncreaseStep());
                object.put(FIELD_AUTOINCREASE_RULE_CODING_LENGTH, fieldAutoIncrementRule.getCodingLength());

                object.put(FIELD_AUTOINCREASE_RULE_CODING_RANGE, fieldAutoIncrementRule.getCodingRangeByCommaStr());
                // Adds a key whose text documents the fill-rule codes, with an empty value. The
                // parser reads only the named keys, so this entry has no effect on load.
                object.put("//字段填充规则: 0【左填充】1【右填充】,2【不填充】默认情况0","");
                object.put(FIELD_AUTOINCREASE_RULE_FIELD_FILL_ZERO_RULE, fieldAutoIncrementRule.getFieldFillZeroRule());
                object.put(FIELD_AUTOINCREASE_RULE_FIELD_FILL_CHAR, fieldAutoIncrementRule.getFillchar());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }
    /**
     * Only the show flag is written here, and saveTableChildList adds the child list afterwards.
     */
    private JSONObject saveTableChild()
    {
        JSONObject object = new JSONObject();
        // TextUtils.isEmpty covers both null and "", and the field itself becomes "0", not just
        // the saved copy.
        if(TextUtils.isEmpty(showChildTable))
        {
            showChildTable = "0";
        }
        try {
            object.put(SHOW_CHILDTABLE,showChildTable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    /**
     * Null and empty lists both give [].
     */
    private JSONArray saveTableTools() {
        JSONArray array = new JSONArray();
        if (tableTools == null || tableTools.size() == 0) {
            return array;
        }
        for (String tableTool : tableTools) {
            array.put(tableTool);
        }
        return  array;
    }

    /**
     * Returns the live list, so changes made through it are saved.
     */
    public List<ValueRule> getValueRuleList() {
        return rules;
    }

    public void setValueRuleList(List<ValueRule> valueRules) {
        this.rules = valueRules;
    }

    /**
     * Appends to whichever list is current, which after loading is the one parseFieldCheckRule
     * stored.
     */
    public void addValueRuleList(ValueRule valueRule){
        rules.add(valueRule);
    }

    /**
     * Joins each group with commas, so [a, b, c] becomes "a,b,c" and [a] becomes "a". An empty
     * group becomes "", which parseCascadeFieldsGroup reads back as a group holding one empty
     * name.
     */
    private JSONArray getGradeFieldJson() {
        JSONArray jsonArray = new JSONArray();
        if (cascadeFieldsGroup == null || cascadeFieldsGroup.size() <= 0) {
            return jsonArray;
        }

        for (List<String> group : cascadeFieldsGroup) {
            StringBuilder builder = new StringBuilder();
            int size = group.size();
            for (int i = 0; i < size; i++) {
                String str = group.get(i);
                builder.append(str);
                if (i != (size - 1)) {
                    builder.append(",");
                }
            }
            jsonArray.put(builder.toString());
        }

        return jsonArray;
    }

    /**
     * Beans reporting isEmpty are skipped. The try surrounds the whole loop, so a JSONException on
     * one bean stops the conversion and the array keeps only the beans before it.
     */
    private JSONArray getAutoFillFieldJsonArray() {
        JSONArray array = new JSONArray();
        if (autoFillFieldValues == null || autoFillFieldValues.size() <= 0) {
            return array;
        }

        try {
            for (AutoFillFieldValueBean bean : autoFillFieldValues) {
                if (bean.isEmpty()) {
                    continue;
                }

                JSONObject object = autoFillBeanToJsonObject(bean);
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * These key names must match the ones parseAutoFillFieldBean reads. The fill content
     * serializes itself through toJsonObject.
     */
    private JSONObject autoFillBeanToJsonObject(AutoFillFieldValueBean bean)
            throws JSONException {
        JSONObject object = new JSONObject();
        object.put("字段名", bean.getFieldName());
        object.put("填写方式", bean.getFillType());
        object.put("填写内容", bean.getAutoFillContent().toJsonObject());
        return object;
    }

    /**
     * Returns a new object with the five area or length settings under the keys
     * parseAreaJsonObject reads back.
     */
    private JSONObject saveAutofillAreaOrLength(AutofillAreaOrLengthBean autofillAreaOrLengthBean){
        String countCase = autofillAreaOrLengthBean.getCountCase();
        String selectedField = autofillAreaOrLengthBean.getSelectedField();
        String selectedUnit = autofillAreaOrLengthBean.getSelectedUnit();
        String projectionCoordinate = autofillAreaOrLengthBean.getProjectionCoordinate();
        int accuracy = autofillAreaOrLengthBean.getAccuracy();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSONOBJ_COUNTCASE,countCase);
            jsonObject.put(JSONOBJ_SELECTEDFIELD,selectedField);
            jsonObject.put(JSONOBJ_SELECTEDUNIT,selectedUnit);
            jsonObject.put(JSONOBJ_PROJECTIONCOORDINATE,projectionCoordinate);
            jsonObject.put(GET_DECIMAL_ACCURACY,accuracy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns the String "" when there are no custom queries or a JSONException occurs, and
     * otherwise a JSONArray with one object per query whose table name equals tableName. A
     * non-empty list with no match therefore gives [] rather than "", so callers must check the
     * runtime type, as getQueryFieldValueJson does.
     */
    private Object saveQueryFieldsJson(String tableName){
        Object jsonObj = "";
        List<CustomQueryBean> queryBeenList = this.getCustomQueryBeanList();
        if(queryBeenList == null || queryBeenList.size() == 0){
            return jsonObj;
        }
        try {
            String queryName = "";
            String type = "";
            CustomQueryBean customQueryBean = null;
            String beanTableName = "";
            // The array is created only once there is at least one query, which is why the empty
            // case returns a String.
            jsonObj = new JSONArray();
            for (int i = 0; i <queryBeenList.size() ; i++) {
                customQueryBean = queryBeenList.get(i);
                beanTableName = customQueryBean.getTableName();
                // Queries in the list that belong to other tables are skipped.
                if(beanTableName.equals(tableName)){
                    queryName = customQueryBean.getCustomQueryName();
                    type = customQueryBean.getCustomQueryType();
                    JSONObject queryNameJson = new JSONObject();
                    queryNameJson.put(QUERYFIELD_JSONNAME_NAME,queryName);
                    queryNameJson.put(QUERYFIELD_JSONNAME_TYPE,type);
                    Object queryFieldsJsonObj = saveQueryFieldsJson(customQueryBean);
                    queryNameJson.put(QUERYFIELD_JSONNAME_QUERY_FIELDS,queryFieldsJsonObj);
                    JSONArray jsonArray = saveQueryResultFields(customQueryBean);
                    queryNameJson.put(QUERYFIELD_JSONNAME_QUERY_RESULT_FIELDS,jsonArray);
                    ((JSONArray) jsonObj).put(queryNameJson);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Discards any partly built array, so a failure saves "" rather than a partial list.
            jsonObj = "";
        }
        return jsonObj;
    }

    /**
     * Returns "" when the query has no field beans or its type is neither "1" nor "2". For type
     * "1" each bean becomes a key with its value, so a repeated field name keeps only the last
     * value. For type "2" only the names are stored, in list order.
     */
    private Object saveQueryFieldsJson(CustomQueryBean customQueryBean) throws JSONException {
        Object queryFieldJsonObj = "";
        List<CustomQueryFieldBean> queryFieldBeans = customQueryBean.getQueryFieldBeanList();
        if(queryFieldBeans == null || queryFieldBeans.size() == 0){
            return queryFieldJsonObj;
        }
        String type = customQueryBean.getCustomQueryType();
        if(type.equals(QUERYFIELD_JSONNAME_TYPE_KV)){
            queryFieldJsonObj = new JSONObject();
            for (CustomQueryFieldBean customQueryFieldBean : queryFieldBeans) {
                ((JSONObject)queryFieldJsonObj).put(customQueryFieldBean.getQueryField(),customQueryFieldBean.getQueryFieldValue());
            }
        }else if(type.equals(QUERYFIELD_JSONNAME_TYPE_FUZZY)){
            queryFieldJsonObj = new JSONArray();
            for (int i = 0; i < queryFieldBeans.size(); i++) {
                ((JSONArray)queryFieldJsonObj).put(queryFieldBeans.get(i).getQueryField());
            }
        }
        return queryFieldJsonObj;
    }

    /**
     * Writes the ten coordinate settings under the same keys parseCoordinateJsonObject reads.
     */
    private JSONObject saveAutoGetCoordinateObject(CustomCoordinateObject customCoordinateObject)
    {
        JSONObject object = new JSONObject();
        try {
            object.put(GET_COORDINATE_FIELDX,  customCoordinateObject.getFieldX());
            object.put(GET_COORDINATE_FIELDY, customCoordinateObject.getFieldY());

            object.put(GET_COORDINATE_ELEVATION, customCoordinateObject.getFieldElevation());

            object.put(GET_COORDINATE_SRID, customCoordinateObject.getCoordinateSystem());
            object.put(GET_COORDINATE_PROJECTION_METHOD, customCoordinateObject.getProjectionMethod());

            object.put(GET_COORDINATE_IS_USED_PARAM, customCoordinateObject.getIsUsedParams());
            object.put(GET_COORDINATE_USED_AVG_COOR, customCoordinateObject.getIsUsedAVGCoordinate());

            object.put(GET_DECIMAL_ACCURACY_FIELDX , customCoordinateObject.getAccuracyX());
            object.put(GET_DECIMAL_ACCURACY_FIELDY, customCoordinateObject.getAccuracyY());
            object.put(GET_DECIMAL_ACCURACY_ELEVATION, customCoordinateObject.getAccuracyElevation());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Anything that is not a JSONObject, including a string or JSON null, yields a default object.
     * Missing string keys become "" and missing accuracies become -1.
     */
    private CustomCoordinateObject parseCoordinateJsonObject(Object object) {
        if (object == null || !(object instanceof JSONObject)) {
            return new CustomCoordinateObject();
        }
        JSONObject jsonObject = (JSONObject) object;
        if (jsonObject == null) {
            return new CustomCoordinateObject();
        }
        String fieldX = jsonObject.optString(GET_COORDINATE_FIELDX);
        String fieldY = jsonObject.optString(GET_COORDINATE_FIELDY);
        String elevation = jsonObject.optString(GET_COORDINATE_ELEVATION);
        String coordinateSystem = jsonObject.optString(GET_COORDINATE_SRID);
        String isUsedParams = jsonObject.optString(GET_COORDINATE_IS_USED_PARAM);
        String usedAVGCoordinate = jsonObject.optString(GET_COORDINATE_USED_AVG_COOR);
        String projectionMethod = jsonObject.optString(GET_COORDINATE_PROJECTION_METHOD , "");
        int accuracyX = jsonObject.optInt(GET_DECIMAL_ACCURACY_FIELDX , -1);
        int accuracyY =  jsonObject.optInt(GET_DECIMAL_ACCURACY_FIELDY , -1);
        int accuracyElevation =  jsonObject.optInt(GET_DECIMAL_ACCURACY_ELEVATION , -1);

        return new CustomCoordinateObject(fieldX, fieldY, elevation, coordinateSystem, projectionMethod,isUsedParams, usedAVGCoordinate ,
                accuracyX ,accuracyY ,accuracyElevation);
    }

    /**
     * Copies the result field names in order, and null or empty lists give [].
     */
    private JSONArray saveQueryResultFields(CustomQueryBean customQueryBean){
        JSONArray resultJsonArray = new JSONArray();
        List<String> queryResultFileds = customQueryBean.getQueryResultList();
        if(queryResultFileds == null || queryResultFileds.size() == 0){
            return resultJsonArray;
        }
        for (int i = 0; i < queryResultFileds.size(); i++) {
            resultJsonArray.put(queryResultFileds.get(i));
        }
        return  resultJsonArray;
    }

    /**
     * Builds a document holding only the version and a one-entry layer array for this table, then
     * writes it.
     */
    private void writerToNewFile(File filePath)
            throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", version);

        JSONArray jsonArray = new JSONArray();

        JSONObject layerJson = new JSONObject();
        putJsonValue(layerJson);
        jsonArray.put(layerJson);

        jsonObject.put("图层", jsonArray);

        writeFile(filePath, jsonObject);
    }

    /**
     * Returns the text form of the area or length object built by saveAutofillAreaOrLength.
     */
    private String AutofillAreaOrLengthJsonToString(AutofillAreaOrLengthBean autofillAreaOrLengthBean){
        String areaOrLengthStr = "";
        JSONObject areaOrLengthJsonObject = saveAutofillAreaOrLength(autofillAreaOrLengthBean);
        if(areaOrLengthJsonObject != null){
            areaOrLengthStr = areaOrLengthJsonObject.toString();
        }
        return areaOrLengthStr;
    }

    /**
     * Gives "" when no custom queries exist, and otherwise the array text, which is "[]" if none
     * belong to structName.
     */
    private String getQueryFieldValueJson(){
        String queryFieldValueJson = "";
        Object queryFieldsJsonObj = saveQueryFieldsJson(structName);
        if(queryFieldsJsonObj instanceof String) {
            return queryFieldValueJson;
        }else if(queryFieldsJsonObj instanceof JSONArray) {
            queryFieldValueJson = queryFieldsJsonObj.toString();
        }
        return queryFieldValueJson;
    }

    /**
     * Fills the fields from one layer entry and returns true only when every step ran. Simple
     * values come first, with optString defaults. The area, length and coordinate keys are read
     * with get, so an entry missing any of them throws and returns false, skipping every section
     * after it while the earlier fields stay overwritten. tableTools, childList and timeFieldBean
     * are appended to, so loading twice into one instance repeats their entries.
     */
    public boolean loadProperties(JSONObject jsonObject) {

        boolean value = false;
        try {
            // 简要信息定义
            descriptionExpression = jsonObject.optString(ISEARCH_JSONNAME, "");
            // 可区分属性
            distinguishableValue = jsonObject.optString(DISTINGUISHABLE_JSONNAME, "");
            // 是否锁定
            dataClockValue = jsonObject.optString(DARA_LOCK_JSONNAME, "0");
            // 禁用拓扑
            forbidTopology = jsonObject.optString(FORBID_TOPOLOGY_JSONNAME, "0");
            // 禁止超边界
            forbidSuperBoundary = jsonObject.optString(FORBID_SUPER_BOUNDARY_JSONNAME, "");
            // 禁止图层相交
            forbidLayerIntersect = jsonObject.optString(FORBID_LAYER_INTERSECT_JSONNAME, "");
            // 显示字段定义
            fieldsInListViewStr = jsonObject.optString(QUERYSHOW_JSONNAME, "");
            // 全屏显示字段定义
            fieldsInFullScreenListViewStr = jsonObject.optString(QUERY_FULL_SCREEN_SHOW_JSONNAME, "");
            // 被查询字段定义
            fieldsQueryStr = jsonObject.optString(MAYQUERYSHOW_JSONNAME, "");
            // 多选字段
            String multipleChoice = jsonObject.optString(OPTIONAL_FIELD, "");
            // Goes through the setter so the lower-case lookup list is rebuilt as well.
            parseMultipleChoiceField(multipleChoice);
            // 附件命名定义
            attachmentFileNameExpression = jsonObject.optString(PHOTONAME_JSONNAME, "[mzguid]");

            // 查询字段定义
            customQueryBeanList = parseCustomQueryList(jsonObject);

            // 面积
            autofillAreaBean = parseAreaJsonObject(jsonObject.get(AREA_JSONNAME));
            // 长度
            autofillLengthBean = parseAreaJsonObject(jsonObject.get(LENGTH_JSONNAME));
            // 获取坐标
            customCoordinateObject = parseCoordinateJsonObject(jsonObject.get(GET_COORDINATE));
            // Cascade groups and the sections after them each parse their own key and catch their
            // own JSONException, so a malformed section does not stop the ones that follow.
            parseCascadeFieldsGroup(jsonObject);
            // 自动填写字段值
            parseAutoFillFieldValue(jsonObject);

            // 字段检查规则
            parseFieldCheckRule(jsonObject);

            // 保存可以显示历史记录的字段
            parseAllowShowHistoryFields(jsonObject);

            // 工具箱配置
            parseTableTools(jsonObject);
            parseTableChild(jsonObject);
            parseFieldAutoIncreaseRule(jsonObject);
            parseTableChildList(jsonObject);
            customCoordinateObject = parseCoordinateJsonObject(jsonObject.get(GET_COORDINATE));
            parseExtendsFieldsRule(jsonObject);
            parseTimeType(jsonObject);

            // Reached only when no JSONException escaped the steps above.
            value = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Appends one bean per element to the existing list. Every element needs all three keys, and
     * the first one lacking any of them stops the loop, keeping the beans already added.
     */
    private void parseTimeType(JSONObject jsonObject) {
        if (!jsonObject.has(TIME_TYPE)) {
            return;
        }
        try {
            JSONArray timeTypes = jsonObject.getJSONArray(TIME_TYPE);
            for (int i = 0; i < timeTypes.length(); i++) {
                String field = timeTypes.getJSONObject(i).getString(TIME_TYPE_FIELD);
                String type = timeTypes.getJSONObject(i).getString(TIME_TYPE_FIELD_TYPE);
                String format = timeTypes.getJSONObject(i).getString(TIME_TYPE_FIELD_FORMAT);
                TimeFieldBean bean = new TimeFieldBean(field,type,format);
                timeFieldBean.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the foreign key, max-value field and extends fields on the existing bean only when the
     * rule is an object holding an extends-field array, and otherwise the bean keeps its values.
     * The two string keys default to "". A missing array key throws inside get and is printed.
     */
    private void parseExtendsFieldsRule(JSONObject jsonObject)

    {
        if (!jsonObject.has(FIELD_EXTENDS_FIELD_RULE)) {
            return;
        }

        try {
            Object obj = jsonObject.get(FIELD_EXTENDS_FIELD_RULE);

            if (obj == null || !(obj instanceof JSONObject)) {
                return;
            }
            JSONObject extendsFieldJsonObj = (JSONObject) obj;

            obj = extendsFieldJsonObj.get(FIELD_EXTENDS_FIELD_RULE_EXTENDS_FIELD);
            if (obj == null || !(obj instanceof JSONArray)) {
                return;
            }
            JSONArray extendsFieldArray = (JSONArray) obj;
            List<String> extendsFieldList = new ArrayList<>();
            for (int i = 0; i < extendsFieldArray.length(); i++) {
                extendsFieldList.add(extendsFieldArray.getString(i));
            }

            String foreignKey = extendsFieldJsonObj.optString(FIELD_EXTENDS_FIELD_RULE_FOREIGN_KEY, "");
            String maxValueXHField = extendsFieldJsonObj.optString(FIELD_EXTENDS_FIELD_RULE_MAX_VALUE_XH_FIELD, "");

            extendsFieldRuleBean.setForeignKey(foreignKey);
            extendsFieldRuleBean.setMaxValueXHField(maxValueXHField);
            extendsFieldRuleBean.setExtendsFields(extendsFieldList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the stored names to childList. If the child-table object lacks the list key, the
     * exception is printed and nothing is added.
     */
    private void parseTableChildList(JSONObject jsonObject)
    {
        if(!jsonObject.has(CHILDTABLE))
        {
            return;
        }
        try {
            JSONObject object = jsonObject.getJSONObject(CHILDTABLE);
            JSONArray array = object.getJSONArray(SHOW_CHILDTABLELISTE);
            for (int i = 0; i <array.length() ; i++) {
                childList.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads all values before calling any setter, so a rule missing the step, length, range or
     * fill-zero key leaves the current rule untouched. Only the fill character is optional, and it
     * defaults to "0".
     */
    private void parseFieldAutoIncreaseRule(JSONObject jsonObject)
    {
        if(!jsonObject.has(FIELD_AUTOINCREASE_RULE))
        {
            return;
        }
        try {

            Object object = jsonObject.get(FIELD_AUTOINCREASE_RULE);
            if(object==null||!(object instanceof JSONObject))
            {
                return;
            }
            JSONObject jsonObj = (JSONObject) object;
            if (!jsonObj.has(FIELD_AUTOINCREASE_RULE_FIELDNAME))
            {
                return;
            }
            String fieldName = jsonObj.getString(FIELD_AUTOINCREASE_RULE_FIELDNAME);
            int codingStep = jsonObj.getInt(FIELD_AUTOINCREASE_RULE_CODING_STEP);
            int codingLength = jsonObj.getInt(FIELD_AUTOINCREASE_RULE_CODING_LENGTH);
            String codingRange = jsonObj.getString(FIELD_AUTOINCREASE_RULE_CODING_RANGE);
            int fieldFillZeroRule = jsonObj.getInt(FIELD_AUTOINCREASE_RULE_FIELD_FILL_ZERO_RULE);
            String fillChar = jsonObj.optString(FIELD_AUTOINCREASE_RULE_FIELD_FILL_CHAR,"0");

            fieldAutoIncrementRule.setFieldNamle(fieldName);
            fieldAutoIncrementRule.setCodingAutoIncreaseStep(codingStep);
            fieldAutoIncrementRule.setCodingLength(codingLength);
            fieldAutoIncrementRule.setCodingRange(codingRange);
            fieldAutoIncrementRule.setFieldFillZeroRule(fieldFillZeroRule);
            fieldAutoIncrementRule.setFillchar(fillChar);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Overwrites showChildTable only when the show key exists. Otherwise the exception is printed
     * and the previous value stays, which is "1" on a fresh instance.
     */
    private void parseTableChild(JSONObject jsonObject)
    {
        if(!jsonObject.has(CHILDTABLE))
        {
            return;
        }
        try {
            JSONObject child = jsonObject.getJSONObject(CHILDTABLE);
            this.showChildTable = child.getString(SHOW_CHILDTABLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Appends each stored tool name. A value that is not an array throws and adds nothing.
     */
    private void parseTableTools(JSONObject jsonObject) {

        if (!jsonObject.has(TABLE_TOOLS)) {
            return;
        }

        try {
            JSONArray array = jsonObject.getJSONArray(TABLE_TOOLS);
            for (int i = 0; i < array.length(); i++) {
                tableTools.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the rule list and registers it with ValueRuleManager. The table name comes from the
     * entry's own table-name key. If that key is missing or the rules are not an array, an empty
     * list is registered and stored.
     */
    private void parseFieldCheckRule(JSONObject jsonObject) {
        if (!jsonObject.has(FIELD_CHECK_RULE)) {
            return;
        }
        List<ValueRule> ruleList = new ArrayList<>();
        try {
            String tableName = jsonObject.getString(JK_TABLE_NAME);
            Object object = jsonObject.get(FIELD_CHECK_RULE);
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                ruleList = ValueRuleUtil.jsonArray2Rules(jsonArray, tableName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the catch, so registration happens even when parsing failed.
        ValueRuleManager.getInstance().addRules(ruleList);
        this.rules = ruleList;
    }

    /**
     * Clears the list, then adds each non-empty stored name in upper case, so "zl" is kept as
     * "ZL". A value that is not an array leaves the list empty.
     */
    private void parseAllowShowHistoryFields(JSONObject jsonObject) {
        if (!jsonObject.has(ALLOW_SAVED_HISTORY_FIELDS)) {
            return;
        }
        this.allowSavedHistoryFields.clear();
        try {
            Object object = jsonObject.get(ALLOW_SAVED_HISTORY_FIELDS);
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    String field = jsonArray.getString(i);
                    if (!TextUtils.isEmpty(field)) {
                        this.allowSavedHistoryFields.add(field.toUpperCase());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析自动填写字段值
     *
     * @param jsonObject
     */
    private void parseAutoFillFieldValue(JSONObject jsonObject) {
        // A missing key keeps the current list. Otherwise a new list replaces it: elements that
        // parse to null are dropped, and a JSONException from an element that is not an object
        // ends the loop, keeping the elements before it.
        if (!jsonObject.has(JK_AUTO_FILL_FIELD_VALUE)) {
            return;
        }
        List<AutoFillFieldValueBean> list = new ArrayList<>();
        try {
            Object object = jsonObject.get(JK_AUTO_FILL_FIELD_VALUE);
            if (object instanceof JSONArray) {
                JSONArray array = (JSONArray) object;
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json = array.getJSONObject(i);
                    AutoFillFieldValueBean bean = parseAutoFillFieldBean(json);
                    if (bean != null) {
                        list.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.autoFillFieldValues = list;
    }

    /**
     * Builds the fill strategy that matches the fill type, each with its own required content
     * keys. Returns null for an unknown type or when any required key is missing, and the caller
     * drops that null.
     */
    private AutoFillFieldValueBean parseAutoFillFieldBean(JSONObject json) {
        try {
            String fieldName = json.getString("字段名");
            int fillType = json.getInt("填写方式");
            JSONObject fillContent = json.getJSONObject("填写内容");
            IFieldAutoFill fieldAutoFill = null;
            // Each case reads the keys its strategy needs, and the rule value, constant type or
            // calculation mode is read as an int.
            switch (fillType) {
                case AutoFillFieldValueBean.AUTO_FILL_TYPE_CROSS_LAYER:
                    // 跨图层属性
                    String tableName = fillContent.getString("属性获取表名");
                    String srcFieldName = fillContent.getString("属性获取字段名");
                    int rules = fillContent.getInt("属性获取规则");
                    fieldAutoFill = new FieldAutoFillCrossLayer(rules, tableName, srcFieldName);
                    break;
                case AutoFillFieldValueBean.AUTO_FILL_TYPE_CONST:
                    // 固定值
                    int type = fillContent.getInt("类型");
                    String value = fillContent.getString("固定值");
                    fieldAutoFill = new FieldAutoFillConst(type, value);
                    break;
                case AutoFillFieldValueBean.AUTO_FILL_TYPE_FIELD_CALC:
                    // 本图层属性运算
                    int mode = fillContent.getInt("属性获取方式");
                    String srcFieldsName = fillContent.getString("属性获取字段名");
                    String format = fillContent.getString("属性获取字段名格式化");
                    fieldAutoFill = new FieldAutoFillCalculate(mode, srcFieldsName, format);
                    break;
                default:
                    break;
            }

            if (fieldAutoFill != null) {
                return new AutoFillFieldValueBean(fieldName, fillType, fieldAutoFill);
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates to the setter, so loading and direct setting keep the string and the lookup list
     * in step in the same way.
     */
    private void parseMultipleChoiceField(String multipleChoice) {
        setMultipleChoiceFieldStr(multipleChoice);
    }

    /**
     * Clears the existing groups, then splits each stored string on commas, so "a,b" gives [a, b].
     * Because String.split drops trailing empty strings, "a,b," also gives [a, b]. A missing key
     * or a value that is not an array leaves no groups.
     */
    private void parseCascadeFieldsGroup(JSONObject jsonObject) {
        try {
            cascadeFieldsGroup.clear();
            if (jsonObject.has(CASCADED_JSONNAME)) {
                Object object = jsonObject.get(CASCADED_JSONNAME);
                if (object instanceof JSONArray) {
                    JSONArray cascadedArray = (JSONArray) object;
                    for (int i = 0; i < cascadedArray.length(); i++) {
                        String groupStr = cascadedArray.getString(i);
                        String[] fields = groupStr.split(",");
                        List<String> cascadeField = new ArrayList<>();
                        for (String field : fields) {
                            cascadeField.add(field);
                        }
                        this.cascadeFieldsGroup.add(cascadeField);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析面积或长度JSONObject
     */
    private AutofillAreaOrLengthBean parseAreaJsonObject(Object object) {
        // Starts from the same empty defaults as the field initializers, and a key missing from a
        // stored object keeps its default through optString or optInt.
        AutofillAreaOrLengthBean areaOrLengthBean;
        String jsonobj_countcase = "", jsonobj_selectedfield = "", jsonobj_selectedunit = "";
        String jsonobj_projectioncoordinate = "";
        int accuracy = -1;
        // A value that is not an object, such as a string or JSON null, gives the all-default
        // bean.
        if (object == null || !(object instanceof JSONObject)) {
            areaOrLengthBean = new AutofillAreaOrLengthBean(jsonobj_countcase, jsonobj_selectedfield,
                    jsonobj_selectedunit, jsonobj_projectioncoordinate,accuracy);
            return areaOrLengthBean;
        }
        JSONObject jsonObject = (JSONObject) object;
        if (jsonObject == null) {
            areaOrLengthBean = new AutofillAreaOrLengthBean(jsonobj_countcase, jsonobj_selectedfield,
                    jsonobj_selectedunit, jsonobj_projectioncoordinate,accuracy);
            return areaOrLengthBean;
        }
        jsonobj_countcase = jsonObject.optString(JSONOBJ_COUNTCASE,jsonobj_countcase);
        jsonobj_selectedfield = jsonObject.optString(JSONOBJ_SELECTEDFIELD,jsonobj_selectedfield);
        jsonobj_selectedunit = jsonObject.optString(JSONOBJ_SELECTEDUNIT,jsonobj_selectedunit);
        jsonobj_projectioncoordinate = jsonObject.optString(JSONOBJ_PROJECTIONCOORDINATE,jsonobj_projectioncoordinate);
        accuracy = jsonObject.optInt(GET_DECIMAL_ACCURACY,accuracy);

        areaOrLengthBean = new AutofillAreaOrLengthBean(jsonobj_countcase, jsonobj_selectedfield,
                jsonobj_selectedunit, jsonobj_projectioncoordinate,accuracy);
        return areaOrLengthBean;
    }

    /**
     * 解析自定义查询List
     *
     * @param jsonObject
     * @return
     */
    private List<CustomQueryBean> parseCustomQueryList(JSONObject jsonObject){
        // A missing query key throws inside get, which is printed and gives an empty list. Each
        // element needs a name and a type, and the first failure stops the loop, keeping the beans
        // already built. Every bean gets structName and the table alias, which lets
        // saveQueryFieldsJson select these queries again on save.
        List<CustomQueryBean> beanList = new ArrayList<CustomQueryBean>();
        try {
            Object object = jsonObject.get(QUERYFIELD_JSONNAME);
            if(object == null || !(object instanceof JSONArray)){
                return beanList;
            }
            JSONArray queryFieldCustomArray = (JSONArray) object;
            // The alias is looked up once for all queries of this table.
            Table table = DataManager.getInstance().getTable(structName);
            String tableAliasName =table.getTableAliasName();

            String customQueryName = "";
            String customQueryType = "";
            for (int j = 0; j < queryFieldCustomArray.length(); j++) {
                // Each element is cast to JSONObject, and an element of another type throws
                // ClassCastException, which no handler in this class catches.
                JSONObject queryObj = (JSONObject) queryFieldCustomArray.get(j);
                customQueryName = queryObj.getString(QUERYFIELD_JSONNAME_NAME);
                customQueryType = queryObj.getString(QUERYFIELD_JSONNAME_TYPE);
                CustomQueryBean customQueryBean = new CustomQueryBean();
                customQueryBean.setTableName(structName);
                customQueryBean.setTableAliasName(tableAliasName);
                customQueryBean.setCustomQueryName(customQueryName);
                customQueryBean.setCustomQueryType(customQueryType);
                customQueryBean.setQueryFieldBeanList(getCustomQueryFieldBeen(queryObj, customQueryType));

                customQueryBean.setQueryResultList(getQueryResultFields(queryObj));
                beanList.add(customQueryBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return beanList;
    }

    /**
     * The result key is required. A missing key throws JSONException and ends
     * parseCustomQueryList's loop, while a value that is not an array throws ClassCastException.
     * The elements must be strings.
     */
    private List<String> getQueryResultFields(JSONObject queryObj) throws JSONException {
        List<String> queryResultList = new ArrayList<String>();
        JSONArray queryResultArray = (JSONArray) queryObj.get(QUERYFIELD_JSONNAME_QUERY_RESULT_FIELDS);
        if(queryResultArray != null && !"".equals(queryResultArray) && queryResultArray.length() != 0){
            for (int m = 0; m < queryResultArray.length(); m++) {
                queryResultList.add((String)queryResultArray.get(m));
            }
        }
        return queryResultList;
    }

    /**
     * For type "1", 查询字段 must be an object of field → string value; for "2", an array of field
     * names. Other types, or a 查询字段 of another shape such as "", give an empty list. A
     * non-string array element raises ClassCastException rather than JSONException.
     */
    private List<CustomQueryFieldBean> getCustomQueryFieldBeen(JSONObject queryObj
            , String customQueryType) throws JSONException {
        List<CustomQueryFieldBean> fieldBeanList = new ArrayList<CustomQueryFieldBean>();
        if(customQueryType.equals(StructProperties.QUERYFIELD_JSONNAME_TYPE_KV)){
            JSONObject queryFieldObj = queryObj.optJSONObject(QUERYFIELD_JSONNAME_QUERY_FIELDS);
            if(queryFieldObj != null && !"".equals(queryFieldObj) && queryFieldObj.length() != 0){
                Iterator<String> fieldsKey = queryFieldObj.keys();
                while (fieldsKey.hasNext()) {
                    String fieldKey = fieldsKey.next();
                    String fieldValue = queryFieldObj.getString(fieldKey);
                    fieldBeanList.add(new CustomQueryFieldBean(fieldKey,fieldValue));
                }
            }
        }else if(customQueryType.equals(StructProperties.QUERYFIELD_JSONNAME_TYPE_FUZZY)){
            JSONArray queryFieldArray = queryObj.optJSONArray(QUERYFIELD_JSONNAME_QUERY_FIELDS);
            if(queryFieldArray != null && !"".equals(queryFieldArray) && queryFieldArray.length() != 0){
                for (int f = 0; f < queryFieldArray.length(); f++) {
                    String fieldKey = (String)queryFieldArray.get(f);
                    fieldBeanList.add(new CustomQueryFieldBean(fieldKey,""));
                }
            }
        }
        return fieldBeanList;
    }

    /**
     * The getters in this class return the live objects, not copies, so callers change the data
     * that the next save writes.
     */
    public List<CustomQueryBean> getCustomQueryBeanList() {
        return customQueryBeanList;
    }

    public AutofillAreaOrLengthBean getAutofillAreaValue(){
        return autofillAreaBean;
    }
    public void setAutofillAreaValue(AutofillAreaOrLengthBean autofillArea){
        this.autofillAreaBean = autofillArea;
    }
    public AutofillAreaOrLengthBean getAutofillLengthValue(){
        return autofillLengthBean;
    }
    public void setAutofillLengthValue(AutofillAreaOrLengthBean autofillLength){
        this.autofillLengthBean = autofillLength;
    }

    public void setCustomQueryBeanList(List<CustomQueryBean> customQueryBeanList) {
        this.customQueryBeanList = customQueryBeanList;
    }
    public String getFieldsInFullScreenListViewStr() {
        return fieldsInFullScreenListViewStr;
    }

    public void setFieldsInFullScreenListViewStr(String fieldsInFullScreenListViewStr) {
        this.fieldsInFullScreenListViewStr = fieldsInFullScreenListViewStr;
    }

    public String getFieldsInListViewStr() {
        return fieldsInListViewStr;
    }

    public List<String> getTableTools() {
        return tableTools;
    }
    public List<String> getTableChildList()
    {
        return childList;
    }
    public String getShowChildTable()
    {
        return showChildTable;
    }

    public List<TimeFieldBean> getTimeFieldBean() {
        return timeFieldBean;
    }

    public void setFieldsInListViewStr(String fieldsInListViewStr) {
        this.fieldsInListViewStr = fieldsInListViewStr;
    }

    public String getQueryFieldsStr() {
        return fieldsQueryStr;
    }

    public void setQueryFieldsStr(String fieldsQueryStr) {
        this.fieldsQueryStr = fieldsQueryStr;
    }

    /**
     * Scans the template one character at a time. A "[" starts collecting a field name, and "]"
     * ends it and appends that field's text: dictionary names for a field with a dictionary,
     * otherwise the row's display value. Other characters are copied. With template
     * "[name]-[kind]", name River and kind code 01 mapped to A, the result is "River-A". A name
     * left unclosed at the end is dropped. The table is the row's own, not structName's.
     */
    public String getDescription(DataRow dataRow)
    {
        Table table = DataManager.getInstance().getTable(dataRow.getTableName());

        StringBuilder sbDescriptionValue = new StringBuilder();
        StringBuilder sbField = new StringBuilder();
        boolean startFieldPlaceHolder = false;
        for (int m = 0; m < descriptionExpression.length(); m++)
        {
            String s1 = descriptionExpression.substring(m, m + 1);
            if ("[".equals(s1))
            {
                startFieldPlaceHolder = true;
                continue;
            }
            else if ("]".equals(s1))
            {
                startFieldPlaceHolder = false;
                StructField sf = table.getStructField(sbField.toString());
                if (sf != null && sf.hasDictionary())
                {
                    // Multi-value codes separated by commas are each turned into their dictionary
                    // name, and unknown codes are skipped. With 01 → A and 03 → C, "01,03" gives
                    // "A,C", and "01,99" with 99 unknown gives "A".
                    String[] valueSplit = dataRow.getValue(sbField.toString()).split(",");
                    // Marks where this placeholder's output starts, so commas go only between its
                    // own names and not after text already appended.
                    int start = sbDescriptionValue.length();

                    Dictionary dictionary = dataRow.getDictionary(sf);
                    for (int i = 0; i < valueSplit.length; i++) {
                        DictionaryItem item = dictionary.getDicItemByCode(valueSplit[i]);
                        if (item != null) {
                            // Unknown codes add nothing, not even a comma, so skipped codes leave
                            // no empty slots.
                            if (sbDescriptionValue.length() > start) {
                                sbDescriptionValue.append(",");
                            }
                            sbDescriptionValue.append(item.name);
                        }
                    }
                }
                else
                {
                    // A field without a dictionary, or one not found in the table, uses the row's
                    // display value.
                    sbDescriptionValue.append(dataRow.getValueName(sbField.toString()));
                }
                // Clears the collected name so the next placeholder starts empty. A "]" with no
                // "[" before it looks up an empty field name.
                sbField.delete(0, sbField.length());
                continue;
            }
            else if (startFieldPlaceHolder)
            {
                sbField.append(s1);
                continue;
            }
            sbDescriptionValue.append(s1);
        }
        return sbDescriptionValue.toString();
    }

    /**
     * Uses the same placeholder scan as getDescription, but every field takes the row's display
     * value with no dictionary lookup. With template "[a]_[b]", a = 12 and b = x, the name is
     * "12_x".
     */
    public String getAttachmentFileName(DataRow dataRow)
    {
        StringBuilder sbAttachmentFileValue = new StringBuilder();
        StringBuilder sbField = new StringBuilder();
        boolean startFieldPlaceHolder = false;
        for (int m = 0; m < attachmentFileNameExpression.length(); m++)
        {
            String s1 = attachmentFileNameExpression.substring(m, m + 1);
            if ("[".equals(s1))
            {
                startFieldPlaceHolder = true;
                continue;
            }
            else if ("]".equals(s1))
            {
                startFieldPlaceHolder = false;
                sbAttachmentFileValue.append(dataRow.getValueName(sbField.toString()));
                sbField.delete(0, sbField.length());
                continue;
            }
            else if (startFieldPlaceHolder)
            {
                sbField.append(s1);
                continue;
            }
            sbAttachmentFileValue.append(s1);
        }
        return sbAttachmentFileValue.toString();
    }

    /**
     * Applies the same scan and dictionary handling as getDescription to the distinguishable
     * template.
     */
    public String getDistinguishable(DataRow dataRow)
    {
        Table table = DataManager.getInstance().getTable(dataRow.getTableName());

        StringBuilder sbDistinguishableValue = new StringBuilder();
        StringBuilder sbField = new StringBuilder();
        boolean startFieldPlaceHolder = false;
        for (int m = 0; m < distinguishableValue.length(); m++)
        {
            String s1 = distinguishableValue.substring(m, m + 1);
            if ("[".equals(s1))
            {
                startFieldPlaceHolder = true;
                continue;
            }
            else if ("]".equals(s1))
            {
                startFieldPlaceHolder = false;
                StructField sf = table.getStructField(sbField.toString());
                if (sf != null && sf.hasDictionary()) {

                    // With codes 01 → A and 02 → B, a stored value "02,01" gives "B,A", following
                    // the row's value order.
                    String[] valueSplit = dataRow.getValue(sbField.toString()).split(",");
                    int start = sbDistinguishableValue.length();

                    Dictionary dictionary = dataRow.getDictionary(sf);
                    for (int i = 0; i < valueSplit.length; i++) {
                        DictionaryItem item = dictionary.getDicItemByCode(valueSplit[i]);
                        if (item != null) {
                            if (sbDistinguishableValue.length() > start) {
                                sbDistinguishableValue.append(",");
                            }
                            sbDistinguishableValue.append(item.name);
                        }
                    }
                }
                else
                {
                    sbDistinguishableValue.append(dataRow.getValueName(sbField.toString()));
                }
                sbField.delete(0, sbField.length());
                continue;
            }
            else if (startFieldPlaceHolder)
            {
                sbField.append(s1);
                continue;
            }
            sbDistinguishableValue.append(s1);
        }
        return sbDistinguishableValue.toString();
    }

    public String getAttachmentFileNameExpression() {
        return attachmentFileNameExpression;
    }

    public String getDescriptionExpression() {
        return descriptionExpression;
    }

    public void setDescriptionExpression(String descriptionExpression) {
        this.descriptionExpression = descriptionExpression;
    }

    public void setAttachmentFileNameExpression(String attachmentFileNameExpression) {
        this.attachmentFileNameExpression = attachmentFileNameExpression;
    }

    public String getDistinguishableValue() {
        return distinguishableValue;
    }

    public void setDistinguishableValue(String distinguishableValue) {
        this.distinguishableValue = distinguishableValue;
    }

    public String getIsDataClockValue() {
        return dataClockValue;
    }

    public void setIsDataClockValue(String dataClockValue) {
        this.dataClockValue = dataClockValue;
    }

    public int getAttachmentFileUnique() {
        return attachmentFileUnique;
    }

    public void setAttachmentFileUnique(int attachmentFileUnique) {
        this.attachmentFileUnique = attachmentFileUnique;
    }

    public String getForbidSuperBoundary() {
        return forbidSuperBoundary;
    }

    public void setForbidSuperBoundary(String forbidSuperBoundary) {
        this.forbidSuperBoundary = forbidSuperBoundary;
    }

    public String getForbidTopology() {
        return forbidTopology;
    }

    public void setForbidTopology(String forbidTopology) {
        this.forbidTopology = forbidTopology;
    }

    public String getForbidLayerIntersect() {
        return forbidLayerIntersect;
    }

    public void setForbidLayerIntersect(String forbidLayerIntersect) {
        this.forbidLayerIntersect = forbidLayerIntersect;
    }

    public String getMultipleChoiceFieldStr() {
        return multipleChoiceFieldStr;
    }

    /**
     * Keeps the given text, with null turned into "", and rebuilds the lookup list from its
     * lower-cased comma-split parts without trimming. So "ZL, MJ" is stored as "ZL, MJ" and listed
     * as "zl" and " mj". An empty string gives an empty list.
     */
    public void setMultipleChoiceFieldStr(String multipleChoiceFieldStr) {

        if (multipleChoiceFieldStr == null) {
            multipleChoiceFieldStr = "";
        }
        this.multipleChoiceFieldStr = multipleChoiceFieldStr;
        multipleChoiceFieldList.clear();
        // Lower-casing applies only to the local copy, after the original text has been stored.
        multipleChoiceFieldStr = multipleChoiceFieldStr.toLowerCase();
        if (!TextUtils.isEmpty(multipleChoiceFieldStr)) {
            String[] fieldArray = multipleChoiceFieldStr.split(",");
            for (String field:fieldArray){
                multipleChoiceFieldList.add(field);
            }
        }
    }

    /**
     * Case-insensitive exact match against the lookup list, and fieldName must not be null.
     */
    public boolean isMultipleChoiceField(String fieldName) {
        boolean isMulFiled = false;
        fieldName = fieldName.toLowerCase();
        for (String field:multipleChoiceFieldList){
            if (fieldName.equals(field)){
                isMulFiled = true;
                break;
            }
        }
        return isMulFiled;
    }
    public CustomCoordinateObject getCustomCoordinateObject() {
        return customCoordinateObject;
    }

    public void setCustomCoordinateObject(CustomCoordinateObject customCoordinateObject) {
        this.customCoordinateObject = customCoordinateObject;
    }

    /**
     * The lookup list is rebuilt as a new list, not the caller's. Each name, in both the list and
     * the stored string, is trimmed, lower-cased and stripped of one leading "[" and one trailing
     * "]": " [ZL] " becomes "zl".
     */
    public void setMultipleChoiceField(ArrayList<String> multipleChoiceFields) {
        // A null or empty list clears both the string and the lookup list.
        if (multipleChoiceFields == null || multipleChoiceFields.size() == 0) {
            multipleChoiceFieldStr = "";
            multipleChoiceFieldList.clear();
            return;
        }

        // A new list object replaces the old lookup list instead of clearing it.
        multipleChoiceFieldList = new ArrayList<>();
        StringBuffer multipleStr = new StringBuffer();
        int size = multipleChoiceFields.size();
        for (int i = 0; i < size; i++) {
            String field = multipleChoiceFields.get(i);
            // Trimming runs before the bracket checks, so spaces outside the brackets do not block
            // their removal.
            field = field.trim().toLowerCase();
            if (field.startsWith("[")) {
                field = field.substring(1);
            }
            if (field.endsWith("]")) {
                field = field.substring(0, field.length() - 1);
            }
            multipleChoiceFieldList.add(field);
            multipleStr.append(field);
            if (i != (size - 1)) {
                multipleStr.append(",");
            }
        }

        multipleChoiceFieldStr = multipleStr.toString();
    }

    /**
     * Appends to the current string rather than replacing it, so starting from "", [a, b] gives
     * "a,b". An empty list leaves the string unchanged.
     */
    public void setFieldsInListView(List<String> fieldsInListView) {
        if (fieldsInListView.size() > 0) {
            for (String str : fieldsInListView) {
                fieldsInListViewStr += str + ",";
            }
            fieldsInListViewStr = fieldsInListViewStr.substring(0,
                    fieldsInListViewStr.length() - 1);
        }
    }

    public List<AutoFillFieldValueBean> getAutoFillFieldValues() {
        return autoFillFieldValues;
    }
    /**
     * Adds to whichever list is current, and a later load whose entry has the auto-fill key
     * replaces that list.
     */
    public void addAutoFillFieldValue(AutoFillFieldValueBean autoFillFieldValueBean) {
        autoFillFieldValues.add(autoFillFieldValueBean);
    }

    /**
     * Names in this list are upper-cased when loaded.
     */
    public List<String> getAllowSavedHistoryFields() {
        return allowSavedHistoryFields;
    }

    public FieldAutoIncrementRule getFieldAutoIncrementRule() {
        return fieldAutoIncrementRule;
    }

    /**
     * The parser writes through this field, so after replacing the instance, later loads fill the
     * new one.
     */
    public void setFieldAutoIncrementRule(FieldAutoIncrementRule fieldAutoIncrementRule) {
        this.fieldAutoIncrementRule = fieldAutoIncrementRule;
    }

    public ExtendsFieldRuleBean getExtendsFieldRuleBean() {
        return extendsFieldRuleBean;
    }

    public void setExtendsFieldRuleBean(ExtendsFieldRuleBean extendsFieldRuleBean) {
        this.extendsFieldRuleBean = extendsFieldRuleBean;
    }

}
