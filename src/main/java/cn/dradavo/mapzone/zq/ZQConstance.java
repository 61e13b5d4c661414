/*
 * Shared string constants: a table name, two identical separator strings for title and list text,
 * and a comma-separated list of column names.
 */
package cn.dradavo.mapzone.zq;

public class ZQConstance {
    public final static String FL_SYS_BACKUPDICTS = "FL_SYS_BACKUPDICTS";
    public final static String ZQ_TITLE_FIELD_SPLIT = "  >  ";
    public final static String ZQ_LIST_FIELD_SPLIT = "  >  ";
    public final static String QUERY_FIELDS = "I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH," +
            "C_DOMAINNAME";
}
