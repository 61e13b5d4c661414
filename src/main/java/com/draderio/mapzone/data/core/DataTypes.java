/*
 * Collects the shared constants of the data layer in one interface: enums for row state, table
 * kind, provider format, stored and form-level field types and relation type, plus capability bit
 * flags and fixed column-name strings. Interface fields are implicitly public static final, and
 * nested enums are implicitly static, so any class can use them as DataTypes.X without an
 * instance.
 */
package com.draderio.mapzone.data.core;

public interface DataTypes {
    //数据状态
    enum DataRowState
    {
        DataRowNew,
        DataRowSaved,
        DataRowInEditing,
        DataRowDeleted,
    }

    /**
     * 数据表类型
     */
    public static enum TableType
    {
        TableOrdinary,
        TablePoint,
        TablePolyline,
        TablePolygon,
        TableAnnotation
    }

    //data provider平台技术类型
    public static enum ProviderFormat
    {
        SQLite,
        RESTService,
        Memory,
        Directory
    }

    //table 支持的权限
    static final int TableCapabilityInsert =1;
    static final int TableCapabilityEdit = 16;
    static final int TableCapabilityDelete = 256;

    //data provider支持的权限
    static final int ProviderCapabilityManageTable = 1;
    static final int ProviderCapabilityManageLayer = 16;

    //数据库字段类型
    public static enum DBFieldType
    {
        DB_FIELDTYPE_STRING,
        DB_FIELDTYPE_INTEGER,
        DB_FIELDTYPE_DOUBLE,
        DB_FIELDTYPE_DATE,
        DB_FIELDTYPE_TIME,				//时间
        DB_FIELDTYPE_DATETIME,			//日期+时间
        DB_FIELDTYPE_BLOB,
    }

    /**
     * 字段类型
     */
    public static enum FieldType {
        FIELD_TYPE_STRING,
        FIELD_TYPE_GPS_DATE,           //GPS采集时间
        FIELD_TYPE_DATE,
        FIELD_TYPE_TIME,                //时间
        FIELD_TYPE_DATE_AND_TIME,        //日期+时间
        FIELD_TYPE_INTEGER,
        FIELD_TYPE_DOUBLE,
        FIELD_TYPE_BLOB,
        FIELD_TYPE_GPSX,
        FIELD_TYPE_GPSY,
        FIELD_TYPE_GPSZ,
        FIELD_TYPE_DICLAYOUT,           //字典
        FIELD_TYPE_TREE_CATEGORY,       //多层级字典
        FIELD_TYPE_GPSX80,
        FIELD_TYPE_GPSY80,
    }

    /**
     * These constants hold the lowercase column names as literal strings, so they match only
     * columns spelled exactly this way.
     */
    public static final String column_DaBan = "daban";          //大班
    public static final String column_XiaoBan = "xiaoban";		//小班
    public static final String column_Xian = "xian";            //县
    public static final String column_Sheng = "sheng";         //省
    public static final String column_Shi = "shi";             //市
    public static final String column_Xiang = "xiang";         //乡
    public static final String column_Cun = "cun";             //村
    public static final String column_LinBan = "linban";      //林班
    public static final String column_XiaoBanXuJi = "xiaobanxuju";
    public static final String column_XiBan = "xiban";        //细班
    public static final String column_Dilei = "dilei";        //地类
    public static final String column_YouShiShuZhong = "shuzhong"; //优势树种
    public static final String column_YangDiHao = "yangdihao";	//样地号
    public static final String column_YangMuHao = "yangmuhao";	//样木号
    public static final String column_MianJi = "mianji";        //面积

    //关系类型
    public static enum RelationType{
        TableRelation,
        SpatialRelContain
    }
}
