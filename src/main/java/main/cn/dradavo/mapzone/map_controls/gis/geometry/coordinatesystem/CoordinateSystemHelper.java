/*
 * Translates between integer spatial reference IDs, the Chinese description strings shown for
 * them, and the system and type choices a picker offers. It also packs datum-shift parameter sets
 * to and from a delimited string, and computes Gauss-Kruger zone numbers from a longitude.
 * GetCoordDescription and GetCoorSrid are inverse mappings over the same ID ranges: each
 * description carries a two-digit zone number at a fixed character position, and GetCoorSrid reads
 * it back from there. getSystemList gives the top-level systems and getListBySystem the types for
 * one system; getListBySystemAndType then uses InitCoordSys to build the full description strings
 * that GetCoorSrid turns into an ID. The option lists are static lists, built on first use and
 * shared by every caller afterwards.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

import java.util.ArrayList;

/**
 * 坐标帮助类
 */
public class CoordinateSystemHelper {

    public CoordinateSystemHelper() {

    }

    /**
     * Small longitude nudge added before truncating in getZoneCodebyZone, so a longitude that
     * floating-point error puts a hair below a zone boundary still counts toward the upper zone.
     */
    final static double DEFAULT_GEOGRAPHIC_XYTOLERANCE = 8.983153e-09;
    private static final double MetersPerDegree = 111111.0;
    private static boolean coorConvert = false;

    /**
     * Coordinate-system kinds that InitCoordSys expands into description strings; the ...N
     * constants are the 不加带号 variants and the others the 加带号 ones, matching the suffixes written
     * into those strings.
     */
    public enum CoorType {
        WGS84LatLon,
        WebMector,
        CGCS2000LatLon,
        Beijing54LatLon,
        Xian80LatLon,
        Beijing543Zone,
        Beijing543ZoneN,//不加带号
        Beijing546Zone,
        Beijing546ZoneN,//不加带号
        Xian803Zone,
        Xian803ZoneN,//不加带号
        Xian806Zone,
        Xian806ZoneN,//不加带号
        WGS84GaussKruger3Zone,
        WGS84GaussKruger3ZoneN,//不加带号
        WGS84GaussKruger6Zone,
        WGS84GaussKruger6ZoneN,//不加带号
        CGCS20003Zone,
        CGCS20003ZoneN,//不加带号
        CGCS20006Zone,
        CGCS20006ZoneN,//不加带号
        Beijing_Local,
    }

