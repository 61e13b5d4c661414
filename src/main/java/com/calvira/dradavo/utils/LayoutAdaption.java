/*
 * Rescales the application's and an activity's DisplayMetrics so that the screen width equals a
 * fixed dp count taken from a reference device. It picks a phone or a tablet reference by the
 * device's smallest width in dp. setCustomDensity acts only when isDoAction is true, and it saves
 * the first system density values it sees for the getters. getSW caches the real display metrics
 * in dm on its first call. setRealScreenSize lets a caller give a physical diagonal, so density
 * comes from pixels per inch instead of the system value.
 */
package com.calvira.dradavo.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

/**
 * 通过修改系统的density的方式来解决适配问题。
 * true 修改系统Density
 * false 使用系统Density
 */
public class LayoutAdaption {

    /**
     * Reference phone values read by getWidthDp: width and height in pixels, diagonal in inches.
     */
    public static int SCREEN_WIDTH = 1200;//手机原始宽(像素个数)
    public static int SCREEN_HEIGHT = 1920;//手机原始高(像素个数)
    public static float SCREEN_SIZE = 5F;//手机原始尺寸(英寸)
    public static int HD_SCREEN_WIDTH = 1200;//平板原始宽(像素个数)
    public static int HD_SCREEN_HEIGHT = 1920;//平板原始高(像素个数)
    public static float HD_SCREEN_SIZE = 8.5F;//平板原始尺寸(英寸)

    /**
     * Zero means not captured yet; setCustomDensity fills both values once, on its first effective
     * call.
     */
    private static float sNonCompatDensity = 0; //默认没有修改之前的density值
    private static float sNonCompatScaledDensity = 0; //字体的缩放(密度)
    public static boolean isDoAction = false;
    /**
     * 最大smallestWidth值，大于此值为HD设备
     */
    public static int PHONE_MAX_SMALL_WIDTH = 420;
    /**
     * System values from before the first overwrite, captured once and returned by getSrcDensity,
     * getRealScaledDensity and getRealDensityDpi.
     */
    private static float density = 0;
    private static float scaledDensity = 0;
    private static float densityDpi = 0;
    private static float realScreenSize = 0;//手机屏幕尺寸（寸）
    private static float realDensityDpi =  0;//手机屏幕像素密度
    /**
     * Records whether the last setCustomDensity call actually rewrote the metrics; isDoAction()
     * combines it with the flag.
     */
    private static boolean used=false;

    /**
     * 修改密度
     *
     * @param activity
     */
    public static void setCustomDensity(@NonNull Activity activity) {
        if (!isDoAction) {
            return;
        }
        // With the phone reference (1200x1920 px at 5 in), the diagonal is about 2264.15 px, which
        // gives 452.83 dpi and a density of 2.830, so the target width in portrait is 1200/2.830 ≈
        // 424 dp.
        float dpis = getWidthDp(activity);
        if (dpis <= 0) {
            used=false;
            return;
        }
        used=true;

        final Application application = activity.getApplication();
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();

        // Captures the system values once and registers a callback that refreshes the scaled
        // density from the application's metrics when a configuration arrives with a positive
        // fontScale.
        if (0 >= sNonCompatDensity) {
            sNonCompatDensity = appDisplayMetrics.density;
            sNonCompatScaledDensity = appDisplayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        sNonCompatScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }

        // A 1080 px wide screen mapped to 424 dp gives a targetDensity of about 2.547.
        float targetDensity = getWidthPixels(activity) / dpis;
        // Keeps the user's font-scale ratio: with system 3.0/3.3 and a target of 2.547, the scaled
        // density becomes about 2.80.
        float targetScaledDensity = targetDensity * (sNonCompatScaledDensity / sNonCompatDensity);
        // Truncated, so 2.547 gives 407.
        int targetDensityDpi = (int) (160 * targetDensity);
        if (density <= 0) {
            density = appDisplayMetrics.density;
            scaledDensity = appDisplayMetrics.scaledDensity;
            densityDpi = appDisplayMetrics.densityDpi;
        }

        // The same values go into the application and activity metrics, so resources read through
        // either one scale alike.
        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;


        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;

    }

    public static float getSrcDensity() {
        // 原始密度
        return density;
    }

    /**
     * Uses physical dpi/160 when a screen size was supplied, otherwise the saved system density.
     */
    public static float getRealDensity() {
        //实际密度
        if(realDensityDpi>0){
            return realDensityDpi/160f;
        }
        return density;
    }

    public static boolean isDoAction() {
        return isDoAction&&used;
    }

