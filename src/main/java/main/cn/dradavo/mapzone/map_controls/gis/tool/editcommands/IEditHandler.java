package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

/**
 * <p>
 * Description ：编辑命令处理接口
 * </p>
 */
public interface IEditHandler {

    /**
     * <p>
     * Description ：编辑结束之前调用
     * </p>
     *
     * @return 返回该命令是否有效，若无效则提示用户无法进行菜单项下的操作
     */
    boolean beforeEditFinish();

    /**
     * <p>
     * Description ：编辑结束之后调用
     * </p>
     *
     * @return 返回编辑结果
     */
    EditResultType afterEditFinished();

    /**
     * <p>
     * Description ：撤消编辑之前调用
     * </p>
     */
    boolean beforeEditCancel();

    /**
     * <p>
     * Description ：撤消编辑之后调用
     * </p>
     */
    boolean afterEditCanceled();

    /**
     * <p>
     * Description ：重做编辑之前调用
     * </p>
     * @return 返回该命令是否有效，若无效则提示用户无法进行菜单项下的操作
     */
    boolean beforeEditRedo();

    /**
     * <p>
     * Description ：重做编辑之后调用
     * </p>
     */
    boolean afterEditRedo();

    /**
     * <p>
     * Description ：撤消编辑之前调用
     * </p>
     */
    boolean beforeEditUndo();

    /**
     * <p>
     * Description ：撤消编辑之后调用
     * </p>
     */
    boolean afterEditUndo();

}
