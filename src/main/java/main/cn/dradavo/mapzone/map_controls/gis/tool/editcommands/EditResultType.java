/*
 * Lists the outcomes an edit handler reports from afterEditFinished, each tied to a fixed integer
 * code from 0 to 3 that getValue returns and valueOf(int) maps back.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

/**
 * <p>
 * Description ：编辑流程结果枚举
 * </p>
 */
public enum EditResultType {

    /**
     * 成功
     */
    EditSuccessfull(0),

    /**
     * 数据非法
     */
    EditDataInvalid(1),

    /**
     * 超出边界
     */
    EditBeyondBoundary(2),

    /**
     * 业务错误
     */
    EditBusinessError(3);

    private int value;

    EditResultType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * <p>
     * Description ：根据编号返回枚举
     * </p>
     *
     * @param typeCode 编号
     * @return 枚举类型
     */
    public static EditResultType valueOf(int typeCode) {
        EditResultType type;

        switch (typeCode) {
            case 0:
                type = EditSuccessfull;
                break;
            case 1:
                type = EditDataInvalid;
                break;
            case 2:
                type = EditBeyondBoundary;
                break;
            case 3:
                type = EditBusinessError;
                break;
            // Any code outside 0 to 3, such as 7 or -1, falls back to EditDataInvalid rather than
            // throwing.
            default:
                type = EditDataInvalid;
                break;
        }

        return type;
    }

}