    /**
     * Maps an SRID to its one-line description by testing exact IDs first and then a run of open
     * ranges, each offsetting the ID into a zone number. The 3-degree ranges each cover 21 IDs,
     * giving zones 25-45, and the 6-degree ranges 11 IDs, giving zones 13-23. For example 2415
     * falls in 2401..2421, so the zone is 2415 - 2400 + 24 = 39, with 加带号. No two ranges overlap,
     * and 4490 is matched by equality before the 4491..4501 range. Unmatched IDs, 0 included,
     * yield 未知坐标系统.
     */
    public static String GetCoordDescription(int nSRID) {
        String strCoorDes;
        if ((nSRID == 3395) || (nSRID == 900913) || (nSRID == 3857) || (nSRID == 102100) || (nSRID == 102113) || (nSRID == 54004))//ESRI的3857
            strCoorDes = "世界墨卡托投影坐标系";
        else if (nSRID == 4326)
            strCoorDes = "WGS84坐标系 经纬度";
        else if (nSRID == 4214)
            strCoorDes = "北京1954坐标系 经纬度";
        else if (nSRID == 4610)
            strCoorDes = "西安1980坐标系 经纬度";
        else if (nSRID == 4490)
            strCoorDes = "国家2000坐标系 经纬度";
        else if ((nSRID > 2400) && (nSRID < 2422))
            strCoorDes = "北京54坐标系3度分带" + String.valueOf(nSRID - 2400 + 24)
                    + "带(加带号)";

        else if ((nSRID > 2421) && (nSRID < 2443))
            strCoorDes = "北京54坐标系3度分带" + String.valueOf(nSRID - 2421 + 24)
                    + "带(不加带号)";

        else if ((nSRID > 21412) && (nSRID < 21424))
            strCoorDes = "北京54坐标系6度分带" + String.valueOf(nSRID - 21412 + 12)
                    + "带(加带号)";

        else if ((nSRID > 21452) && (nSRID < 21464))
            strCoorDes = "北京54坐标系6度分带" + String.valueOf(nSRID - 21452 + 12)
                    + "带(不加带号)";

        else if ((nSRID > 2348) && (nSRID < 2370))
            strCoorDes = "西安80坐标系3度分带" + String.valueOf(nSRID - 2348 + 24)
                    + "带(加带号)";

        else if ((nSRID > 2369) && (nSRID < 2391))
            strCoorDes = "西安80坐标系3度分带" + String.valueOf(nSRID - 2369 + 24)
                    + "带(不加带号)";

        else if ((nSRID > 2326) && (nSRID < 2338))
            strCoorDes = "西安80坐标系6度分带" + String.valueOf(nSRID - 2326 + 12)
                    + "带(加带号)";

        else if ((nSRID > 2337) && (nSRID < 2349))
            strCoorDes = "西安80坐标系6度分带" + String.valueOf(nSRID - 2337 + 12)
                    + "带(不加带号)";

        else if ((nSRID > 4512) && (nSRID < 4534))
            strCoorDes = "国家2000坐标系3度分带" + String.valueOf(nSRID - 4512 + 24)
                    + "带(加带号)";

        else if ((nSRID > 4533) && (nSRID < 4555))
            strCoorDes = "国家2000坐标系3度分带" + String.valueOf(nSRID - 4533 + 24)
                    + "带(不加带号)";

        else if ((nSRID > 4490) && (nSRID < 4502))
            strCoorDes = "国家2000坐标系6度分带" + String.valueOf(nSRID - 4490 + 12)
                    + "带(加带号)";

        else if ((nSRID > 4501) && (nSRID < 4513))
            strCoorDes = "国家2000坐标系6度分带" + String.valueOf(nSRID - 4501 + 12)
                    + "带(不加带号)";

        else if ((nSRID > 1000022) && (nSRID < 1000044))
            strCoorDes = "WGS84高斯投影坐标系3度分带"
                    + String.valueOf(nSRID - 1000022 + 24)
                    + "带(加带号)";
        else if ((nSRID > 1000043) && (nSRID < 1000065))
            strCoorDes = "WGS84高斯投影坐标系3度分带"
                    + String.valueOf(nSRID - 1000043 + 24)
                    + "带(不加带号)";
        else if ((nSRID > 1000000) && (nSRID < 1000012))
            strCoorDes = "WGS84高斯投影坐标系6度分带"
                    + String.valueOf(nSRID - 1000000 + 12)
                    + "带(加带号)";
        else if ((nSRID > 1000011) && (nSRID < 1000023))
            strCoorDes = "WGS84高斯投影坐标系6度分带"
                    + String.valueOf(nSRID - 1000011 + 12)
                    + "带(不加带号)";
        else if (nSRID == 1000000)
            strCoorDes = "北京地方坐标系";
        else
            strCoorDes = "未知坐标系统";

        return strCoorDes;
    }

