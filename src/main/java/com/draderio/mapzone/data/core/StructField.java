/*
 * Describes one table column: its name and alias, storage and logical types, display and input
 * settings, dictionary binding and value-checking rules. An instance comes from a metadata row
 * (createFromDataRow) or from the three-argument constructor, and both map the storage type onto a
 * logical FieldType. Later callers read dataType and dbFieldType to choose an input widget, to
 * classify the field as number or text, to round entered values and to build the column's CREATE
 * fragment. updateRegisterInfo writes edited settings back to FL_SYS_TABLEMETADATA through a data
 * provider. Last-input and preference helpers go through DataManager's shared config, and
 * getShowText renders dictionary items according to showType.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataTypes.DBFieldType;
import com.draderio.mapzone.data.core.DataTypes.FieldType;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.rule.UniValueRule;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 字段结构
 */
public class StructField {
    /**
     * Display modes read by getShowText; any other integer is rendered the same way as
     * SHOW_TYPE_CODE_NAME.
     */
    public final static int SHOW_TYPE_CODE_NAME = 1;
    public final static int SHOW_TYPE_NAME_CODE = 2;
    public final static int SHOW_TYPE_CODE = 3;
    public final static int SHOW_TYPE_NAME = 4;
    // 所属表名
    public String sTableID = "";
    // 字段名称
    public String sFieldName = "";
    // 该字段在查询结果中是否显示
    public boolean visible = true;
    // 字段别名
    public String sFieldAliasName = "";
    // 是否自动生成
    boolean bIsAuto = true;
    // 是否主键
    boolean bIsKey = true;
    // 是否可被为空
    boolean bAllowNull = true;
    //是否是只读字段
    public boolean bReadOnly = true;
    //是否有默认值
    public boolean bDefaultValue = false;
    // 默认值
    public String defaultValue = "";
    //快速录入的时候，是否使用上次输入的值
    public boolean useLastInput = false;
    // 字段插入/删除同时操作的组名称
    String sUniqueGroup = "";
    // 字段单位
    String sUnit = "";
    // 编码显示表名
    public String sCodeTablePK = "";
    // 编码表过滤语句
    public String sCodeTableWhere = "";
    //是否是系统配置字典项
    public boolean isConfigDictionary = false;
    //独立配置的字典项名称
    public String configDictionaryName = "";
    // 编码显示脚本
    String sCodeGetScript = "";
    // 编码设置脚本
    String sCodeSetScript = "";
    // 编码规则函数
    String sCodeRule;
    // 编码规则
    String sCodeRuleExp = "";
    //字段关联索引
    public int iRelationIndex;
    //字段关联分组
    String sRelationGroup = "";
    //控件类型
    String sControlType = "";
    //字典项编码与名称的显示方式
    private int showType = SHOW_TYPE_CODE_NAME;
    //字段在录入表单中的分组
    String sGroup = "";
    /**
     * Only this exact text, after trimming, turns off the visible and bIsKey defaults in
     * createFromDataRow; empty or any other text leaves both true.
     */
    private static final String VISIBLE_IS_NO = "否";
    int iControlWidth;// 录入控件宽度
    public int iDecimalDigits;// 小数位数
    public int iMaxLen;// 数据最大长度
    int iVersion;// 字段所属版本
    int iObjectID;// 所属对象标识
    int iFieldID;// 字段标识

    /**
     * Created lazily by addValueRule and null until the first rule is added, so getValueRules can
     * return null and every reader must allow for that, as checkInputValue and hasValueRule do.
     */
    private List<UniValueRule> valueRules;

    private boolean bIsEssential = true;// 是否基础字段

    private boolean bIsCrucial = true;//是否关键属性

    /**
     * Joins code and name in getShowText, e.g. code "01" and name "A" give "01-A" in code-name
     * mode.
     */
    public static final String SHOW_TEXT_SPLIT_CHAR = "-";//编码显示和名称显示连接字符
    private String sFieldReg = "";//通过输入规则创建的字段，用于控制是可以删除
    private String sDbPath = "";//字段的数据库名称

