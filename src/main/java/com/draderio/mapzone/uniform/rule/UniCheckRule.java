/*
 * Checks that two related groups of form cells agree: each of two conditions is an expression over
 * comma-separated cell tags, and the rule passes only when both hold against a UniForm. A caller
 * can use isEffect to pick the rules that an edited cell touches, pass to evaluate them, and apply
 * to write the resulting error state onto the cells of condition B.
 */
package com.draderio.mapzone.uniform.rule;

import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniValueCell;

import java.util.ArrayList;

/**
 * 一致性检查规则
 * 规则主要作用：两个字段之间相互补全描述
 *
 * */

public class UniCheckRule {
    private UniConditionObject conditionA=null;
    private UniConditionObject conditionB=null;

    private String tagsInConditionA;
    private String tagsInConditionB;


    public UniCheckRule(
            String conditionA ,
            String widgetTagsInConditionA,
            String conditionB ,
            String widgetTagsInConditionB ){

        this.conditionA=new UniConditionObject(conditionA,widgetTagsInConditionA);
        this.conditionB=new UniConditionObject(conditionB,widgetTagsInConditionB);

        this.tagsInConditionA=widgetTagsInConditionA;
        this.tagsInConditionB=widgetTagsInConditionB;

    }


    /**
     * 验证当前状态是否冲突，冲突则返回false，不冲突则返回true
     * **/
    public boolean pass(UniForm uniform){
        // Both conditions are evaluated against the form's current values; && skips B's expression
        // when A already fails.
        return conditionA.match(uniform)&&conditionB.match(uniform);
    }

    /**
     * 用于判断传入的cell是否在本条规则中
     * @param cell 单元格对象
     * @return true表示在，false表示不在
     * **/
    public boolean isEffect(UniValueCell cell) {
        // The key always carries the row index, e.g. table T, field F, row 0 gives "#T-F-0", which
        // matches a rule tag "#T-F" because isTagIn pads two-part tags with "-0".
        String key = "#" + cell.getTable() + "-" + cell.getField() + "-" + cell.getRowIndex();
        return (conditionA.isTagIn(key)||conditionB.isTagIn(key));
    }

    //按检查结果设置条件B中各单元格的检查错误状态
    public void apply(UniForm context,boolean pass) {
        String[] vsm = tagsInConditionB.split(",");
        for (int i = 0; i < vsm.length; i++) {
            String tag = vsm[i];
            // Each tag is passed whole with row 0, and every cell of B receives the same pass
            // flag; cells of A are left untouched.
            UniCell cell = context.getUniValueCell(tag, 0);
            context.setCheckErrorState(cell,pass);
        }
    }

    public ArrayList<String> getAffectFields() {
        // Returns A's tags then B's tags as configured, so a tag used by both conditions appears
        // twice.
        ArrayList<String> affectFiels = new ArrayList<>();
        String[] args = tagsInConditionA.split(",");
        for (int i = 0; i < args.length; i++) {
            affectFiels.add(args[i]);
        }
        args = tagsInConditionB.split(",");
        for (int i = 0; i < args.length; i++) {
            affectFiels.add(args[i]);
        }
        return affectFiels;
    }

}
