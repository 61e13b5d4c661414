/*
 * Callback that passes an int state and a table name to a query view.
 */
package cn.dradavo.mapzone.listen;

public interface QueruFragmentListen {

    /**
     * 设置查看界面当地状态对象
     *
     * @param state
     */
    void setQueruFragmentCurrentType(int state, String strTableName);
}
