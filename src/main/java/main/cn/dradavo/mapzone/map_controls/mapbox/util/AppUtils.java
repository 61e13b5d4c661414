package main.cn.dradavo.mapzone.map_controls.mapbox.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats of the map's measure and navigation texts.
 */
public class AppUtils {

    /**
     * At most the given number of decimals; see DateUtils.doubleToString.
     */
    public static String doubleToString(double digit, int fraction, boolean bGroupingUsed) {
        return DateUtils.doubleToString(digit, fraction, bGroupingUsed);
    }

    /**
     * Exactly the given number of decimals, rounded half up: 1.5 with 2 gives "1.50".
     */
    public static String doubleToString2(double digit, int fraction, boolean bGroupingUsed) {
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        df.setMinimumFractionDigits(fraction);
        df.setMaximumFractionDigits(fraction);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setGroupingUsed(bGroupingUsed);
        return df.format(digit).replaceAll(",", "");
    }
}
