/*
 * Carries one GPS coordinate-conversion setting: source and target SRIDs and names, a type, a
 * setting name, a numeric parameter array and the setting's source. It round-trips through a
 * colon-separated line: toString writes it and the String constructor reads it back by position,
 * so the two must change together. The parameter getters and toString read the array, not separate
 * fields.
 */
package cn.dradavo.mapzone.bean;

import android.support.annotation.NonNull;

/**
 *作用：Gps坐标转换参数,方便写入和读出的
 */
public class GPSCoordinateParameterBean {
    /**
     * Records where a parameter set came from; the int codes 0 to 3 are what toString writes last
     * and the parsing constructor reads back.
     */
    public enum ParameterSourceType {
        ParameterFromUser(0),
        ParameterFromScanQRCode(1),
        ParameterFromRegistration(2),
        ParameterFromOldData(3);

        private int vaule;
        ParameterSourceType(int vaule) {
            this.vaule = vaule;
        }

        public int getVaule() {
            return vaule;
        }

        /**
         * Any code outside 0 to 3 falls back to ParameterFromOldData, the same result as 3 itself.
         */
        public static ParameterSourceType valueOf(int value) {
            switch (value) {
                case 0:
                    return ParameterFromUser;
                case 1:
                    return ParameterFromScanQRCode;
                case 2:
                    return ParameterFromRegistration;
                case 3:
                    return ParameterFromOldData;
                default:
                    return ParameterFromOldData;
            }
        }
    }

    /**
     * Field separator for both toString and the parsing constructor, so a stored name containing a
     * colon shifts every later field.
     */
    private String splite = ":";

    private ParameterSourceType sourceType;

    private String sourceSrid;

    private String targetSrid;

    private String sourceCoordinateName;

    private String targetCoordinateName;

    private String gpsSettingName;

    private String type;

        // 七参数
        private double dx;
        private double dy;
        private double dz;
        private double da;
        private double db;
        private double dc;
        private double dd;

    // 五参数
    private double[] canshu = null;

    public GPSCoordinateParameterBean(){
        sourceType = ParameterSourceType.ParameterFromUser;
    }

    public GPSCoordinateParameterBean(ParameterSourceType sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Reads fields by position from a line such as S:T:A:B:五参数:1.0:2.0:3.0:G:0. That gives SRIDs S
     * and T, names A and B, three parameters, setting name G and source code 0, ParameterFromUser.
     * A line with fewer than five parts throws.
     */
    public GPSCoordinateParameterBean(String parse){

        String[] split = parse.split(splite);
        sourceSrid = split[0];
        targetSrid = split[1];
        sourceCoordinateName = split[2];
        targetCoordinateName = split[3];
        type = split[4];
        // Only the 五参数 type reads parameters and a setting name; for any other type canshu and
        // gpsSettingName stay null.
        if (type.equals("五参数")) {
            canshu = new double[3];
            canshu[0] = Double.parseDouble(split[5]);
            canshu[1] = Double.parseDouble(split[6]);
            canshu[2] = Double.parseDouble(split[7]);
            gpsSettingName = split[8];
        }

        // A tenth part holds the source code; lines without it are treated as old data.
        if (split.length > 9) {
            sourceType = ParameterSourceType.valueOf(Integer.valueOf(split[9]));
        } else {
            sourceType = ParameterSourceType.ParameterFromOldData;
        }
    }

    /**
     * 作用：SetData
     */
    public void setData(String sourceSrid, String targetSrid, String sourceCoordinateName, String  targetCoordinateName
            , String type, double dx, double dy, double dz, String gpsSettingName ) {
        this.sourceSrid = sourceSrid;
        this.targetSrid = targetSrid;
        this.sourceCoordinateName = sourceCoordinateName;
        this.type = type;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.targetCoordinateName = targetCoordinateName;
        this.gpsSettingName = gpsSettingName;
    }

    /**
     * Stores the caller's array itself, so later writes to that array change this bean.
     */
    public void setData(String sourceSrid, String targetSrid, String sourceCoordinateName, String  targetCoordinateName
            , String type, double canshu[], String gpsSettingName ) {
        this.sourceSrid = sourceSrid;
        this.targetSrid = targetSrid;
        this.sourceCoordinateName = sourceCoordinateName;
        this.type = type;
        this.canshu = canshu;
        this.targetCoordinateName = targetCoordinateName;
        this.gpsSettingName = gpsSettingName;
    }

    public ParameterSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(ParameterSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceSrid() {
        return sourceSrid;
    }

    public void setSourceSrid(String sourceSrid) {
        this.sourceSrid = sourceSrid;
    }

    public String getTargetSrid() {
        return targetSrid;
    }

    public void setTargetSrid(String targetSrid) {
        this.targetSrid = targetSrid;
    }

    public String getTargetCoordinateName() {
        return targetCoordinateName;
    }

    public void setTargetCoordinateName(String targetCoordinateName) {
        this.targetCoordinateName = targetCoordinateName;
    }

    public String getSourceCoordinateName() {
        return sourceCoordinateName;
    }

    public void setSourceCoordinateName(String sourceCoordinateName) {
        this.sourceCoordinateName = sourceCoordinateName;
    }

    public String getGpsSettingName() {
        return gpsSettingName;
    }

    public void setGpsSettingName(String gpsSettingName) {
        this.gpsSettingName = gpsSettingName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCanshu(double canshu[]) {
        this.canshu = canshu;
    }

    /**
     * Returns canshu[0], just as getDy and getDz return elements 1 and 2, so canshu must be set
     * and hold at least three values.
     */
    public double getDx() {
        return canshu[0];
    }

    public void setDx(double dx) {
        this.dx = dx;
    }

    public double getDy() {
        return canshu[1];
    }

    public void setDy(double dy) {
        this.dy = dy;
    }

    public double getDz() {
        return canshu[2];
    }

    public void setDz(double dz) {
        this.dz = dz;
    }

    /**
     * 作用：返回显示给用户看的长名字
     */
    public @NonNull String getFieldName() {
        // With names A and B and setting G this gives A到B,G; a null part appears as the text null.
        return sourceCoordinateName + "到" + targetCoordinateName + "," + gpsSettingName;
    }

    @Override
    public String toString() {
        // Writes fields in the order the parsing constructor reads them, one part per canshu
        // value, then setting name and source code; canshu must be non-null. With three values the
        // line has ten parts, matching the parser's indexes.
        StringBuilder sb = new StringBuilder();
        sb.append(sourceSrid).append(splite).append(targetSrid).append(splite).append(sourceCoordinateName).append(splite)
                .append(targetCoordinateName).append(splite).append(type).append(splite);
        for (double cs : canshu) {
            sb.append(Double.toString(cs)).append(splite);
        }
        sb.append(gpsSettingName).append(splite).append(sourceType.getVaule());
        return sb.toString();
    }

    /**
     * True for user-entered and old-data sources, false for QR-code and registration ones.
     */
    public boolean isPublicable() {
        return sourceType == ParameterSourceType.ParameterFromOldData ||
                sourceType == ParameterSourceType.ParameterFromUser;
    }
}