    // 坐标的描述
    public static String[] getCoordDescriptionArray(int nSRID) {
        // Returns [system, type, full description]. The first two slots use exactly the strings of
        // getSystemList and getTypeList, so they can preselect a picker and be passed straight to
        // getListBySystemAndType. Only the Mercator IDs, the three geographic IDs 4326, 4214 and
        // 4610, and the Beijing 1954 and Xian 1980 zone ranges fill the array; any other SRID
        // returns three nulls.
        String strCoorDes;
        String[] describe = new String[3];
        if ((nSRID == 3395) || (nSRID == 900913) || (nSRID == 3857) || (nSRID == 102100) || (nSRID == 102113) || (nSRID == 54004)) {
            strCoorDes = "世界墨卡托投影坐标系";
            describe[0] = strCoorDes;
            describe[1] = strCoorDes;
            describe[2] = strCoorDes;
        }

        // A plain if, not else-if: a Mercator ID matches none of the tests below, so the values
        // set above survive to the return.
        if (nSRID == 4326) {
            strCoorDes = "WGS84坐标系 经纬度";
            describe[0] = "WGS84坐标系";
            describe[1] = "地理坐标系 经纬度";
            describe[2] = strCoorDes;
        } else if (nSRID == 4214) {
            strCoorDes = "北京1954坐标系 经纬度";
            describe[0] = "北京1954坐标系";
            describe[1] = "地理坐标系 经纬度";
            describe[2] = strCoorDes;
        } else if (nSRID == 4610) {
            strCoorDes = "西安1980坐标系 经纬度";
            describe[0] = "西安1980坐标系";
            describe[1] = "地理坐标系 经纬度";
            describe[2] = strCoorDes;
        } else if ((nSRID > 2400) && (nSRID < 2422)) {
            strCoorDes = "北京54坐标系3度分带" + String.valueOf(nSRID - 2400 + 24)
                    + "带(加带号)";
            describe[0] = "北京1954坐标系";
            describe[1] = "3度分带加带号";
            describe[2] = strCoorDes;
        } else if ((nSRID > 2421) && (nSRID < 2443)) {
            strCoorDes = "北京54坐标系3度分带" + String.valueOf(nSRID - 2421 + 24)
                    + "带(不加带号)";
            describe[0] = "北京1954坐标系";
            describe[1] = "3度分带不加带号";
            describe[2] = strCoorDes;
        } else if ((nSRID > 21412) && (nSRID < 21424)) {
            strCoorDes = "北京54坐标系6度分带" + String.valueOf(nSRID - 21412 + 12)
                    + "带(加带号)";
            describe[0] = "北京1954坐标系";
            describe[1] = "6度分带加带号";
            describe[2] = strCoorDes;
        } else if ((nSRID > 21452) && (nSRID < 21464)) {
            strCoorDes = "北京54坐标系6度分带" + String.valueOf(nSRID - 21452 + 12)
                    + "带(不加带号)";
            describe[0] = "北京1954坐标系";
            describe[1] = "6度分带不加带号";
            describe[2] = strCoorDes;
        } else if ((nSRID > 2348) && (nSRID < 2370)) {
            strCoorDes = "西安80坐标系3度分带" + String.valueOf(nSRID - 2348 + 24)
                    + "带(加带号)";
            describe[0] = "西安1980坐标系";
            describe[1] = "3度分带加带号";
            describe[2] = strCoorDes;
        } else if ((nSRID > 2369) && (nSRID < 2391)) {
            strCoorDes = "西安80坐标系3度分带" + String.valueOf(nSRID - 2369 + 24)
                    + "带(不加带号)";
            describe[0] = "西安1980坐标系";
            describe[1] = "3度分带不加带号";
            describe[2] = strCoorDes;
        } else if ((nSRID > 2326) && (nSRID < 2338)) {
            strCoorDes = "西安80坐标系6度分带" + String.valueOf(nSRID - 2326 + 12)
                    + "带(加带号)";
            describe[0] = "西安1980坐标系";
            describe[1] = "6度分带加带号";
            describe[2] = strCoorDes;
        } else if ((nSRID > 2337) && (nSRID < 2349)) {
            strCoorDes = "西安80坐标系6度分带" + String.valueOf(nSRID - 2337 + 12)
                    + "带(不加带号)";
            describe[0] = "西安1980坐标系";
            describe[1] = "6度分带不加带号";
            describe[2] = strCoorDes;
        }
        return describe;
    }

