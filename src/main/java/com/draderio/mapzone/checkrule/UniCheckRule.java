/*
 * Holds one data check rule: the table it checks, a condition that selects the rows the rule
 * applies to, a result those rows must meet, and the ids of rows that failed at the last run.
 * executeCheck asks DataCheckHelper for ignored ids, builds a query joining from the main table
 * down to the checked table, keeps rows that meet the condition but not the result, and stores
 * their ids. Ignore and execute settings live in DataCheckHelper keyed by the rule id, which stays
 * 0 until setId is called.
 */
package com.draderio.mapzone.checkrule;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.TableRelation;
import com.draderio.mapzone.data.provider.IDataProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UniCheckRule implements Serializable {
    //规则id
    private int id;
    /**
     * 规则名称
     */
    private String name;
    /**
     * Order value, reached only through its getter and setter; no logic in this class reads it.
     */
    private int index;

    /**
     * 有效wherefilter，关键字：本表名称
     */
    private String logicCondition;
    /**
     * 有效wherefilter，关键字：本表名称
     */
    private String logicResult;
    /**
     * 检查的表名称
     */
    private String tableName;
    /**
     * 错误数据标识
     */
    private ArrayList<String> errorDataIds;
    /**
     * 检查没有通过规则的显示字段
     */
    private String showFields;

    /**
     * 错误的业务数据
     */
    private transient ArrayList<DataRow> errorList;

    /**
     * 构造
     *
     * @param name        规则名称
     * @param strTable    检查的表名称
     * @param conditional 有效wherefilter，关键字：本表名称
     * @param result      检查结果条件
     * @param showFields  显示字段
     */
    public UniCheckRule(String name, String strTable, String conditional, String result, String showFields) {
        this.name = name;
        // The table name is stored lower-cased, here and in setTableName, so getTableName and the
        // generated SQL always use the lower-case form.
        this.tableName = strTable.toLowerCase();
        this.logicCondition = conditional;
        this.logicResult = result;
        // An empty or null show field list is stored as "*", both here and in setShowFields.
        this.showFields = TextUtils.isEmpty(showFields) ? "*" : showFields;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 设置规则名称
     */
    public void setName(String strName) {
        name = strName;
    }

    /**
     * 设置显示字段
     */
    public void setShowFields(String showFields) {
        this.showFields = TextUtils.isEmpty(showFields) ? "*" : showFields;
    }

    /**
     * 设置检查的表名称
     */
    public void setTableName(String tableName) {
        this.tableName = tableName.toLowerCase();
    }

    public String getLogicCondition() {
        return logicCondition;
    }

    /**
     * 设置条件
     */
    public void setLogicCondition(String conditional) {
        this.logicCondition = conditional;
    }

    public String getLogicResult() {
        return logicResult;
    }

    /**
     * 设置结果
     */
    public void setLogicResult(String result) {
        this.logicResult = result;
    }

    /**
     * 获取检查没有通过的业务数据
     *
     * @return 业务数据id集合
     */
    public ArrayList<String> getErrorData() {
        return errorDataIds;
    }

    /**
     * 检查规则下的某个业务数据，是否忽略
     *
     * @param dataId 业务数据id
     * @return false不忽略，true 忽略
     */
    public boolean isIgnoreCheckRule(String dataId) {
        // The stored ignore string is either "*" for the whole rule or a list like ",'a','b',". A
        // data id matches only in its quoted, comma-wrapped form, so "b" matches ",'b'," but is
        // not found inside ",'ab',".
        String ids = DataCheckHelper.getInstance().getCheckRuleIgnoreDatas(this.id);
        if (TextUtils.isEmpty(ids)) {
            return false;
        } else if (ids.equals("*")) {
            return true;
        } else {
            return ids.contains(",'" + dataId + "',");
        }
    }

    /**
     * 是否忽略了该检查规则的所有数据
     *
     * @return true忽略了所有，false没有忽略
     */
    public boolean isIgnoreAllData() {
        return DataCheckHelper.getInstance().isIgnoreAllData(id);
    }

    /**
     * 设置是否参与检查
     *
     * @param isExecte false不参与，true参与
     */
    public void setExecute(boolean isExecte) {
        // Only records the flag in DataCheckHelper under this id; errorDataIds stay as they were
        // until executeCheck runs again.
        DataCheckHelper.getInstance().setCheckRuleIsExecte(this.id, isExecte);
    }

    /**
     * 获取检查规则名称
     *
     * @return 检查规则
     */
    public String getName() {
        return name;
    }

    /**
     * 获取显示字段
     */
    public String getShowFields() {
        return showFields;
    }

    public String getTableName() {
        return this.tableName;
    }

    /**
     * 检查没有通过的，记录个数
     *
     * @return 没有通过的记录个数
     */
    public int getErrorDataSize() {
        // Zero both before any run and after a run that found no failing rows.
        return this.errorDataIds == null ? 0 : this.errorDataIds.size();
    }

    /**
     * 执行检查动作，返回不通过的结果；忽略了所有数据时返回null
     *
     * @param dataProvider  数据提供者
     * @param strMainTable  主表名称
     * @param strMainFilter 主表条件
     */
    public ArrayList<DataRow> executeCheck(IDataProvider dataProvider, String strMainTable, String strMainFilter) {
        DataCheckHelper dataCheckHelper = DataCheckHelper.getInstance();
        // Null becomes "" so no NOT IN filter is added. "*" returns before querying and leaves
        // errorDataIds from the previous run as they were. Ids are stored as ",'a','b',", so the
        // outer commas are dropped to give the NOT IN list 'a','b'.
        String csGuids = dataCheckHelper.getCheckRuleIgnoreDatas(this.id);
        if (csGuids == null) {
            csGuids = "";
        } else if (csGuids.equals("*")) {
            return null;
        } else {
            csGuids = csGuids.replaceAll("^,+|,+$", "");
        }
        // csGuids arrives already quoted, e.g. 'a','b', and is pasted straight into the NOT IN
        // list.
        String sqlCheckData = getQueryClause(strMainTable, strMainFilter, tableName, csGuids);
        if (TextUtils.isEmpty(sqlCheckData)) {
            throw new NullPointerException("没有获取到 " + strMainTable + " ," + this.tableName + " 的关联sql语句");
        }

        // Example: with condition x>0 and result y=1 the outer filter becomes (x>0) AND NOT (y=1),
        // so a row is an error when the rule applies to it but its result does not hold.
        String sql = "SELECT * from (" + sqlCheckData + ") where " + getCheckConditionFilter();
        RecordSet rstErrorData = null;
        // A failed query is rethrown, so the check is aborted instead of looking like a run with
        // no errors.
        try {
            rstErrorData = dataProvider.rawQuery(sql);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        ArrayList<DataRow> errors = null;
        // The id list is replaced on every run that reaches the query, so ids from an earlier run
        // never mix with new ones.
        errorDataIds = new ArrayList<>();

        // With no rows, errors stays null, errorDataIds is empty and errorList is set to null too.
        if (rstErrorData != null && rstErrorData.size() > 0) {
            errors = rstErrorData.getDataRows();
            for (DataRow temp : errors) {
                errorDataIds.add(temp.getId());
            }
        }
        // errorList is transient, so after the rule is serialized, for example into an Intent
        // extra, only errorDataIds survive.
        errorList = errors;
        return errors;
    }

    /**
     * 获取查询语句
     *
     * @param strMainTable  主表名称
     * @param strMainFilter 主表条件
     * @param strCheckTable 待检查的表名称
     * @param csGuids       忽略的数据
     * @return 检查规则关联查询语句（未加入错误规则判断过滤条件）
     */
    public String getQueryClause(String strMainTable, String strMainFilter, String strCheckTable, String csGuids) {
        String rsqlChecknRule = null;
        StringBuilder sb = new StringBuilder();
        // When the checked table is the main table, no join is needed; the filter and the ignore
        // list apply to that table alone.
        if (strMainTable.equalsIgnoreCase(strCheckTable)) {
            String strMainTableName = strMainTable;
            // A name that already contains '[' is taken as bracketed; otherwise it is wrapped,
            // e.g. plot becomes [plot].
            if (strMainTableName.indexOf('[') < 0) {
                strMainTableName = "[" + strMainTableName + "]";
            }
            sb.append("select * from ").append(strMainTableName).append(" where ").append(strMainFilter);
            if (!TextUtils.isEmpty(csGuids)) {
                sb.append(" AND ").append("MZGUID")
                        .append(" NOT IN (").append(csGuids).append(") ");
            }
            rsqlChecknRule = sb.toString();

        } else {
            // Relations run from the main table down to the checked table. For example, main a and
            // checked c with parent b give [a-b, b-c] and the FROM list a,b,c.
            List<TableRelation> lstCRule = getTableRelation(strMainTable, strCheckTable);
            sb.append("SELECT ").append(strCheckTable).append(".* FROM ");

            int i = 0;
            String strParentTableName = null;
            TableRelation r = null;
            for (i = 0; i < lstCRule.size(); i++) {
                r = lstCRule.get(i);
                // Only the first relation adds its parent table; every relation then adds its
                // child, so each table in the chain is listed once.
                if (i == 0) {
                    strParentTableName = r.getTableA();
                    sb.append(strParentTableName);
                }
                sb.append(",").append(r.getTableB());
            }
            sb.append(" WHERE ").append(strMainFilter);
            // Each relation's join condition is ANDed after the main filter, tying the rows of
            // neighbouring tables together.
            for (i = 0; i < lstCRule.size(); i++) {
                r = lstCRule.get(i);
                sb.append(" AND ").append(r.getSqlRelation());
            }
            if (!TextUtils.isEmpty(csGuids)) {
                // The column is qualified with the checked table, so the ignore list applies to
                // that table's rows and not to another joined table.
                sb.append(" AND ").append(strCheckTable).append(".").append("MZGUID")
                        .append(" NOT IN (").append(csGuids).append(") ");
            }
            rsqlChecknRule = sb.toString();
        }

        return rsqlChecknRule;
    }

    /**
     * 获取从主表到检查表逐级的父子关联关系
     *
     * @param strTableA 主表名
     * @param strTableB 检查的表名
     * @return 逐级父子关联关系list，找不到父表时返回null
     */
    private List<TableRelation> getTableRelation(String strTableA, String strTableB) {
        DataManager dataManager = DataManager.getInstance();
        List<TableRelation> lstRelation = new ArrayList<TableRelation>();
        String tableA;
        String tableB = strTableB;

        // Walks upward from the checked table through DataManager's parent names until the main
        // table is reached, comparing without case; equal names give an empty list.
        while (!strTableA.equalsIgnoreCase(tableB)) {
            tableA = dataManager.getParentTableName(tableB);
            // Running out of parents before reaching the main table means there is no chain, and
            // null is returned.
            if (TextUtils.isEmpty(tableA)) {
                lstRelation = null;
                break;
            }
            TableRelation tempRelation = dataManager.getTableRelation(tableA, tableB);
            // Inserting at the front keeps the list ordered from the main table down, the order
            // getQueryClause builds its FROM list in.
            lstRelation.add(0, tempRelation);
            tableB = tableA;
        }

        return lstRelation;
    }

    /**
     * 获取条件和结果拼接的sql filter
     *
     * @return 拼接的sql filter
     */
    @NonNull
    private String getCheckConditionFilter() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(" ");
        String condition = this.logicCondition;
        // An empty condition becomes 1=1, so the rule applies to every row of the joined result.
        if (TextUtils.isEmpty(condition)) {
            condition = " 1=1 ";
        }

        strBuilder.append("(").append(condition).append(")");
        // Without a result expression there is no NOT part, so every row meeting the condition is
        // reported as an error.
        if (!TextUtils.isEmpty(this.logicResult)) {
            strBuilder.append(" AND NOT (").append(this.logicResult).append(")");
        }
        return strBuilder.toString();
    }

    /**
     * 是否有检查错误的记录
     *
     * @return true含有，false不含有
     */
    public boolean isCheckError() {
        return this.errorDataIds != null && this.errorDataIds.size() > 0;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * 添加忽略数据
     *
     * @param dataId 忽略数据
     */
    public void addIgnoreData(String dataId) {
        // DataCheckHelper keeps the ignore data by rule id. The change is seen by
        // isIgnoreCheckRule and the next executeCheck, but errorDataIds stay as they are until
        // then.
        DataCheckHelper helper = DataCheckHelper.getInstance();
        helper.checkRuleAddIgnoreData(this.id, dataId);
    }

    /**
     * 删除忽略数据
     *
     * @param dataId 忽略数据
     */
    public void removeIgnoreData(String dataId) {
        DataCheckHelper helper = DataCheckHelper.getInstance();
        helper.checkRuleRemoveIgnoreData(this.id, dataId);
    }

    public List<DataRow> getErrorDataRows() {
        return errorList;
    }
}