    public String dbTableName = "";//字段所属表名
    /**
     * Left null by the no-argument constructor; the three-argument constructor and
     * createFromDataRow always set it, and getInputType, isNumberField and isTextField switch on
     * it.
     */
    public DataTypes.FieldType dataType;//字段数据类型
    public DataTypes.DBFieldType dbFieldType = DataTypes.DBFieldType.DB_FIELDTYPE_STRING;
    public int uiFieldOrder = 0;//在统计表中的字段显示顺序
    public boolean uiVisibleInList = true;//在地图点击弹出列表中是否显示
    public boolean uiVisibleInForm = false;//在地图点击弹出列表展开后的值编辑中是否显示
    public boolean uiEditable = true;//在地图点击弹出列表展开后的值编辑中是否可以编辑

    public UIValueFormatType uiValueFormatType = UIValueFormatType.UIValueFormatNull;
    public UIValueInputType uiValueInputType = UIValueInputType.UIValueInputNull;

    public boolean isAutoIncrement = false;//是否为自动累加字段，在新增记录时不需要输入

    public boolean isRealtimeSave = true;//是否实时保存到数据库

    /**
     * Stays -1 until setPanelCommand is called.
     */
    private int panelCommand = -1;

    public StructField() {
    }

    /**
     * The name is lowercased to match createFromDataRow, which also lowercases, so both creation
     * paths store names in one case. A null fieldName throws here. The switch keeps dataType
     * consistent with dbFieldType, e.g. DB_FIELDTYPE_DATETIME gives FIELD_TYPE_DATE_AND_TIME, and
     * any storage type without a case becomes a string field.
     */
    public StructField(String fieldName, String fieldAliasName, DBFieldType fieldType) {
        sFieldName = fieldName.toLowerCase();
        sFieldAliasName = fieldAliasName;

        this.dbFieldType = fieldType;

        switch (fieldType) {
            case DB_FIELDTYPE_BLOB:
                this.dataType = FieldType.FIELD_TYPE_BLOB;
                break;
            case DB_FIELDTYPE_DATE:
                this.dataType = FieldType.FIELD_TYPE_DATE;
                break;
            case DB_FIELDTYPE_TIME:
                this.dataType = FieldType.FIELD_TYPE_TIME;
                break;
            case DB_FIELDTYPE_DATETIME:
                this.dataType = FieldType.FIELD_TYPE_DATE_AND_TIME;
                break;
            case DB_FIELDTYPE_DOUBLE:
                this.dataType = FieldType.FIELD_TYPE_DOUBLE;
                break;
            case DB_FIELDTYPE_INTEGER:
                this.dataType = FieldType.FIELD_TYPE_INTEGER;
                break;
            case DB_FIELDTYPE_STRING:
                this.dataType = FieldType.FIELD_TYPE_STRING;
                break;
            default:
                this.dataType = FieldType.FIELD_TYPE_STRING;
                break;
        }
    }

    public int getShowType() {
        return showType;
    }

    /**
     * Any integer is accepted; values outside the four SHOW_TYPE constants fall back to code-name
     * rendering in getShowText.
     */
    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getsRelationGroup() {
        return sRelationGroup;
    }

    public void setsTableID(String sTableID) {
        this.sTableID = sTableID;
    }

    public void setRelationGroup(String sRelationGroup) {
        this.sRelationGroup = sRelationGroup;
    }

    public void setiRelationIndex(int iRelationIndex) {
        this.iRelationIndex = iRelationIndex;
    }

