/*
 * Holds the auto-increment coding settings for one field: step, code length, allowed range values,
 * zero-fill rule and fill string. The range is kept as a list of strings. It can be set from a
 * comma-separated string through splitCodingRangeByComma and read back in that form through
 * getCodingRangeByCommaStr. isEmpty treats the rule as unset whenever the field name is null or
 * empty.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class FieldAutoIncrementRule {
    private String fieldNamle;
    /**
     * Starts at 1 unless the full constructor or the setter gives another value.
     */
    private int codingAutoIncreaseStep = 1;// 自增长步骤
    private int codingLength;// 编码的长度
    private List<String> codingRange;// 编码范围
    private int fieldFillZeroRule = 0;// 字段补0规则
    private String fillchar;// 自增字段需要填充的字符串

    public FieldAutoIncrementRule() {
    }

    public FieldAutoIncrementRule(String fieldNamle, int codingAutoIncreaseStep,
                                  int codingLength, List<String> codingRange, int fieldFillZeroRule,String fillchar) {
        this.fieldNamle = fieldNamle;
        this.codingAutoIncreaseStep = codingAutoIncreaseStep;
        this.codingLength = codingLength;
        // The caller's list is stored as given, so later changes to that list show through here.
        this.codingRange = codingRange;
        this.fieldFillZeroRule = fieldFillZeroRule;
        this.fillchar = fillchar;
    }

    public String getFieldNamle() {
        return fieldNamle;
    }

    public void setFieldNamle(String fieldNamle) {
        this.fieldNamle = fieldNamle;
    }

    public int getCodingAutoIncreaseStep() {
        return codingAutoIncreaseStep;
    }

    public void setCodingAutoIncreaseStep(int codingAutoIncreaseStep) {
        this.codingAutoIncreaseStep = codingAutoIncreaseStep;
    }

    public int getCodingLength() {
        return codingLength;
    }

    public void setCodingLength(int codingLength) {
        this.codingLength = codingLength;
    }

    public List<String> getCodingRange() {
        return codingRange;
    }

    /**
     * Unlike the constructor, this setter takes a comma-separated string: "A,B" becomes ["A","B"],
     * and null or "" gives an empty list rather than null.
     */
    public void setCodingRange(String codingRange) {
        this.codingRange = splitCodingRangeByComma(codingRange);
    }

    public int getFieldFillZeroRule() {
        return fieldFillZeroRule;
    }

    public void setFieldFillZeroRule(int fieldFillZeroRule) {
        this.fieldFillZeroRule = fieldFillZeroRule;
    }

    public boolean isEmpty(){
        return TextUtils.isEmpty(this.fieldNamle);
    }

    public String getFillchar() {
        return fillchar;
    }

    public void setFillchar(String fillchar) {
        this.fillchar = fillchar;
    }

    /**
     * 分割编码规则范围
     */
    public List<String> splitCodingRangeByComma(String codingRange){
        List<String> codingRnageList = new ArrayList<>();
        if(!TextUtils.isEmpty(codingRange)){
            // String.split drops trailing empty entries, so "A,B," gives two items while "A,,B"
            // keeps an empty middle one; entries are not trimmed.
            String[] splitCodingRangeFields = codingRange.split(",");
            for(String codingRangeField:splitCodingRangeFields){
                codingRnageList.add(codingRangeField);
            }
        }
        return codingRnageList;
    }

    /**
     * 获取逗号分隔的编码范围字符串
     */
    public String getCodingRangeByCommaStr(){
        StringBuffer stringBuffer = new StringBuffer();
        if(codingRange!=null && !codingRange.isEmpty()){
            for(int i=0;i<codingRange.size();i++){
                String codingRangeField = codingRange.get(i);
                // A comma follows every entry but the last, so ["A","B"] gives "A,B"; a null or
                // empty list gives "".
                if(i==codingRange.size()-1){
                    stringBuffer.append(codingRangeField);
                }else{
                    stringBuffer.append(codingRangeField+",");
                }
            }
        }
        return stringBuffer.toString();
    }
}