    // 根据描述得到Srid
    public static int GetCoorSrid(String strDescription) {
        // Inverse of GetCoordDescription; it returns 0 when no rule matches. Zone numbers are read
        // from fixed character positions just after the prefix: 11-12 for the Beijing and Xian
        // prefixes, 13-14 for 国家2000 and 16-17 for WGS84高斯. So the zone must be exactly two
        // digits, which holds for zones 13-45. Anything else at those positions makes
        // Integer.parseInt throw NumberFormatException. Example: 北京54坐标系3度分带39带(加带号) reads 39, and
        // 39 + 2400 - 24 gives 2415. A null description throws NullPointerException at the first
        // equals.
        int nSRID = 0;
        if (strDescription.equals("世界墨卡托投影坐标系")) {
            nSRID = 900913;
        }
        // The suffix tests are order-safe: (加带号) is not a substring of (不加带号), because the
        // parenthesis there is followed by 不, so each suffix reaches only its own branch. This
        // chain starts afresh, but the Mercator string matches nothing in it, so 900913 is kept.
        if (strDescription.equals("WGS84坐标系 经纬度"))
            nSRID = 4326;
        else if (strDescription.equals("北京1954坐标系 经纬度"))
            nSRID = 4214;
        else if (strDescription.equals("西安1980坐标系 经纬度"))
            nSRID = 4610;
        else if (strDescription.equals("国家2000坐标系 经纬度"))
            nSRID = 4490;
        else if (strDescription.equals("北京地方坐标系"))
            nSRID = 1000000;
        else if ((strDescription.contains("北京54坐标系3度分带"))
                && (strDescription.contains("(加带号)")))
            nSRID = Integer.parseInt(strDescription.substring(11, 13)) + 2400 - 24;
        else if ((strDescription.contains("北京54坐标系3度分带"))
                && (strDescription.contains("(不加带号)")))
            nSRID = Integer.parseInt(strDescription.substring(11, 13)) + 2421 - 24;
        else if ((strDescription.contains("北京54坐标系6度分带"))
                && (strDescription.contains("(加带号)")))
            nSRID = Integer.parseInt(strDescription.substring(11, 13)) + 21412 - 12;
        else if ((strDescription.contains("北京54坐标系6度分带"))
                && (strDescription.contains("(不加带号)")))
            nSRID = Integer.parseInt(strDescription.substring(11, 13)) + 21452 - 12;
        else if ((strDescription.contains("西安80坐标系3度分带"))
                && (strDescription.contains("(加带号)")))
            nSRID = Integer.parseInt(strDescription.substring(11, 13)) + 2348 - 24;
        else if ((strDescription.contains("西安80坐标系3度分带"))
                && (strDescription.contains("(不加带号)")))
            nSRID = Integer.parseInt(strDescription.substring(11, 13)) + 2369 - 24;
        else if ((strDescription.contains("西安80坐标系6度分带"))
                && (strDescription.contains("(加带号)")))
            nSRID = Integer.parseInt(strDescription.substring(11, 13)) + 2326 - 12;
        else if ((strDescription.contains("西安80坐标系6度分带"))
                && (strDescription.contains("不加带号")))
            nSRID = Integer.parseInt(strDescription.substring(11, 13)) + 2337 - 12;
        else if ((strDescription.contains("国家2000坐标系3度分带"))
                && (strDescription.contains("(加带号)")))
            nSRID = Integer.parseInt(strDescription.substring(13, 15)) + 4512 - 24;
        else if ((strDescription.contains("国家2000坐标系3度分带"))
                && (strDescription.contains("(不加带号)")))
            nSRID = Integer.parseInt(strDescription.substring(13, 15)) + 4533 - 24;
        else if ((strDescription.contains("国家2000坐标系6度分带"))
                && (strDescription.contains("(加带号)")))
            nSRID = Integer.parseInt(strDescription.substring(13, 15)) + 4490 - 12;
        else if ((strDescription.contains("国家2000坐标系6度分带"))
                && (strDescription.contains("(不加带号)")))
            nSRID = Integer.parseInt(strDescription.substring(13, 15)) + 4501 - 12;
        else if ((strDescription.contains("WGS84高斯投影坐标系3度分带"))
                && (strDescription.contains("(加带号)")))
            nSRID = 1000022 + Integer.parseInt(strDescription.substring(16, 18)) - 24;
        else if ((strDescription.contains("WGS84高斯投影坐标系3度分带"))
                && (strDescription.contains("(不加带号)")))
            nSRID = 1000043 + Integer.parseInt(strDescription.substring(16, 18)) - 24;
        else if ((strDescription.contains("WGS84高斯投影坐标系6度分带"))
                && (strDescription.contains("(加带号)")))
            nSRID = 1000000 + Integer.parseInt(strDescription.substring(16, 18)) - 12;
        else if ((strDescription.contains("WGS84高斯投影坐标系6度分带"))
                && (strDescription.contains("(不加带号)")))
            nSRID = 1000011 + Integer.parseInt(strDescription.substring(16, 18)) - 12;
        return nSRID;
    }

