/*
 * Holds one rule condition: an expression text plus the comma-separated tags of the cells it
 * mentions. match replaces each tag in the expression with that cell's current value and asks the
 * form to evaluate the result, while isTagIn tests whether a cell key names one of the tags. The
 * first two dash parts of a tag form the field name passed to the form, so every tag needs at
 * least one dash; an optional third part is the row.
 */
package com.draderio.mapzone.uniform.rule;

import android.text.TextUtils;

import com.draderio.mapzone.uniform.core.UniForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UniConditionObject{
    private List<String> widgetTagsList=new ArrayList<String>();
    private String condition;

    public UniConditionObject(String condition, String widgetTagsInCondition){
        String[] vs = widgetTagsInCondition.split(",");
         // Arrays.asList gives a fixed-size list over the split array, replacing the initial
         // ArrayList; the list is only read afterwards.
         this.widgetTagsList= Arrays.asList(vs);
        this.condition =condition;
    }

    /**
     * 这里Tag必须是规则中的格式，否则就是不相等
     * **/
    public boolean isTagIn(String Tag){
        for (int i=0;i<widgetTagsList.size();i++){
            String strTag = widgetTagsList.get(i);
            String[] vs = strTag.split("-");
            // Tags without a row part count as row 0, so "#T-F" matches "#T-F-0"; a tag whose
            // third part exists is compared as written.
            if(vs.length < 3) strTag += "-0";
            if(strTag.equals(Tag))
                return true;
        }
        return false;
    }

    public boolean match(UniForm uniform){
        List<String> conditionForSolve=new ArrayList<>();

        for(int i=0;i<widgetTagsList.size();i++){
            String wTag = widgetTagsList.get(i);
            String[] tag = wTag.split("-");
            int rowNo = 0;
            if(tag.length > 2){
                // A non-numeric third part falls back to row 0.
                rowNo = TextUtils.isDigitsOnly(tag[2]) ? Integer.parseInt(tag[2]) : 0;
            }
            String field = tag[0] + "-" + tag[1];
            String value = uniform.getValueWithCommas(field, rowNo);
            conditionForSolve.add(value);
        }

        List<Integer> order=new ArrayList<>();
        for(int i=0;i<widgetTagsList.size();i++) order.add(i);
        // Longest tags are substituted first, so a tag that is a prefix of another, like "#T-A"
        // inside "#T-AB", cannot corrupt the longer one.
        Collections.sort(order, new Comparator<Integer>(){
            @Override
            public int compare(Integer a, Integer b){
                return widgetTagsList.get(b).length()-widgetTagsList.get(a).length();
            }
        });
        String cdToSolve="";
        for(int k=0;k<order.size();k++){
            int i=order.get(k);
            // The first substitution starts from the original condition text; later ones build on
            // the partly substituted text.
            if(cdToSolve.equals("")){
                cdToSolve = this.condition.replace(widgetTagsList.get(i),conditionForSolve.get(i));
            }else{
                cdToSolve = cdToSolve.replace(widgetTagsList.get(i),conditionForSolve.get(i));
            }
        }
        return uniform.isExpressionTrue(cdToSolve);
    }
}
