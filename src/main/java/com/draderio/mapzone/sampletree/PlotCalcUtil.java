/*
 * Converts between XY coordinates and a direction and distance from an anchor, with direction in
 * degrees measured clockwise from the +Y axis.
 */
package com.draderio.mapzone.sampletree;

/**
 * @Tittle:PlotCalcUtil
 * @Description: 样地计算工具类
 */
public class PlotCalcUtil {

    /**
     * 方向距离转换为XY坐标，没有对数据进行校验
     */
    public static  PointD  dirDistToXY(double anchorX, double anchorY,  double dir,double dist) {
        double x,y;
        double angle = Math.PI* dir/180;
        x = anchorX + Math.sin(angle)* dist;
        y = anchorY + Math.cos(angle)* dist;
        return new PointD(x,y);
    }

    /**XY坐标转换为方向距离
     * @param x  XY坐标x值
     * @param y  XY坐标y值
     */
    public static PointD XYToDirDist(double anchorX, double anchorY, double x, double y) {
    	double offsetX, offsetY, dist,dir=0;
        offsetX = x - anchorX;
        offsetY = y - anchorY;
        PointD p=null;
        if (offsetX == 0 && offsetY == 0) {
            p = new PointD(0, 0);
        } else {
            dist = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
            dir = Math.atan(offsetX / offsetY) * 180 / Math.PI;
            // atan only covers -90 to 90, so the quadrant is corrected here: offset (-1,-1) gives
            // 45+180=225, (-1,1) gives -45+360=315, and (1,0) gives 90.
            dir+=offsetY < 0 ? 180 : offsetX < 0 ? 360 : 0;
            // The result holds the direction in x and the distance in y.
            p =new PointD(dir, dist);
        }
        
        return p;
    }

}
