/*
 * Holds the server table and column names used by the tree-survey screens, plus helpers that build
 * the service base address. Several tables share column names such as GSBH, MZGUID, SHZT, CZDB,
 * CZJD and USERID. Every field is public static and not final, so any code can reassign them at
 * runtime.
 */
package cn.dradavo.mapzone.hngsmm;

import cn.dradavo.mapzone.util.Constances;

public class GSMMConstances {

    /**
     * These values are column names sent to or read from the server, so they must match the remote
     * schema exactly.
     */
    public static String TABLE_古树点_编号 = "GSBH";
    public static String TABLE_古树群_编号 = "GSQBH";


    public static String TABLE_树种鉴定表 = "HNGS_SZJD";
    public static String TABLE_树种鉴定表_树种编号 = "GSBH";//和古树名木相同
    public static String TABLE_树种鉴定表_MZGUID = "MZGUID";
    public static String TABLE_树种鉴定表_鉴定状态 = "JDZT";
    public static String TABLE_树种鉴定表__用户ID = "USERID";

    public static String TABLE_专家会诊表 = "HNGS_ZJHZ";

    public static String TABLE_专家会诊表_树种编号 = "GSBH";//和古树名木相同
    public static String TABLE_专家会诊表_MZGUID = "MZGUID";
    public static String TABLE_专家会诊表_会诊状态 = "HZZT";
    public static String TABLE_专家会诊表_用户ID = "USERID";

    public static String TABLE_健康诊断表 = "HNGS_SC";

    public static String TABLE_健康诊断表_树种编号 = "GSBH";//和古树名木相同
    public static String TABLE_健康诊断表_MZGUID = "MZGUID";
    public static String TABLE_健康诊断表_审核状态 = "SHZT";
    public static String TABLE_健康诊断表_待办操作 = "CZDB";
    public static String TABLE_健康诊断表_建档操作 = "CZJD";
    public static String TABLE_健康诊断表_用户ID = "USERID";

    public static String TABLE_古树名木表 = "HNGS_GSMM_PT";

    public static String TABLE_古树名木表_MZGUID = "MZGUID";
    public static String TABLE_古树名木表_审核状态 = "SHZT";
    public static String TABLE_古树名木表_待办操作 = "CZDB";
    public static String TABLE_古树名木表_建档操作 = "CZJD";
    public static String TABLE_古树名木表_用户ID = "USERID";

    public static String TABLE_古树名木表_经度 = "JD";
    public static String TABLE_古树名木表_纬度 = "WD";


    public static String TABLE_古树群 = "HNGS_GSQ_PT";

    public static String TABLE_古树群_MZGUID = "MZGUID";
    public static String TABLE_古树群_审核状态 = "SHZT";
    public static String TABLE_古树群_待办操作 = "CZDB";
    public static String TABLE_古树群_建档操作 = "CZJD";
    public static String TABLE_古树群_用户ID = "USERID";

    public static String TABLE_古树群_经度 = "JD";
    public static String TABLE_古树群_纬度 = "WD";

    /**
     * Delegates to Constances on every call, so it always reflects the current service address.
     */
    public static String getGSMM_IP() {
        return Constances.getSERVICE_IP();
    }

    public static String GSMM_URL() {
        return "http://" + getGSMM_IP() + "/hngsmm/AppService/";
    }

    /**
     * Both start at -1; they are public mutable statics that other code can overwrite.
     */
    public static double search_lon = -1;
    public static double search_lat = -1;

}