    /**
     * Builds every description string for one CoorType, in zone order. 3-degree types give 21
     * entries, zones 25-45 as i + 24, and 6-degree types give 11 entries, zones 13-23 as i + 12.
     * The texts are the ones GetCoorSrid parses. The WGS84 Gauss-Kruger constants have no case
     * here and fall to default, which returns an empty list.
     */
    private static ArrayList<String> InitCoordSys(CoorType coorType) {
        ArrayList<String> list = new ArrayList<String>();
        String strCoorDes;
        switch (coorType) {
            case WGS84LatLon:
                list.add("WGS84坐标系 经纬度");
                break;

            case Beijing54LatLon:
                list.add("北京1954坐标系 经纬度");
                break;

            case Xian80LatLon:
                list.add("西安1980坐标系 经纬度");
                break;

            case CGCS2000LatLon:
                list.add("国家2000坐标系 经纬度");
                break;

            case WebMector:
                list.add("世界墨卡托投影坐标系");
                break;

            case Beijing_Local:
                list.add("北京地方坐标系");
                break;

            // The zone strings built in this case are the same as GetCoordDescription's output for
            // IDs 2401..2421, so a chosen entry maps back to one of those IDs.
            case Beijing543Zone:
                for (int i = 1; i <= 21; i++) {

                    strCoorDes = "北京54坐标系3度分带" + String.valueOf(i + 24)
                            + "带(加带号)";
                    list.add(strCoorDes);
                }
                break;
            case Beijing543ZoneN:
                for (int i = 1; i <= 21; i++) {

                    strCoorDes = "北京54坐标系3度分带" + String.valueOf(i + 24)
                            + "带(不加带号)";
                    list.add(strCoorDes);
                }
                break;

            case Beijing546Zone:
                for (int i = 1; i <= 11; i++) {

                    strCoorDes = "北京54坐标系6度分带" + String.valueOf(i + 12)
                            + "带(加带号)";
                    list.add(strCoorDes);
                }
                break;

            case Beijing546ZoneN:
                for (int i = 1; i <= 11; i++) {

                    strCoorDes = "北京54坐标系6度分带" + String.valueOf(i + 12)
                            + "带(不加带号)";
                    list.add(strCoorDes);
                }
                break;


            case Xian803Zone:
                for (int i = 1; i <= 21; i++) {
                    strCoorDes = "西安80坐标系3度分带" + String.valueOf(i + 24)
                            + "带(加带号)";
                    list.add(strCoorDes);
                }
                break;

            case Xian803ZoneN:
                for (int i = 1; i <= 21; i++) {
                    strCoorDes = "西安80坐标系3度分带" + String.valueOf(i + 24)
                            + "带(不加带号)";
                    list.add(strCoorDes);
                }
                break;

            case Xian806Zone:
                for (int i = 1; i <= 11; i++) {
                    strCoorDes = "西安80坐标系6度分带" + String.valueOf(i + 12)
                            + "带(加带号)";
                    list.add(strCoorDes);
                }
                break;

            case Xian806ZoneN:
                for (int i = 1; i <= 11; i++) {
                    strCoorDes = "西安80坐标系6度分带" + String.valueOf(i + 12)
                            + "带(不加带号)";
                    list.add(strCoorDes);
                }
                break;

            // These strings leave out 带 after the zone number, unlike GetCoordDescription.
            // GetCoorSrid still resolves them, because it reads the digits at positions 13-14 and
            // checks only the parenthesised suffix, so 国家2000坐标系3度分带25(加带号) gives 25 + 4512 - 24 =
            // 4513.
            case CGCS20003Zone:
                for (int i = 1; i <= 21; i++) {
                    strCoorDes = "国家2000坐标系3度分带" + String.valueOf(i + 24)
                            + "(加带号)";
                    list.add(strCoorDes);
                }
                break;
            case CGCS20003ZoneN:
                for (int i = 1; i <= 21; i++) {
                    strCoorDes = "国家2000坐标系3度分带" + String.valueOf(i + 24)
                            + "(不加带号)";
                    list.add(strCoorDes);
                }
                break;

            case CGCS20006Zone:
                for (int i = 1; i <= 11; i++) {
                    strCoorDes = "国家2000坐标系6度分带" + String.valueOf(i + 12)
                            + "(加带号)";
                    list.add(strCoorDes);
                }
                break;

            case CGCS20006ZoneN:
                for (int i = 1; i <= 11; i++) {
                    strCoorDes = "国家2000坐标系6度分带" + String.valueOf(i + 12)
                            + "(不加带号)";
                    list.add(strCoorDes);
                }
                break;

            default:
                break;
        }
        return list;
    }


