/*
 * Callback asking the map control to draw its layers.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

public interface MapControlInvalidateListener {

   /**
    * 通知MapControl绘制图层
    */
   void postMapControlInvalidate();

}
