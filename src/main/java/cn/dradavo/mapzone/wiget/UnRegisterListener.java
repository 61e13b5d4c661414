/*
 * Declares a callback that tells a listener a thread has finished.
 */
package cn.dradavo.mapzone.wiget;

public interface UnRegisterListener {
    // 线程结束回调
    void threadIsOver();
}