    /**
     * Resolves a system name from getSystemList and a type name from getListBySystem into a
     * CoorType, then returns its description list from InitCoordSys, built fresh on each call.
     * Null arguments throw IllegalArgumentException. A system and type pair that is not listed
     * below returns null, for example WGS84坐标系 with 3度分带加带号.
     */
    public static ArrayList<String> getListBySystemAndType(String system,
                                                           String type) {
        if (system == null || type == null) {
            throw new IllegalArgumentException("坐标系统选择为null");
        }
        CoorType coorType = null;

        if (system.equals("西安1980坐标系")) {

            if (type.equals("地理坐标系 经纬度")) {
                coorType = CoorType.Xian80LatLon;
            } else if (type.equals("3度分带加带号")) {
                coorType = CoorType.Xian803Zone;

            } else if (type.equals("6度分带加带号")) {
                coorType = CoorType.Xian806Zone;

            } else if (type.equals("3度分带不加带号")) {
                coorType = CoorType.Xian803ZoneN;

            } else if (type.equals("6度分带不加带号")) {
                coorType = CoorType.Xian806ZoneN;
            }

        } else if (system.equals("北京1954坐标系")) {

            if (type.equals("地理坐标系 经纬度")) {
                coorType = CoorType.Beijing54LatLon;
            } else if (type.equals("3度分带加带号")) {
                coorType = CoorType.Beijing543Zone;

            } else if (type.equals("6度分带加带号")) {
                coorType = CoorType.Beijing546Zone;

            } else if (type.equals("3度分带不加带号")) {
                coorType = CoorType.Beijing543ZoneN;

            } else if (type.equals("6度分带不加带号")) {
                coorType = CoorType.Beijing546ZoneN;

            }

        } else if (system.equals("WGS84坐标系")) {

            if (type.equals("地理坐标系 经纬度")) {
                coorType = CoorType.WGS84LatLon;
            }

        } else if (system.equals("世界墨卡托投影坐标系")) {
            if (type.equals("世界墨卡托投影坐标系")) {
                coorType = CoorType.WebMector;
            }

        } else if (system.equals("国家2000坐标系")) {

            if (type.equals("地理坐标系 经纬度")) {
                coorType = CoorType.CGCS2000LatLon;
            } else if (type.equals("3度分带加带号")) {
                coorType = CoorType.CGCS20003Zone;

            } else if (type.equals("6度分带加带号")) {
                coorType = CoorType.CGCS20006Zone;

            } else if (type.equals("3度分带不加带号")) {
                coorType = CoorType.CGCS20003ZoneN;

            } else if (type.equals("6度分带不加带号")) {
                coorType = CoorType.CGCS20006ZoneN;

            }

        } else if (system.equals("北京地方坐标系")) {
            if (type.equals("北京地方坐标系")) {
                coorType = CoorType.Beijing_Local;
            }
        }

        // Null here tells callers the pair was not recognised; a recognised pair always gets a
        // list, though it can be empty.
        if (coorType != null) {
            return InitCoordSys(coorType);
        } else {
            return null;
        }
    }

