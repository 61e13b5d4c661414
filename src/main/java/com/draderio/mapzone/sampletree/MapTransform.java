/*
 * Holds a viewport (screen size, map center in meters and scale) and converts points and lengths
 * between map meters, with y up, and screen pixels, with y down. A length passes through its
 * physical size: meters become millimetres, then inches, then pixels using the display's xdpi, and
 * the result is multiplied by the scale. Points are taken as offsets from the map center and
 * placed relative to the screen center, so zooming keeps the center fixed. setScreenSize and
 * setMapScale must be called before the conversions give usable results.
 */
package com.draderio.mapzone.sampletree;

import android.content.Context;

/**
 * @Tittle:MapTransform
 * @Description: 封装地图坐标系与屏幕坐标系转换，以及地图缩放相关功能。
 *          地图坐标系为原点在左下角的坐标系，单位的米。
 *          屏幕坐标系为原点在左上角的坐标系，单位是像素。
 */
public class MapTransform {

    /**
     * These values are used until setScreenSize reports the real view size; the center fields
     * always stay at half the width and height.
     */
    private int screenWidth=400;
    private int screenHeight=400;

    private double screenCenterX=200;
    private double screenCenterY=200;

    private double mapCenterX;
    private double mapCenterY;

    private double scale;

    private float xdpi;

    /**
     * A value of zero or below means no limit, because setMapScale only clamps against bounds
     * greater than zero.
     */
    private double minScale=-1;//地图最小缩放比例值
    private double maxScale=-1;//地图最大缩放比例值

    public MapTransform(float xdpi) {
        this.xdpi = xdpi;
    }

    public void setScreenSize(int widthPix, int heightPix){
        this.screenWidth = widthPix;
        this.screenCenterX = screenWidth/2.0;

        this.screenHeight = heightPix;
        this.screenCenterY = screenHeight/2.0;
    }
    public int getScreenWidth() {
        return screenWidth;
    }

    public double getScreenHeight() {
        return screenHeight;
    }

    /**获取地图最小缩放级别
     */
    public double getMinScale() {
        return minScale;
    }

    public void setMinScale(double minScale) {
        this.minScale = minScale;
    }
    /**获取地图最大缩放级别
     */
    public double getMaxScale() {
        return maxScale;
    }

    /** 设置地图最大缩放级别
     * @see (值越大，比例尺越大)
     *
     * */
    public void setMaxScale(double maxScale) {
        this.maxScale = maxScale;
    }

    /**设置比例尺
     * @param mapScale
     * @see 值越大比例尺越大，相同区域在屏幕上分辨率越高
     */
    public void setMapScale(double mapScale){
        // Example: with min 0.5 and max 4, a request of 5 stores 4 and a request of 0.2 stores
        // 0.5; with both at -1, any value is stored.
        if (minScale > 0 && mapScale < minScale) {
            this.scale = minScale;
        } else if (maxScale > 0 && mapScale > maxScale) {
            this.scale = maxScale;
        } else {
            this.scale = mapScale;
        }
    }

    public double getMapScale(){

      return this.scale;
    }

    /**
     * Drag distances in pixels become meters at the current scale; y is subtracted because screen
     * y grows downward while map y grows upward.
     */
    public void move(double XPix,double YPix){
        mapCenterX += px2m(XPix/scale);
        mapCenterY -= px2m(YPix/scale);
    }

    public PointD getMapCenter(PointD outPoint){
        outPoint.setXY(mapCenterX, mapCenterY);
        return outPoint;
    }

    public void setMapCenter(double centerPointX, double centerPointY) {
        this.mapCenterX = centerPointX;
        this.mapCenterY = centerPointY;
    }

    public PointD mapPoint2ScreenPoint(double x, double y, PointD outPoint) {
        double offX_px = this.length2ScreenPx(x - this.mapCenterX);
        double offY_px = this.length2ScreenPx(y - this.mapCenterY);
        // A null outPoint gets a new object; otherwise the given point is overwritten and
        // returned, so callers can reuse one instance.
        if(outPoint==null){
            outPoint=new PointD(screenCenterX+offX_px,screenCenterY-offY_px);
        }else{
            outPoint.setXY(screenCenterX+offX_px,screenCenterY-offY_px);
        }
        return outPoint;
    }
    public PointD mapPoint2ScreenPoint(PointD mapPoint, PointD outPoint) {
        double offX_px = this.length2ScreenPx(mapPoint.getX() - this.mapCenterX);
        double offY_px = this.length2ScreenPx(mapPoint.getY() - this.mapCenterY);
        if(outPoint==null){
            outPoint=new PointD(screenCenterX+offX_px,screenCenterY-offY_px);
        }else{
            outPoint.setXY(screenCenterX+offX_px,screenCenterY-offY_px);
        }
        return outPoint;
    }
    public PointD screenPoint2MapPoint(PointD screenPoint, PointD outPoint) {
        // Both offsets are read before outPoint is written, so the same object may be passed as
        // input and output.
        double offX_m = this.screenPx2Length(screenPoint.getX() - this.screenCenterX);
        double offY_m = this.screenPx2Length(screenPoint.getY() - this.screenCenterY);
        if(outPoint==null){
            outPoint=new PointD(mapCenterX+offX_m,mapCenterY-offY_m);
        }else{
            outPoint.setXY(mapCenterX+offX_m,mapCenterY-offY_m);
        }
        return outPoint;
    }

    public boolean isInScreen(PointD mapPoint){
        PointD temp_p = mapPoint2ScreenPoint(mapPoint, null);
        double x_temp = temp_p.getX();
        double y_temp = temp_p.getY();
        // The strict comparisons count points on the view edge as off screen.
        return x_temp > 0 && x_temp < screenWidth && y_temp > 0 && y_temp < screenHeight;
    }

    public double screenPx2Length(double length_px){
        return px2m(length_px)/getMapScale();
    }

    public double length2ScreenPx(double length_m){
        return m2px(length_m)*getMapScale();
    }

    public double m2px(double length){
        // Example: at xdpi 160, 10 m becomes 10000 mm, then 393.7 in, then 62992 px; at scale
        // 0.001, length2ScreenPx gives about 63 px.
        return 1000.0 * length * xdpi * 0.03937008F;
    }

    public double px2m(double lengthPx){
        return lengthPx / (xdpi * 0.03937008F) /1000.0;
    }

    public static double px2m(Context context, double lengthPx) {

        return lengthPx / (context.getResources().getDisplayMetrics().xdpi * 0.03937008F) /1000.0;
    }

    public double getScreenCenterX(){
        return this.screenCenterX;
    }

    public double getScreenCenterY(){
        return this.screenCenterY;
    }

}
