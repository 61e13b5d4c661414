/*
 * Holds one rendering branch: a label, a symbol, an enabled flag and, optionally, a filter
 * expression that names fields in square brackets. The three-argument constructor parses the
 * expression once into valueTags and quote flags. calcExpression then puts a data row's values in
 * place of the bracketed names, giving text for a caller to evaluate, and getFields lists those
 * names. The two-argument constructor skips parsing, leaving the expression and both lists null.
 */
package main.cn.dradavo.mapzone.map_controls.gis.renderer;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;

/***
 * 分支
 *
 */
public class FeatureRendererItem {

    /**
     * 是否启动
     */
    private boolean enabled = true;
    /**
     * 标签值
     */
    private String labelName;
    /**
     * datarow所符合的规则
     */
    private String expression;
    /**
     * 符合规则则采用此Symbol渲染
     */
    private ISymbol symbol;
    /**
     * 规则表达式中包含的标签
     */
    private List<String> valueTags;


    /**
     * Holds one flag per comparison operator in the expression, set to true when the next character
     * is a single quote. calcExpression pairs it by index with valueTags.
     */
    private List<Boolean> isValueUseQM;


    /**
     * Both lists must exist before analysisExpression fills them.
     */
    public FeatureRendererItem(String labelName, String expression, ISymbol symbol) {
        this.labelName = labelName;
        this.symbol = symbol;
        this.expression = expression;
        valueTags = new ArrayList<>();
        isValueUseQM = new ArrayList<>();
        analysisExpression();
    }

    public FeatureRendererItem(String labelName, ISymbol symbol) {
        this.labelName = labelName;
        this.symbol = symbol;
    }

    /**
     * 解析表达式中[]内的字段名，并记录比较值是否带单引号
     */
    private void analysisExpression() {
        // For "[DJ]='1' and [MJ]>5" this gives valueTags [DJ, MJ] and isValueUseQM [true, false].
        // An operator made of two of =, > and <, such as >=, adds one flag.
        boolean isSplit = false;
        StringBuilder fieldName = new StringBuilder();
        for (int i = 0; i < expression.length(); i++) {
            String s1 = expression.substring(i, i + 1);
            // Characters between [ and ] build up a field name; at ] the name is recorded and the
            // buffer is cleared.
            if ("[".equals(s1)) {
                isSplit = true;
            } else if ("]".equals(s1)) {
                isSplit = false;
                valueTags.add(fieldName.toString());
                fieldName.delete(0, fieldName.length());
            } else {
                if (isSplit)
                    fieldName.append(s1);
                if ("=".equals(s1) || ">".equals(s1) || "<".equals(s1)) {
                    s1 = expression.substring(i + 1, i + 2);
                    // For a two-character operator the first character is skipped, and the flag
                    // comes from the character after the second one, so >=5 adds one false.
                    if ("=".equals(s1) || ">".equals(s1) || "<".equals(s1))
                        continue;
                    if ("'".equals(s1)) {
                        isValueUseQM.add(true);
                    } else {
                        isValueUseQM.add(false);
                    }
                }
            }
        }
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSymbol(ISymbol symbol) {
        this.symbol = symbol;
    }

    public ISymbol getSymbol() {
        return symbol;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getExpression() {
        return expression;
    }

    public List<String> getValueTags() {
        return valueTags;
    }

    /**
     * 对此条表达式求值
     *
     * @param dataRow
     * @return
     */
    public String calcExpression(DataRow dataRow) {
        // Works on a local copy, so the stored expression keeps its brackets for the next row.
        String expression = this.expression;
        for (int i = 0; i < valueTags.size(); i++) {
            String featureValue = dataRow.getValue(valueTags.get(i));
            // The i-th tag is paired with the i-th quote flag. For [DJ]='1' with DJ equal to 1 the
            // result is '1'='1', and a value O'K becomes 'O''K'.
            if (isValueUseQM.get(i)) {
                // 值中的单引号需转义，避免破坏表达式
                featureValue = "'" + String.valueOf(featureValue).replace("'", "''") + "'";
            }
            // replaceFirst replaces one occurrence per tag, in tag order, and quoteReplacement
            // keeps $ and backslash in the value as literal text.
            expression = expression.replaceFirst("\\[" + valueTags.get(i) + "\\]", Matcher.quoteReplacement(featureValue));
        }
        return expression;
    }


    /**
     * 获取当前表达式中的字段名称
     * 组成:fieldname1,fieldname2
     *
     * @return
     */
    public String getFields() {
        // For [DJ]='1' and [MJ]>5 this returns DJ,MJ: each ] adds a comma, and the last comma is
        // cut off.
        boolean isSplit = false;
        StringBuilder fieldName = new StringBuilder();
        for (int i = 0; i < expression.length(); i++) {
            String s1 = expression.substring(i, i + 1);
            if ("[".equals(s1)) {
                isSplit = true;
            } else if ("]".equals(s1)) {
                isSplit = false;
                fieldName.append(",");
            } else {
                if (isSplit)
                    fieldName.append(s1);
            }
        }

        return fieldName.toString().substring(0, fieldName.toString().length() - 1);
    }

}