    /**
     * Returns the type options for one system name. The three national systems share the
     * five-entry type list, while WGS84, Mercator and Beijing local each get a one-entry list. The
     * lists returned are the cached static instances, so a caller that changes one changes what
     * every later caller receives. Unknown names return null, and null throws
     * IllegalArgumentException.
     */
    public static ArrayList<String> getListBySystem(String system) {
        if (system == null) {
            throw new IllegalArgumentException("坐标系统选择为null");
        }

        if (system.equals("西安1980坐标系")) {
            return getTypeList();
        } else if (system.equals("北京1954坐标系")) {
            return getTypeList();
        } else if (system.equals("WGS84坐标系")) {
            return getTypeWgs84List();
        } else if (system.equals("世界墨卡托投影坐标系")) {
            return getTypeWorldList();
        } else if (system.equals("国家2000坐标系")) {
            return getTypeList();
        } else if (system.equals("北京地方坐标系")) {
            return getTypeBeijingLocalList();
        }

        return null;
    }

    /**
     * Built on the first getSystemList call and reused afterwards. Its entries are the system keys
     * that getListBySystem and getListBySystemAndType compare against.
     */
    private static ArrayList<String> systemList;

    /**
     * 获得坐标系统列表
     *
     * @return ArrayList<String>
     */
    public static ArrayList<String> getSystemList() {
        if (systemList == null) {
            systemList = new ArrayList<String>();
            systemList.add("西安1980坐标系");
            systemList.add("北京1954坐标系");
            systemList.add("WGS84坐标系");
            systemList.add("世界墨卡托投影坐标系");
            systemList.add("国家2000坐标系");
            systemList.add("北京地方坐标系");
        }

        return systemList;
    }

    /**
     * Cached type lists handed out by getListBySystem; each is created on its first request and is
     * not rebuilt later.
     */
    private static ArrayList<String> typeList;
    private static ArrayList<String> typeWgs84List;
    private static ArrayList<String> typeWorldList;
    private static ArrayList<String> typeBeijingLocalList;

    /**
     * These five type strings are the exact keys getListBySystemAndType matches for the three
     * national systems, and the same strings getCoordDescriptionArray writes into slot 1.
     */
    private static ArrayList<String> getTypeList() {
        if (typeList == null) {
            typeList = new ArrayList<String>();
            typeList.add("地理坐标系 经纬度");
            typeList.add("3度分带加带号");
            typeList.add("6度分带加带号");
            typeList.add("3度分带不加带号");
            typeList.add("6度分带不加带号");
        }

        return typeList;
    }

    /**
     * wgs84
     *
     * @return
     */
    private static ArrayList<String> getTypeWgs84List() {
        if (typeWgs84List == null) {
            typeWgs84List = new ArrayList<String>();
            typeWgs84List.add("地理坐标系 经纬度");
        }

        return typeWgs84List;
    }

    /**
     * 世界墨卡托投影坐标系
     *
     * @return
     */
    private static ArrayList<String> getTypeWorldList() {
        if (typeWorldList == null) {
            typeWorldList = new ArrayList<String>();
            typeWorldList.add("世界墨卡托投影坐标系");
        }

        return typeWorldList;
    }


    /**
     * 获取北京地方坐标系列
     *
     * @return
     */
    private static ArrayList<String> getTypeBeijingLocalList() {
        if (typeBeijingLocalList == null) {
            typeBeijingLocalList = new ArrayList<String>();
            typeBeijingLocalList.add("北京地方坐标系");
        }

        return typeBeijingLocalList;
    }


    /**
     * 坐标系参数
     *
     * @param str
     * @return
     */
    public static CoordinateParameterBean CoordinateParameterToSelectBean(String str) {
        // Parses the serialized parameter string with CoordinateParameterToBean and returns the
        // first bean flagged as selected. It returns null when no bean carries the flag, which
        // includes an empty string.
        ArrayList<CoordinateParameterBean> cps = CoordinateParameterToBean(str);
        for (CoordinateParameterBean cp : cps) {
            if (cp.isSelect()) {
                return cp;
            }
        }
        return null;
    }

