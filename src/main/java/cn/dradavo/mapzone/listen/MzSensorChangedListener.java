/*
 * Single callback with no arguments, invoked when a sensor change is reported.
 */
package cn.dradavo.mapzone.listen;

/**
 * 监听屏幕旋转程序
 */
public interface MzSensorChangedListener {

    void onSensorChangedListener();
}