    /**
     * Reads one metadata row by column name and fills the fields the row carries; everything else
     * keeps its declared default. Numeric columns that are empty are skipped and keep 0, while
     * non-numeric text in them throws NumberFormatException out of this method. The field name is
     * lowercased so that names match those built by the constructor.
     */
    public static StructField createFromDataRow(DataRow row) {
        StructField fieldInfo = new StructField();
        fieldInfo.sTableID = row.getValue("s_tableid").toString();
        fieldInfo.sFieldName = row.getValue("s_fieldname").toString().toLowerCase();
        fieldInfo.sCodeTablePK = row.getValue("s_codetablepk").toString();
        fieldInfo.sCodeTableWhere = row.getValue("s_codetablewhere").toString();
        fieldInfo.sFieldAliasName = row.getValue("s_fieldaliasname").toString();
        fieldInfo.sRelationGroup = row.getValue("s_relationgroup").toString();
        String sRelIndex = row.getValue("i_relationindex").toString();
        if (!TextUtils.isEmpty(sRelIndex)) fieldInfo.iRelationIndex = Integer.valueOf(sRelIndex);
        String i = row.getValue("I_DECIMALDIGITS");
        if (!TextUtils.isEmpty(i)) fieldInfo.iDecimalDigits = Integer.parseInt(i);
        String imax = row.getValue("I_MAXLEN");
        if (!TextUtils.isEmpty(imax)) fieldInfo.iMaxLen = Integer.parseInt(imax);

        // Upper-casing makes the type match case-insensitive, so "int64" and "INT64" both give an
        // integer field; any type text not listed, e.g. "BLOB" or an empty value, falls to the
        // default and becomes a string field.
        String fieldType = row.getValue("s_datatype").toString().toUpperCase();
        switch (fieldType) {
            case "TEXT":
            case "STRING":
            case "VARCHAR":
                fieldInfo.dataType = FieldType.FIELD_TYPE_STRING;
                fieldInfo.dbFieldType = DBFieldType.DB_FIELDTYPE_STRING;
                break;
            case "DOUBLE":
            case "FLOAT":
                fieldInfo.dataType = FieldType.FIELD_TYPE_DOUBLE;
                fieldInfo.dbFieldType = DBFieldType.DB_FIELDTYPE_DOUBLE;
                break;
            case "INT":
            case "INT16":
            case "INT32":
            case "INT64":
            case "INTEGER":
                fieldInfo.dataType = FieldType.FIELD_TYPE_INTEGER;
                fieldInfo.dbFieldType = DBFieldType.DB_FIELDTYPE_INTEGER;
                break;
            case "DATE":
                fieldInfo.dataType = FieldType.FIELD_TYPE_DATE;
                fieldInfo.dbFieldType = DBFieldType.DB_FIELDTYPE_DATE;
                break;
            case "TIME":
                fieldInfo.dataType = FieldType.FIELD_TYPE_TIME;
                fieldInfo.dbFieldType = DBFieldType.DB_FIELDTYPE_TIME;
                break;
            case "DATETIME":
                fieldInfo.dataType = FieldType.FIELD_TYPE_DATE_AND_TIME;
                fieldInfo.dbFieldType = DBFieldType.DB_FIELDTYPE_DATETIME;
                break;
            default:
                fieldInfo.dataType = FieldType.FIELD_TYPE_STRING;
                fieldInfo.dbFieldType = DBFieldType.DB_FIELDTYPE_STRING;
                break;
        }
        // The field stays visible unless the column holds the "no" marker; an empty cell keeps the
        // default.
        String canShow = row.getValue("s_canshow").toString();
        //默认可以显示
        if (!TextUtils.isEmpty(canShow)) {
            if (canShow.trim().equals(VISIBLE_IS_NO)) {
                fieldInfo.visible = false;
            }
        }

        //默认为主键
        String s_iskey = row.getValue("s_iskey").toString();//是否是主键
        // Same rule as visibility: bIsKey stays true unless the column holds the "no" marker.
        if (!TextUtils.isEmpty(s_iskey)) {
            if (s_iskey.trim().equals(VISIBLE_IS_NO)) {
                fieldInfo.bIsKey = false;
            }
        }
        return fieldInfo;
    }

    /**
     * A field counts as having a dictionary either through a code table key or through the
     * config-dictionary flag; getInputType, getDictionaryInfo and isNumberField all build on this
     * check.
     */
    public boolean hasDictionary() {
        //字段配置字典项
        return !TextUtils.isEmpty(this.sCodeTablePK) || this.isConfigDictionary;
    }