    /**
     * 坐标系参数
     *
     * @param str
     * @return
     */
    public static ArrayList<CoordinateParameterBean> CoordinateParameterToBean(String str) {
        // Parses name,dx,dy,dz;...;index, where the last segment is the selected position or -1.
        // Example: A,1.0,2.0,3.0;B,4.0,5.0,6.0;1 yields two beans with B selected. An empty string
        // gives an empty list, and a null string throws NullPointerException at isEmpty.
        ArrayList<CoordinateParameterBean> cps = new ArrayList<CoordinateParameterBean>();
        if (!str.isEmpty()) {
            String[] ps = str.split(";");
            // The loop stops one short of the end because the final segment is the index, not a
            // record. Each record needs four comma-separated fields, else
            // ArrayIndexOutOfBoundsException is thrown. An index beyond the parsed records makes
            // cps.get throw IndexOutOfBoundsException.
            for (int i = 0; i < ps.length - 1; i++) {
                String[] sing = ps[i].split(",");
                CoordinateParameterBean cp = new CoordinateParameterBean();
                cp.setName(sing[0]);
                cp.setDx(Double.parseDouble(sing[1]));
                cp.setDy(Double.parseDouble(sing[2]));
                cp.setDz(Double.parseDouble(sing[3]));
                cps.add(cp);
            }
            int selectValue = Integer.parseInt(ps[ps.length - 1]);
            if (selectValue != -1) {
                cps.get(selectValue).setSelect(true);
            }
        }
        return cps;
    }

    /**
     * 坐标系参数
     *
     * @param cps
     * @return
     */
    public static String CoordinateParameterToString(ArrayList<CoordinateParameterBean> cps) {
        // Writes the format CoordinateParameterToBean reads: one name,dx,dy,dz; per bean, then the
        // selected index. Doubles are appended in Double.toString form, which Double.parseDouble
        // reads back to the same value. Names must not contain commas or semicolons, since those
        // are the separators. An empty list gives an empty string, which parses back to an empty
        // list.
        StringBuffer sb = new StringBuffer();
        if (cps.size() == 0) {
            return "";
        }
        // Stays -1 when no bean is selected. When several beans are selected the last one's index
        // wins, so after a round trip only that bean is flagged.
        int select = -1;
        for (int i = 0; i < cps.size(); i++) {
            CoordinateParameterBean cp = cps.get(i);
            sb.append(cp.getName()).append(",").append(cp.getDx()).append(",").append(cp.getDy()).append(",")
                    .append(cp.getDz()).append(";");
            if (cp.isSelect()) {
                select = i;
            }
        }
        sb.append(select);
        return sb.toString();
    }

    /**
     * 获取带号
     *
     * @param xMin       x值
     * @param xInterval  分带宽度 3或者6
     * @return 带号
     */
    public static int getZoneCodebyZone(double xMin, int xInterval) {
        // Returns 0 for any interval other than 3 or 6.
        int zoneCode = 0;
        // Shifting by 1.5 puts the 3-degree zone edges at odd multiples of 1.5, so each zone is
        // centred on a multiple of 3. For 117: (117 - 1.5) / 3 = 38.5, truncated to 38, plus 1
        // gives zone 39. At the edge 118.5: 117 / 3 = 39, plus 1 gives 40, and the tolerance keeps
        // a computed 38.9999 from dropping it to 39.
        if ( xInterval == 3) {//3度分带左移1.5°
            zoneCode = (int) ((xMin - 1.5 + DEFAULT_GEOGRAPHIC_XYTOLERANCE) / xInterval) + 1;
        } else if ( xInterval == 6) {
            // 6-degree zones start at longitude 0: 117 / 6 = 19.5, truncated to 19, plus 1 gives
            // zone 20. The (int) cast truncates toward zero, which equals the floor only for
            // non-negative values.
            zoneCode = (int) ((xMin + DEFAULT_GEOGRAPHIC_XYTOLERANCE) / xInterval) + 1;
        }

        return zoneCode;
    }

}
