/*
 * Carries out the result side of a relate rule on a UniForm. apply dispatches on the relate type
 * to set fill states on listed cells, restrict a cell's dictionary choices, or compute an
 * expression and store it in a cell, and then saves the form whichever branch ran. relateResult
 * holds the action text and tagsInRelateResult the cell tags it refers to; how each is read
 * depends on the type.
 */
package com.draderio.mapzone.uniform.rule;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniValueCell;

public class UniRelatedObject {
    private UniRelateType relateType;
    public String relateResult;
    private String tagsInRelateResult;
    public UniRelatedObject(UniRelateType relateType,String relateResult,String tagsInRelateResult){
        this.relateType=relateType;
        this.relateResult=relateResult;
        this.tagsInRelateResult=tagsInRelateResult;
    }

    public void apply(UniForm form) {
        switch (relateType) {
            case UniRelateInputYN:
                applyYN(form);
                break;
            case UniRelateDictioarySubset:
                applyDictionarySubset(form);
                break;
            case UniRelateCalcValue:
                applyCalcValue(form);
                break;
            default:
                break;
        }
        // Saving runs after every dispatch, including the default branch where no handler runs.
        form.save();
    }

    /**
     * 按relateResult中的配置设置各单元格的填报状态
     * @param form 表单对象
     */
    public void applyYN(UniForm form) {
        // Each entry is dash-separated: two name parts, then an optional row number, then an
        // optional state code.
        String[] args = relateResult.split(",");
        for (int i = 0; i < args.length; i++) {
            String tag = args[i];
            String[] vs = tag.split("-");
            int rowNo = 0;
            if(vs.length > 2){
                rowNo = TextUtils.isDigitsOnly(vs[2]) ? Integer.parseInt(vs[2]) : 0;
            }
            UniCell cell = form.getUniValueCell(vs[0] + "-" + vs[1], rowNo);
            // A missing cell is skipped, so one unresolved entry does not stop the rest.
            if(cell == null) continue;
            // Worked cases: "#T-F-2-N" sets row 2 to N; "#T-F-Y" reads row 0 with state Y, because
            // Y is not digits; "#T-F-3" and "#T-F" leave the state unchanged, as does an unknown
            // code through the default branch.
            String state = "nochange";
            if(vs.length > 3) state = vs[3];
            else if(vs.length == 3){
                if(TextUtils.isDigitsOnly(vs[2])) state = "nochange";
                else state = vs[2];
            }
            switch (state){
                case "A":
                    form.setYNState(cell,UniCell.UniCellYNState.CellYNStateA);
                    break;
                case "Y":
                    form.setYNState(cell,UniCell.UniCellYNState.CellYNStateY);
                    break;
                case "N":
                    form.setYNState(cell,UniCell.UniCellYNState.CellYNStateN);
                    break;
                case "R":
                    form.setYNState(cell,UniCell.UniCellYNState.CellYNStateR);
                    break;
                case  "AC":
                    form.setYNState(cell,UniCell.UniCellYNState.CellYNStateAC);
                    break;
                case "YC":
                    form.setYNState(cell,UniCell.UniCellYNState.CellYNStateYC);
                    break;
                case "NC":
                    form.setYNState(cell,UniCell.UniCellYNState.CellYNStateNC);
                    break;
                case "RC":
                    form.setYNState(cell,UniCell.UniCellYNState.CellYNStateRC);
                    break;
                default:
                    break;
            }
        }

    }

    public void applyDictionarySubset(UniForm form) {
        // The whole tag string is used as one tag at row 0, so this type expects a single result
        // tag; relateResult becomes the filter text unchanged.
        UniValueCell cell = form.getUniValueCell(tagsInRelateResult, 0);
        if (cell == null) return;
        cell.setInputDictionaryFilter(relateResult);
    }

    public void applyCalcValue(UniForm form) {
        // The first tag names the target cell; all tags, the target included, may appear in the
        // expression and are replaced by their current values before evaluation.
        String[] vsm = tagsInRelateResult.split(",");
        String concrete = relateResult;
        //替换普通变量
        concrete = replaceTags(concrete, vsm, form);
        String result = form.calcExpressionValue(concrete);
        // The computed result is stored in the target cell at row 0.
        UniValueCell cell = form.getUniValueCell(vsm[0], 0);
        form.saveValue(cell, result);
    }

    /**
     * Replaces every tag occurrence in a single regex pass. Tags are deduplicated and empty ones
     * skipped; if none remain the text is returned as is, which also avoids an empty pattern that
     * would match at every position.
     */
    private static String replaceTags(String text, String[] tags, UniForm form) {
        Map<String, String> values = new HashMap<>();
        for (String tag : tags) {
            if (!tag.isEmpty() && !values.containsKey(tag)) values.put(tag, form.getValueWithCommas(tag));
        }
        if (values.isEmpty()) return text;
        List<String> keys = new ArrayList<>(values.keySet());
        // Longest first in the alternation, so at the same position "#T-AB" wins over "#T-A".
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        StringBuilder regex = new StringBuilder();
        for (String key : keys) {
            if (regex.length() > 0) regex.append('|');
            // Pattern.quote makes dashes, dots and other characters in tags literal.
            regex.append(Pattern.quote(key));
        }
        Matcher m = Pattern.compile(regex.toString()).matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement keeps $ or \ in a value from being read as group references, and
            // since the scan runs once over the original text, a substituted value is never
            // rescanned for tags.
            m.appendReplacement(sb, Matcher.quoteReplacement(values.get(m.group())));
        }
        m.appendTail(sb);
        return sb.toString();
    }

}