    /**
     * A dictionary binding takes precedence over dataType: such a field gets the tree-category
     * input when its type is tree category or when its display name (alias, else name) contains
     * "树种组成", and the level-dictionary input otherwise. Without a dictionary the input follows
     * dataType, and unlisted types get plain text input.
     */
    public UniInputType getInputType() {
        UniInputType inputType = UniInputType.UniValueFormatText;
        if (hasDictionary()) {
            if (this.dataType == FieldType.FIELD_TYPE_TREE_CATEGORY || this.toString().contains("树种组成")) {
                inputType = UniInputType.UniValueFormatTreeCategorg;
            } else
                inputType = UniInputType.UniValueFormatLevelDictionary;
        } else {
            switch (this.dataType) {
                case FIELD_TYPE_STRING:
                    inputType = UniInputType.UniValueFormatText;
                    break;
                case FIELD_TYPE_DATE_AND_TIME:
                    inputType = UniInputType.UniValueFormatDateAndTime;
                    break;
                case FIELD_TYPE_DATE:
                    inputType = UniInputType.UniValueFormatDate;
                    break;
                case FIELD_TYPE_TIME:
                    inputType = UniInputType.UniValueFormatTime;
                    break;
                case FIELD_TYPE_GPS_DATE:
                    inputType = UniInputType.UniValueFormatGPSTime;
                    break;
                case FIELD_TYPE_INTEGER:
                    inputType = UniInputType.UniValueFormatInt;
                    break;
                case FIELD_TYPE_DOUBLE:
                    inputType = UniInputType.UniValueFormatDouble;
                    break;
                case FIELD_TYPE_GPSX:
                    inputType = UniInputType.UniValueFormatGPSX;
                    break;
                case FIELD_TYPE_GPSY:
                    inputType = UniInputType.UniValueFormatGPSY;
                    break;
                case FIELD_TYPE_GPSZ:
                    inputType = UniInputType.UniValueFormatGPSZ;
                    break;
                case FIELD_TYPE_DICLAYOUT://字典分级布局信息
                    inputType = UniInputType.UniValueFormatLayoutDictionary;
                    break;
                case FIELD_TYPE_TREE_CATEGORY:
                    inputType = UniInputType.UniValueFormatTreeCategorg;
                    break;
                case FIELD_TYPE_GPSX80:
                    inputType = UniInputType.UniValueFormatGPSX80;
                    break;
                case FIELD_TYPE_GPSY80:
                    inputType = UniInputType.UniValueFormatGPSY80;
                    break;
                default:
                    inputType = UniInputType.UniValueFormatText;
                    break;
            }
        }
        return inputType;
    }

    /**
     * Unlike getInputType, this only looks at the code table key, not at isConfigDictionary or the
     * display name, so a config-dictionary tree field still returns true.
     */
    public boolean isTreeCategorgField() {
        boolean result = false;
        if (TextUtils.isEmpty(this.sCodeTablePK) && this.dataType == FieldType.FIELD_TYPE_TREE_CATEGORY) {
            result = true;
        }
        return result;
    }

