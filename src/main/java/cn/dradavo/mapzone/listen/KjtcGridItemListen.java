/*
 * Single-method interface that asks the implementer to refresh its adapter.
 */
package cn.dradavo.mapzone.listen;

public interface KjtcGridItemListen {

    /**
     * 刷新适配器
     */
    void refreshAdapter();
}
