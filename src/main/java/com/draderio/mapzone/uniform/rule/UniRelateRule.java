/*
 * Couples a trigger condition with a result action: when the condition holds against a UniForm,
 * the UniRelatedObject changes fill states, a dictionary filter or a computed value, as chosen by
 * the UniRelateType, and the form is saved. isEffect checks only the condition tags, so editing a
 * cell named only in the result does not select the rule. getAffectFields lists the tags the rule
 * touches.
 */
package com.draderio.mapzone.uniform.rule;

import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniValueCell;

import java.util.ArrayList;

/**
 * 协调规则
 * 在满足条件，根据条件联动调整结果
 *   结果类型：
 *       1、填报状态联动
 *       2、字典子集
 *       3、字段值计算
 * 为了扩展性，这里把结果单独抽取出来处理
 * */

public class UniRelateRule{
    public UniRelateType relateType;
    private UniConditionObject conditionObject=null;
    private UniRelatedObject relatedObject=null;

    private String tagsInCondition;
    private String tagsInRelateResult;

    public UniRelateRule(UniRelateType type,String condition,String tagsInCondition,String relateResult,String tagsInRelateResult){
        this.relateType=type;
        conditionObject=new UniConditionObject(condition,tagsInCondition);
        relatedObject=new UniRelatedObject(type,relateResult,tagsInRelateResult);
        this.tagsInCondition = tagsInCondition;
        this.tagsInRelateResult=tagsInRelateResult;
    }

    /**
     * 用于判断传入的cell是否在本条规则中
     * @param cell 单元格对象
     * @return true表示在，false表示不在
     * **/
    public boolean isEffect(UniValueCell cell) {
        // Built like the key in UniCheckRule, with the row index always present, so two-part
        // condition tags match row 0 only.
        String key = "#" + cell.getTable() + "-" + cell.getField() + "-" + cell.getRowIndex();
        return conditionObject.isTagIn(key);
    }

    /**
     * 执行规则
     * 如果条件不成立，则不执行，不更改UniForm数据
     * 执行完成后进行form的保存
     * **/
    public boolean Apply(UniForm uniForm){
        // When the condition fails nothing is changed or saved and false is returned; otherwise
        // the result is applied, which also saves the form.
        if(!conditionMatched(uniForm)){//不满足条件
            return false;
        }else {
            relatedObject.apply(uniForm);
        }
       return true;
    }

    private boolean conditionMatched(UniForm uniForm){
        return conditionObject.match(uniForm);
    }

    /**
     * Condition tags come first, then result tags; duplicates are kept.
     */
    public ArrayList<String> getAffectFields() {
        ArrayList<String> affectFiels = new ArrayList<>();
        String[] args = tagsInCondition.split(",");
        for (int i = 0; i < args.length; i++) {
            affectFiels.add(args[i]);
        }
        args = tagsInRelateResult.split(",");
        for (int i = 0; i < args.length; i++) {
            affectFiels.add(args[i]);
        }
        // For fill-state rules the relateResult entries also count, but only their second dash
        // part is added, so "#T-F-Y" contributes "F" without the table prefix; each entry needs a
        // dash.
        if(relateType == UniRelateType.UniRelateInputYN){
            String[] fields = relatedObject.relateResult.split(",");
            for(int i = 0;i < fields.length;i ++){
                args = fields[i].split("-");
                affectFiels.add(args[1]);
            }
        }
        return affectFiels;
    }

}