    /**
     * If getSW has not run yet, dm is null and this stores 0; getSW's first call then computes the
     * value from realScreenSize.
     */
    public static void setRealScreenSize(float screenSize){
        realScreenSize = screenSize;
        realDensityDpi = getDensityDpi(dm,screenSize);
    }

    public static float getRealScaledDensity() {
        // 原始密度
        return scaledDensity;
    }

    /**
     *
     * @param screenSize 屏幕尺寸
     * @return float  屏幕像素密度
     */
    public static float getDensityDpi(DisplayMetrics dm,float screenSize){
        float densityDpi = 0;
        if(screenSize > 0 && dm !=null){
            int x = dm.widthPixels;
            int y = dm.heightPixels;
            densityDpi = (float) (Math.sqrt(x*x + y*y)/screenSize);
        }
        return densityDpi;
    }

    public static float getRealDensityDpi() {
        // 原始密度dpi
        if(realDensityDpi>0){
            return realDensityDpi;
        }
        return densityDpi;
    }

    /**
     * 获取设备宽
     *
     * @param activity
     * @return
     */
    private static int getWidthPixels(Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    /**
     * Returns the reference width in dp. In landscape the reference height stands in for the
     * width. The tablet set (1200x1920 at 8.5 in) gives 266.4 dpi, a density of 1.665 and about
     * 721 dp in portrait.
     */
    private static float getWidthDp(Activity activity) {
        int sw = getSW(activity);
        float resultDp;
        boolean isVertical = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // A smallest width of 420 dp or less selects the phone reference.
        if (sw <= PHONE_MAX_SMALL_WIDTH) {
            double dpi = Math.sqrt(SCREEN_WIDTH * SCREEN_WIDTH + SCREEN_HEIGHT * SCREEN_HEIGHT) / SCREEN_SIZE;
            float density = (float) (dpi / 160);
            resultDp = (isVertical ? SCREEN_WIDTH : SCREEN_HEIGHT) / density;
            return resultDp;
        } else {
            double dpi = Math.sqrt(HD_SCREEN_WIDTH * HD_SCREEN_WIDTH + HD_SCREEN_HEIGHT * HD_SCREEN_HEIGHT) / HD_SCREEN_SIZE;
            float density = (float) (dpi / 160);
            resultDp = (isVertical ? HD_SCREEN_WIDTH : HD_SCREEN_HEIGHT) / density;
        }

        return resultDp;
    }

    /**
     * Physical diagonal in inches from pixel counts divided by the per-axis dpi.
     */
    public static double getPhysicsScreenSize(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        //屏幕尺寸
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        Log.i("TAG", "screen width=" + dm.widthPixels + "  , height=" + dm.heightPixels);
        return screenInches;
    }

    private static DisplayMetrics dm;

    /**
     * Smallest width in dp. Taking the min of both sides makes it independent of orientation. A
     * 1080x1920 screen at density 3 gives 360; with a supplied real dpi of 400.5 the density
     * becomes 2.503 and the result is 431.
     */
    public static int getSW(Context context) {
        if (dm == null) {
            dm = getDisplayMetrics(context);
            realDensityDpi = getDensityDpi(dm,realScreenSize);
        }

        int w = Math.min(dm.widthPixels, dm.heightPixels);
        float density = dm.density;
        if(realDensityDpi>0){
            density = realDensityDpi / 160f;
        }
        return (int) (w / density);
    }

    /**
     * On API 17 and above it reads the real size, system bars included, and copies that point into
     * widthPixels and heightPixels.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
            display.getRealMetrics(dm);
        } else {
            display.getSize(point);
            display.getMetrics(dm);
        }

        dm.widthPixels = point.x;
        dm.heightPixels = point.y;
        return dm;
    }

    /**
     * Builds three parts: pixel size, dp size rounded using the system density, and per-axis and
     * diagonal inches.
     */
    public static String getInfo(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
            display.getRealMetrics(dm);
        } else {
            display.getSize(point);
            display.getMetrics(dm);
        }

        //屏幕尺寸
        double x = point.x / dm.xdpi;
        double y = point.y / dm.ydpi;
        double screenInches = Math.sqrt(x * x + y * y);// 屏幕尺寸
        String message = "x=" + (x) + "in \n"+"y="+(y)+"in\n"+"size="+screenInches+"in\n";
        float pxWidth=point.x/dm.density;
        float pxHeight=point.y/dm.density;
        message = Math.round(pxWidth)+"dp x "+Math.round(pxHeight)+"dp\n"+message;
        return point.x + "px x " + point.y +"px\n"+ message;
    }
}
