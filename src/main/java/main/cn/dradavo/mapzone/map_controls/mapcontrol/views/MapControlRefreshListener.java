/*
 * Callback asking the view to refresh itself.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

public interface MapControlRefreshListener {
   /**
    * view刷新
    */
   void postRefresh();

}
