/*
 * Models a label as either a single expression or a binary tree of two labels joined by a layout
 * string. divide and union each build a new parent node whose first part is the receiver and
 * second the argument, so a.divide(b).union(c) nests as union(divide(a, b), c).
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean;

public class XmlLabel {

    /**
     * 组合标注的第一部分
     */
    private XmlLabel labelA;
    /**
     * 组合标注的第二部分
     */
    private XmlLabel labelB;
    /**
     * 组合方式："DivideLabel" 或 "UnionLabel"
     */
    private String labelLayout;
    /**
     * 标注表达式
     */
    private String expression;


    /**
     * 构造函数
     */
    public XmlLabel() {

    }

    /**
     * 构造函数
     */
    public XmlLabel(String expression) {
        this.expression = expression;
    }

    /**
     * Only the parts decide this: a node with just one part set is not single, while one holding
     * only a layout and no parts is.
     */
    public boolean isSingleLabel() {
        return labelA == null && labelB == null;
    }

    public String getExpression() {
        return expression;
    }

    public String getLabelLayout() {
        return labelLayout;
    }

    public XmlLabel getLabelA() {
        return labelA;
    }

    public XmlLabel getLabelB() {
        return labelB;
    }

    public void setExpression(String value) {
        this.expression = value;
    }

    public void setLabelA(XmlLabel value) {
        this.labelA = value;
    }

    public void setLabelB(XmlLabel value) {
        this.labelB = value;
    }

    public void setLabelLayout(String value) {
        this.labelLayout = value;
    }

    /**
     * 使用当前标注对象对参数lable除
     */
    public XmlLabel divide(XmlLabel label) {
        XmlLabel lm = new XmlLabel();
        lm.labelLayout = "DivideLabel";
        // The receiver and argument are stored as references, so later setter calls on either
        // operand show through in the combined label.
        lm.setLabelA(this);
        lm.setLabelB(label);
        return lm;
    }

    /**
     * 使用当前标注对象与参数lable连接
     */
    public XmlLabel union(XmlLabel label) {
        XmlLabel lm = new XmlLabel();
        lm.labelLayout = "UnionLabel";
        lm.setLabelA(this);
        lm.setLabelB(label);
        return lm;
    }

}
