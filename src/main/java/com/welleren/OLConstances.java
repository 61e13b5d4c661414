/*
 * JSON key names shared by the license request builder and the response parser, plus the value
 * compared against the result field. The fields are static but not final, so assigning one changes
 * the key used by every later request or parse.
 */
package com.welleren;

public class OLConstances {
    //lic 头
    public static String LICDATA = "data";//传输过来的lic 内容数据key
    public static String LICRESULT = "result";//传输过来的lic 是否成功
    public static String LICMESSAGE = "message";//lic 失败message
    /**
     * A response counts as successful only when result equals this string exactly, case included.
     */
    public static String LICRESULTSUC = "success";
    public static String LICMESSAGEFAIL = "fail";

    //请求参数
    public static String post_version = "version";
    public static String post_deviceId = "deviceId";
    public static String post_serialNum = "serialNum";
    public static String post_productId = "productId";
    public static String post_platformType = "platformType";
    public static String post_phoneNo = "phoneNo";
    public static String post_location = "location";
    public static String post_remark = "remark";
    public static String post_validate = "validate";
    public static String post_reasons = "reasons";

    //remark 备注的key
    public static String REMARK_SO = "os";
    public static String REMARK_ANDROIDVERSION = "sdk";//sdk 版本号
    public static String REMARK_EQUIPMENTNAME = "name";//设备名称
    public static String SORFTWARE = "sorftware";//软件名称
    public static String SERIALID = "SERIALID";//序列号
    public static String ANDROIDID = "ANDROIDID";//android id
    public static String CPUNAME = "cpu";//cpu名称
    public static String DEVICE = "device";//device

}
