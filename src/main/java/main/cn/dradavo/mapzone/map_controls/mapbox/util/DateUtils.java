/*
 * Static helpers that format a date as text in a fixed pattern chosen by a numeric code, and round
 * or print doubles with US symbols so the output does not depend on the device locale. Each call
 * builds a new formatter.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间相关的通用函数
 *
 */
public class DateUtils {


    /**
     * 获取当前系统的时间
     *
     * @param pType 1-yyyy-MM-dd_HH:mm:ss, 2-yyyy-MM-dd, 3-HH:mm:ss, 4-yyyyMMdd, 5-yyyyMMddHHmmss,
     *              6-yyyy-MM-dd HH:mm:ss, 其他-yyyy-MM-dd_HH:mm:ss
     */
    public static String getDateTimeNow(int pType) {
        String str = "";
        Date currentTime = new Date();// 获取当前时间
        SimpleDateFormat formatter;
        // Any code outside 1 to 6 falls back to the same pattern as code 1.
        switch (pType) {
            case 1:
                formatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                break;
            case 2:
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 3:
                formatter = new SimpleDateFormat("HH:mm:ss");
                break;
            case 4:
                formatter = new SimpleDateFormat("yyyyMMdd");
                break;
            case 5:
                formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                break;
            case 6:
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                break;
            default:
                formatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        }
        // No locale or time zone is given to the formatter, so the device defaults decide the
        // field text and the clock time.
        str = formatter.format(currentTime);
        return str;
    }

    /**
     * Formats the given epoch milliseconds; this overload accepts code 7, which uses hyphens
     * between time fields, but not code 6, which falls to the default pattern.
     */
    public static String getDateTimeNow(int pType, long time) {
        String str = "";
        Date currentTime = new Date(time);
        SimpleDateFormat formatter;
        switch (pType) {
            case 1:
                formatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                break;
            case 2:
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 3:
                formatter = new SimpleDateFormat("HH:mm:ss");
                break;
            case 4:
                formatter = new SimpleDateFormat("yyyyMMdd");
                break;
            case 5:
                formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                break;
            case 7:
                formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                break;
            default:
                formatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        }
        str = formatter.format(currentTime);
        return str;
    }

    public static double getFormat(double var) {

        // US symbols guarantee a '.' decimal point, which Double.parseDouble below requires.
        DecimalFormat df = new DecimalFormat("#.0000000", new DecimalFormatSymbols(Locale.US));

        // Rounds to seven decimal places with DecimalFormat's default half-even mode, e.g.
        // 1.23456789 becomes "1.2345679" and then 1.2345679.
        String temp = df.format(var);
        return Double.parseDouble(temp);
    }

    /**
     * 将数字转换成字符串，并去掉逗号分隔符。
     *
     * @param digit         - 数字
     * @param fraction        - 小数点位数
     * @param bGroupingUsed - 是否使用分隔符
     * @return String - 字符串
     */
    public static String doubleToString(double digit, int fraction, boolean bGroupingUsed) {
        // The no-argument DecimalFormat takes its pattern from the default locale; the symbols are
        // replaced right after.
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        // Zero keeps the pattern's own maximum rather than meaning no decimals; e.g. (1234.5678,
        // 2, true) gives "1,234.57" and then "1234.57".
        if (fraction != 0) {
            df.setMaximumFractionDigits(fraction);
        }
        // 是否使用分组分隔符
        df.setGroupingUsed(bGroupingUsed);
        String str = df.format(digit);
        // The symbols are US ones, so commas are removed even with grouping on and the flag
        // changes nothing.
        return str.replaceAll(",", "");
    }


}
