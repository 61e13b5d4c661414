/*
 * Holds the arguments for looking up rows related through a parent table: the parent primary-key
 * field name, its value, the parent table name and a direction code. The constructor and setters
 * store the code as any int without a range check, so values other than 0 and 1 pass through to
 * whatever reads getTpye. Nothing here builds or runs a query from these values.
 */
package cn.dradavo.mapzone.bean;

/**
 *作用：用来获取图层子项目数据的参数
        ParentPrimaryKeyFieldName，父类表主键名
        ParentPrimaryKeyValue，父类表的主键值
        ParentTableName，父表名
        tpye：0查询主项目下子项目表，1查询子项目下主项目表
 */
public class ParentTableBean {
    /**
     * 父类表主键名
     */
    private String ParentPrimaryKeyFieldName;
    /**
     * 父类表的主键值
     */
    private String ParentPrimaryKeyValue;
    /**
     * 父表名
     */
    private String ParentTableName;


    /**
     * tpye：0查询主项目下子项目表，1查询子项目下主项目表
     */
    private int tpye;

    /**
     * 作用：实例化参数
     * @param parentPrimaryKeyFieldName 父类表主键名
     * @param parentPrimaryKeyValue 父类表的主键值
     * @param parentTableName 父表名
     * @param tpye tpye：0查询主项目下子项目表，1查询子项目下主项目表
     */
    public ParentTableBean(String parentPrimaryKeyFieldName, String parentPrimaryKeyValue, String parentTableName, int tpye) {
        // All three strings are kept as given, null included.
        ParentPrimaryKeyFieldName = parentPrimaryKeyFieldName;
        ParentPrimaryKeyValue = parentPrimaryKeyValue;
        ParentTableName = parentTableName;
        this.tpye = tpye;
    }

    public String getParentPrimaryKeyFieldName() {
        return ParentPrimaryKeyFieldName;
    }

    public void setParentPrimaryKeyFieldName(String parentPrimaryKeyFieldName) {
        ParentPrimaryKeyFieldName = parentPrimaryKeyFieldName;
    }

    public String getParentPrimaryKeyValue() {
        return ParentPrimaryKeyValue;
    }

    public void setParentPrimaryKeyValue(String parentPrimaryKeyValue) {
        ParentPrimaryKeyValue = parentPrimaryKeyValue;
    }

    public String getParentTableName() {
        return ParentTableName;
    }

    public void setParentTableName(String parentTableName) {
        ParentTableName = parentTableName;
    }

    /**
     * Returns the stored direction code unchanged; callers must handle values outside the two
     * documented ones.
     */
    public int getTpye() {
        return tpye;
    }

    public void setTpye(int tpye) {
        this.tpye = tpye;
    }
}
