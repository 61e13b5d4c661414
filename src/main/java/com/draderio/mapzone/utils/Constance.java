/*
 * Holds shared constants for file suffixes, keys and display modes, and helpers that size list
 * rows and text from screen metrics. getItemHeight fixes a 48dp row height, and getMaxTextSize
 * tests sp sizes against that height using the TextView's own paint and padding. getScreenInch
 * finds the physical diagonal from pixel size and dpi, and getScreenItemScale builds on it. The
 * row height and the scale are stored in static fields on first use and never reset, so they keep
 * the values from the first Activity that asked.
 */
package com.draderio.mapzone.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.math.BigDecimal;

/**
 * 常量信息工具类，包含框架模块定义的常量
 */

public class Constance {

    public static int showType=0;
    public static final String ADVANCED_SETTING_FILE_SUFFIX = ".cus";// 高级配置信息后缀名
    public static final String ADVANCED_SETTING_FILE_NAME = "advanced_settings" + ADVANCED_SETTING_FILE_SUFFIX;

    public static final String DATA_FILE_SUFFIX = ".zdb";// 地图服务文件后缀名

    // 字符串常量信息
    public static final String LAYER_KEY = "图层";
    public static final String JOSNOBJECT_PROPERTIES_KEY = "工程配置";
    public static final String TABLE_NAME_KEY = "表名称";
    public static final int SHOW_TYPE_ALL_CHECKRULE=0;
    public static final int SHOW_TYPE_UNPASS_CHECKRULE=1;
    public static String FORM_TEXT_SIZE="formtextsize";

    /**
     * -1 means not computed yet, for both this field and SCREEN_ITEM_SCALE.
     */
    private static int itemHeight=-1;
    private static double SCREEN_ITEM_SCALE=-1;
    public static int getItemHeight(Activity context){
        if(itemHeight==-1){
            // Example: density 2.0 gives 96 px.
            itemHeight=(int)(48*context.getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }
    //获取条目的百分比
    private static double getScreenItemScale(Activity context){
        if(SCREEN_ITEM_SCALE==-1){
            // Example: an 8 inch diagonal gives 11 * sqrt(1) = 11, and a 4 inch one gives about
            // 7.78. A 0 returned by getScreenInch on failure is cached as 0.
            SCREEN_ITEM_SCALE= 11 * Math.sqrt(getScreenInch(context) / 8);
        }
        return SCREEN_ITEM_SCALE;
    }
    //判断那个大小的原文sp可以用
    private static boolean isTextSizeUsable(Context context,TextView tvShow,int itemHeight,int textSize){
        // This is the view's own paint, so the setTextSize below changes the paint the view draws
        // with.
        Paint textPaint=tvShow.getPaint();
        float extra=0.0f;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            extra=tvShow.getLineSpacingExtra();//获取行之间的高度
        }

        int topPadding=tvShow.getPaddingTop();
        int bottomPadding=tvShow.getPaddingBottom();
        int line=tvShow.getLineCount();//TextView行数
        // At least two lines are budgeted, even for single-line text.
        if(line<2){
            line=2;
        }
        //设置字体大小
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,context.getResources().getDisplayMetrics()));
        Rect textBound=new Rect();
        String text="字体检查";
        // Only the first character of the sample text is measured.
        textPaint.getTextBounds(text,0,1,textBound);//得到文字的高度
        // Text must fit in 80% of the row. Example: a 96 px row allows 76.8; a 30 px glyph over 2
        // lines with 8 + 8 padding and no spacing needs 76, so it fits.
        return itemHeight*0.8>=textBound.height()*line+topPadding+extra+bottomPadding;
    }
    /**
     * Tries 10 sp up to 20 sp in order and stops at the first size that fails. It returns 0 if 10
     * already fails. The context must be an Activity.
     */
    public static int  getMaxTextSize(Context context, TextView tvShow){
        int maxTextSize=0;
        int itemHeight=getItemHeight((Activity)context);
        int nowSize=10;
        while (nowSize<21){
            if(isTextSizeUsable(context, tvShow, itemHeight, nowSize)){
                maxTextSize=nowSize;
                nowSize++;
            }else {
                break;
            }
        }
        return maxTextSize;
    }
    public static float getScreenInch(Activity context){
        float mInch = 0;
        try {
            // 获取屏幕分辨率和密度
            Display display = context.getWindowManager().getDefaultDisplay();

            DisplayMetrics metrics = new DisplayMetrics();// 创建了一张白纸
            display.getMetrics(metrics);// 将当前的分辨率 和 密度设置给白纸

            int widthPixels;
            int heightPixels;

            // API 17 and up reads the real size, system bars included. API 14–16 calls getRawWidth
            // and getRawHeight through reflection. Older versions fall back to the metrics size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                Point realSize = new Point();
                display.getRealSize(realSize);
                widthPixels = realSize.x;
                heightPixels = realSize.y;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                widthPixels = (Integer) mGetRawW.invoke(display);
                heightPixels = (Integer) mGetRawH.invoke(display);
            } else {
                widthPixels = metrics.widthPixels;
                heightPixels = metrics.heightPixels;
            }

            // Example: 1080 x 1920 px at 480 dpi gives 2.25 and 4.0 inches, so sqrt(5.06 + 16) ≈
            // 4.59, which is rounded to 4.6.
            double x = Math.pow(widthPixels / metrics.xdpi, 2);
            double y = Math.pow(heightPixels / metrics.ydpi, 2);
            double screenInches = Math.sqrt(x + y);// 算出屏幕真实尺寸
            mInch =formatDouble(screenInches,1);
            return mInch;

        } catch (Exception e) {
            // Any failure, such as a reflection error, leaves the result at 0.
            e.printStackTrace();
        }
        return mInch;
    }

    private static float formatDouble(double d,int newScale) {

        // The BigDecimal holds the exact binary value of the double, so half-up rounding applies
        // to that exact expansion.
        BigDecimal bg = new BigDecimal(d);

        return bg.setScale(newScale, BigDecimal.ROUND_HALF_UP).floatValue();//保留1位小数
    }
}