    /**
     * A field with a code table key is never numeric, even if its type is integer, because its
     * stored value is a dictionary code; isConfigDictionary alone does not change the result.
     * Integer, double and the five GPS coordinate types count as numbers, and getFormatValue
     * rounds only these.
     */
    public boolean isNumberField() {
        boolean result;
        if (!TextUtils.isEmpty(this.sCodeTablePK)) {
            result = false;
        } else {
            switch (this.dataType) {
                case FIELD_TYPE_INTEGER:
                    result = true;
                    break;
                case FIELD_TYPE_DOUBLE:
                    result = true;
                    break;
                case FIELD_TYPE_GPSX:
                    result = true;
                    break;
                case FIELD_TYPE_GPSY:
                    result = true;
                    break;
                case FIELD_TYPE_GPSZ:
                    result = true;
                    break;
                case FIELD_TYPE_GPSX80:
                    result = true;
                    break;
                case FIELD_TYPE_GPSY80:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    /**
     * Dictionary bindings are ignored here. Integer, double, GPS coordinate and blob types are not
     * text; integers and doubles with a code table key are therefore neither text nor number
     * fields.
     */
    public boolean isTextField() {
        boolean result;
        switch (this.dataType) {
            case FIELD_TYPE_STRING:
                result = true;
                break;
            case FIELD_TYPE_DATE_AND_TIME:
                result = true;
                break;
            case FIELD_TYPE_DATE:
                result = true;
                break;
            case FIELD_TYPE_TIME:
                result = true;
                break;
            case FIELD_TYPE_GPS_DATE:
                result = true;
                break;
            case FIELD_TYPE_DICLAYOUT:
                result = true;
                break;
            case FIELD_TYPE_TREE_CATEGORY:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public String toString() {
        // The alias wins when present, else the field name; this string is also the preference key
        // for last input and the text that getInputType searches.
        String result = sFieldName;
        if (!TextUtils.isEmpty(sFieldAliasName)) {
            result = sFieldAliasName;
        }
        return result;
    }

    /**
     * Keyed by toString, so two fields with the same alias share one stored value; returns "" when
     * nothing has been saved.
     */
    public String getLastInput() {
        SharedConfig sharedConfig = DataManager.getInstance().getSharedConfig();
        return sharedConfig.getPreferenceString(this.toString(), "");
    }

    public void saveLastInput(String lastInputValue) {
        SharedConfig sharedConfig = DataManager.getInstance().getSharedConfig();
        sharedConfig.setPreferenceString(this.toString(), lastInputValue);
    }

    public void setPanelCommand(int panelCommand) {
        this.panelCommand = panelCommand;
    }

    /**
     * Passes any key straight to the shared config; unlike saveLastInput the key is not tied to
     * this field.
     */
    public void setPreferenceString(String key, String value) {
        SharedConfig sharedConfig = DataManager.getInstance().getSharedConfig();
        sharedConfig.setPreferenceString(key, value);
    }

    public String getPreferenceString(String key) {
        SharedConfig sharedConfig = DataManager.getInstance().getSharedConfig();
        return sharedConfig.getPreferenceString(key, "");
    }

    /**
     * Empty or null input returns "". For number fields a trailing dot is dropped, and rounding
     * happens only when the fraction has more digits than iDecimalDigits. With iDecimalDigits 2:
     * "3.14159" becomes "3.14", "3.1" stays "3.1" without padding, and "3." becomes "3". With 0
     * digits, "5.5" becomes "6". Any exception, such as "1.2.3" failing to parse, is swallowed and
     * "" is returned.
     */
    public String getFormatValue(String sourceValue) {
        String formatValue = "";
        if (!TextUtils.isEmpty(sourceValue)) {
            try {
                if (this.isNumberField()) {
                    if (sourceValue.endsWith(".")) {
                        sourceValue = sourceValue.substring(0, sourceValue.length() - 1);
                    }
                    int point = sourceValue.indexOf('.');
                    if (point != -1 && sourceValue.length() - (point + 1) > this.iDecimalDigits) {
                        double updatedValue = Double.parseDouble(sourceValue);
                        formatValue = doubleToString(updatedValue, this.iDecimalDigits);
                    } else {
                        formatValue = sourceValue;
                    }
                } else {
                    formatValue = sourceValue;
                }
            } catch (Exception ex) {
            }
        }
        return formatValue;
    }

    /**
     * Shared by all instances. Grouping is off so no thousands separators appear, HALF_UP rounds
     * halves away from zero, and US symbols keep the decimal point a '.' whatever the device
     * locale. doubleToString changes its fraction-digit settings, so they carry over from one call
     * to the next.
     */
    private static DecimalFormat df = new DecimalFormat();

    static {
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
    }

    /**
     * With fDigit -1 the digit settings from the previous call, or DecimalFormat's defaults on the
     * first call, are reused. Otherwise exactly fDigit places are printed, e.g. (1.5, 0) gives "2"
     * and (12345.678, 1) gives "12345.7".
     */
    public String doubleToString(double digit, int fDigit) {
        if (-1 != fDigit) {
            df.setMinimumFractionDigits(fDigit);
            df.setMaximumFractionDigits(fDigit);
        }
        return df.format(digit);
    }

    /**
     * 获取控件显示数据格式
     *
     * @param decimal
     *            小数位数
     * @param value
     *            原始数据
     * @return 按照控件显示格式显示的数据
     */
    public String getFormat(int decimal, String value) {
        // Decimals 0 to 6 pick a pattern with exactly that many places, and any other count uses
        // two. These formatters use DecimalFormat's default HALF_EVEN rounding and the device
        // locale's symbols, unlike the shared df. For example, (3, "2.5") gives "2.500".
        DecimalFormat format;
        switch (decimal) {
            case 0:
                format = new DecimalFormat("##0");
                break;
            case 1:
                format = new DecimalFormat("##0.0");
                break;
            case 2:
                format = new DecimalFormat("##0.00");
                break;
            case 3:
                format = new DecimalFormat("##0.000");
                break;
            case 4:
                format = new DecimalFormat("##0.0000");
                break;
            case 5:
                format = new DecimalFormat("##0.00000");
                break;
            case 6:
                format = new DecimalFormat("##0.000000");
                break;
            default:
                format = new DecimalFormat("##0.00");
                break;
        }
        // Non-numeric text throws NumberFormatException and null throws NullPointerException to
        // the caller.
        double valueDouble = Double.parseDouble(value);
        // An exact zero shows as empty, but a small non-zero value still prints, e.g. (2,
        // "0.0001") gives "0.00".
        if (valueDouble == 0) {
            return "";
        }
        return format.format(valueDouble);

    }

    /**
     * Returns the internal list itself, or null when no rule has been added.
     */
    public List<UniValueRule> getValueRules() {
        return valueRules;
    }

    public void addValueRule(UniValueRule valueRule) {
        if (this.valueRules == null) {
            this.valueRules = new ArrayList<>();
        }
        this.valueRules.add(valueRule);
    }

    /**
     * Rules run in the order they were added, and the first one that rejects the value is
     * returned. Null means every rule passed or there are no rules.
     */
    public UniValueRule checkInputValue(String inputValue) {
        if (valueRules != null) {
            for (UniValueRule rule : valueRules) {
                if (!rule.validate(inputValue)) {
                    return rule;
                }
            }
        }
        return null;
    }

    public boolean hasValueRule() {
        return valueRules != null && !valueRules.isEmpty();
    }

    /**
     * The three reserved names are matched case-insensitively; such fields get fixed column
     * definitions in buildCreateSQL.
     */
    public boolean isSystemField() {
        return (this.sFieldName.equalsIgnoreCase("PK_UID")
                || this.sFieldName.equalsIgnoreCase("GEOMETRY")
                || this.sFieldName.equalsIgnoreCase("MZGUID"));
    }

    /**
     * Matches the upper-cased name but writes the stored name inside brackets; a name outside the
     * three reserved ones yields "".
     */
    private String buildSystemFieldCreateSQL() {
        String sql = "";
        String fldLow = this.sFieldName.toUpperCase();
        switch (fldLow) {
            case "PK_UID":
                sql = "[" + this.sFieldName + "] INTEGER primary key AUTOINCREMENT";
                break;
            case "GEOMETRY":
                sql = "[" + this.sFieldName + "] BLOB";
                break;
            case "MZGUID":
                sql = "[" + this.sFieldName + "] VARCHAR";
                break;
        }
        return sql;
    }

    /**
     * Produces one bracket-quoted column definition for a CREATE TABLE statement, e.g. a double
     * field "area" gives "[area] DOUBLE". Reserved system names are checked first, so their fixed
     * definitions win over dbFieldType. Both date storage types become DATETIME.
     */
    public String buildCreateSQL() {
        String sql = "";
        //系统字段的处理方式与其他字段不同
        if (isSystemField()) {
            sql = buildSystemFieldCreateSQL();
        } else {
            switch (this.dbFieldType) {
                case DB_FIELDTYPE_STRING:
                    sql = "[" + this.sFieldName + "] VARCHAR";
                    break;
                case DB_FIELDTYPE_INTEGER:
                    sql = "[" + this.sFieldName + "] INTEGER";
                    break;
                case DB_FIELDTYPE_DOUBLE:
                    sql = "[" + this.sFieldName + "] DOUBLE";
                    break;
                case DB_FIELDTYPE_DATE:
                    sql = "[" + this.sFieldName + "] DATETIME";
                    break;
                case DB_FIELDTYPE_DATETIME:
                    sql = "[" + this.sFieldName + "] DATETIME";
                    break;
                case DB_FIELDTYPE_BLOB:
                    sql = "[" + this.sFieldName + "] BLOB";
                    break;
                default:
                    sql = "[" + this.sFieldName + "] INTEGER";
                    break;
            }
        }
        return sql;
    }

    public int getPanelCommand() {
        return panelCommand;
    }

    /**
     * Builds a short label from the dictionary filter. The clause is upper-cased and split on the
     * whole word AND; the first part's right side of '=' has its quotes removed, and a second
     * part, if present, is appended with I_JB shown as "级别". For example, "kind='ab' and i_jb=2"
     * gives "AB 级别=2". Parts after the second are ignored.
     */
    public String getDictionaryInfo() {
        String desc = "";
        if (this.hasDictionary()) {
            String codeWhere = this.sCodeTableWhere.trim();
            String levelDesc = "";
            if (!TextUtils.isEmpty(codeWhere)) {
                String[] codeWheres = codeWhere.toUpperCase().split("\\bAND\\b");
                if (codeWheres.length > 0) {
                    levelDesc = codeWheres[0].trim().split("=")[1].replace("'", "");
                }
                if (codeWheres.length > 1) {
                    String codeWhereLevel = codeWheres[1];
                    levelDesc += " " + codeWhereLevel.trim().replace("I_JB", "级别");
                }
            }
            desc = levelDesc;
        }
        return desc;
    }

    /**
     * 更新注册表信息
     */
    public boolean updateRegisterInfo() {
        // Returns false when no table is registered under dbTableName; otherwise it writes through
        // that table's provider.
        Table table = DataManager.getInstance().getTableByName(this.dbTableName);
        if (table == null) {
            return false;
        }
        IDataProvider tempDataProvider = table.getDataProvider();
        return updateRegisterInfo(tempDataProvider);
    }

    /**
     * 更新注册表信息
     */
    public boolean updateRegisterInfo(IDataProvider tempDataProvider) {
        // Builds one UPDATE on the metadata table, doubling single quotes in every string value.
        // For the where clause, doubled quotes are first collapsed, so a value that is already
        // escaped is not escaped twice; e.g. A='x' is written as 'A=''x'''.
        if (tempDataProvider == null) {
            return false;
        }
        String updateSql = "UPDATE FL_SYS_TABLEMETADATA SET " + "S_FIELDALIASNAME='" + this.sFieldAliasName.replace("'", "''") + "'"//字段别名
                + ",I_MAXLEN=" + this.iMaxLen//字段最大长度
                + ",I_DECIMALDIGITS=" + this.iDecimalDigits//字段小数点长度
                + ",S_CODETABLEPK='" + this.sCodeTablePK.replace("'", "''") + "'"//字段字典项
                + ",S_CODETABLEWHERE='" + this.sCodeTableWhere.replace("''", "'").replace("'", "''") + "'"//字段字典项where条件
                + ",S_DATATYPE='" + this.getFieldTypeName() + "'"//字段类型
                ;
        // Relation group and index are written only when a group is set; otherwise the stored
        // values are left as they are.
        if (!TextUtils.isEmpty(this.getsRelationGroup())) {
            updateSql += ",S_RELATIONGROUP='" + this.getsRelationGroup().replace("'", "''") + "'";
            updateSql += ",I_RELATIONINDEX=" + this.iRelationIndex;
        }
        // The row is matched by table and field name compared in upper case, so stored case does
        // not matter.
        updateSql += " WHERE upper(S_TABLEID)='" + this.dbTableName.toUpperCase().replace("'", "''") + "' AND upper(S_FIELDNAME)='"
                + this.sFieldName.toUpperCase().replace("'", "''") + "'";
        // The result of execSql is not inspected, so true only means the statement was issued.
        tempDataProvider.execSql(updateSql);
        // Keeps the in-memory where clause in single-quote form after the write.
        this.sCodeTableWhere = this.sCodeTableWhere.replace("''", "'");
        return true;
    }

    /**
     * Returns the type text stored in S_DATATYPE; the integer type is written as "INT32", which
     * createFromDataRow maps back to an integer field. A type without a case yields "".
     */
    public String getFieldTypeName() {
        String fieldType = "";
        DBFieldType dbFieldType = this.dbFieldType;
        switch (dbFieldType) {
            case DB_FIELDTYPE_INTEGER:
                fieldType = "INT32";
                break;
            case DB_FIELDTYPE_STRING:
                fieldType = "STRING";
                break;
            case DB_FIELDTYPE_DOUBLE:
                fieldType = "DOUBLE";
                break;
            case DB_FIELDTYPE_BLOB:
                fieldType = "BLOB";
                break;
            case DB_FIELDTYPE_DATE:
                fieldType = "DATE";
                break;
            case DB_FIELDTYPE_TIME:
                fieldType = "TIME";
                break;
            case DB_FIELDTYPE_DATETIME:
                fieldType = "DATETIME";
                break;
            default:
                break;
        }
        return fieldType;
    }


    public String getFieldTypeAliasName() {
        return fieldTypeToString(this.dbFieldType);
    }

    /**
     * Gives the Chinese label shown for a storage type; any type without a case is labelled as
     * text.
     */
    public static String fieldTypeToString(DataTypes.DBFieldType fdFieldType) {
        String result;
        switch (fdFieldType) {
            case DB_FIELDTYPE_INTEGER:
                result = "整型";
                break;
            case DB_FIELDTYPE_STRING:
                result = "文本型";
                break;
            case DB_FIELDTYPE_DOUBLE:
                result = "双精度型";
                break;
            case DB_FIELDTYPE_BLOB:
                result = "二进制";
                break;
            case DB_FIELDTYPE_DATE:
                result = "日期型";
                break;
            case DB_FIELDTYPE_TIME:
                result = "时间型";
                break;
            case DB_FIELDTYPE_DATETIME:
                result = "日期时间";
                break;
            default:
                result = "文本型";
                break;
        }
        return result;
    }


    /**
     * Uses this field's own showType; the static overloads take the mode as an argument.
     */
    public String getShowText(DictionaryItem dictionaryItem) {
        return getShowText(this.showType, dictionaryItem.code, dictionaryItem.name);
    }

    public String getShowText(String code, String name) {
        return getShowText(this.showType, code, name);
    }

    public static String getShowText(int showType, DictionaryItem dictionaryItem) {
        return getShowText(showType, dictionaryItem.code, dictionaryItem.name);
    }

    /**
     * For code "01" and name "A": code-name gives "01-A", name-code gives "A-01", and the code or
     * name modes return one part unchanged.
     */
    public static String getShowText(int showType, String code, String name) {
        String showText;
        switch (showType) {
            case SHOW_TYPE_CODE_NAME:
                showText = code + SHOW_TEXT_SPLIT_CHAR + name;
                break;
            case SHOW_TYPE_NAME_CODE:
                showText = name + SHOW_TEXT_SPLIT_CHAR + code;
                break;
            case SHOW_TYPE_CODE:
                showText = code;
                break;
            case SHOW_TYPE_NAME:
                showText = name;
                break;
            default:
                showText = code + SHOW_TEXT_SPLIT_CHAR + name;
                break;
        }
        return showText;
    }
}
