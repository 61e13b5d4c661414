/*
 * Holds a layer's label style, made of common placement settings, text symbol settings and a tree
 * of XmlLabel nodes, and converts it between XML, this bean and drawable labels. Builder reads a
 * style element's Rule children CommonInfo, TextSymbolizer and LabelExpression by tag name into
 * the fields. Translator writes the same three children back under a new LableStyle and Rule pair
 * on a layer element. getLabel turns the XmlLabel tree into an ILabel tree with a SimpleTextSymbol
 * built from font size and color. Label trees are binary: a leaf carries an expression, and a
 * compound node joins sides A and B by divide or union, chosen by its layout name.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.label.ILabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelSingle;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlLayerLabelStyle implements Cloneable {
    /**
     * Set by Builder from the style element's name attribute.
     */
    String lableStyleName;
    // 通用属性
    String CommonInfo_name;
    /**
     * Builder parses min-scale and max-scale with a fallback of 0 when the attribute is absent;
     * off-set and priority have no fallback and go straight to Double.parseDouble.
     */
    double CommonInfo_offSet;
    double CommonInfo_minScale;
    double CommonInfo_maxScale;
    double CommonInfo_priority;
    boolean CommonInfo_isShow;
    boolean CommonInfo_isAlongshape;
    // 文本属性
    String TextSymbolizer_fontName;
    String TextSymbolizer_color;
    /**
     * Builder parses these three as doubles and truncates toward zero, so a font-Size of "12.7" is
     * stored as 12.
     */
    int TextSymbolizer_fontSize;
    int TextSymbolizer_boldSize;
    int TextSymbolizer_textItalicangle;
    boolean TextSymbolizer_isBold;
    boolean TextSymbolizer_isItalic;
    boolean TextSymbolizer_hasUnderline;
    boolean TextSymbolizer_hasMiddleline;
    //标注
    XmlLabel label;


    //转换为SimpleTextSymbol
    public SimpleTextSymbol getSimpleTextSymbol() {
        // Only font size and color reach the symbol; font name, bold, italic and line settings
        // stay in this bean. Each call builds a new symbol.
        SimpleTextSymbol textSymbol = new SimpleTextSymbol();
        textSymbol.setTextSize(getTextSymbolizer_fontSize());
        textSymbol.setColor(convertColor(getTextSymbolizer_color()));
        return textSymbol;
    }

    /**
     * Null or empty gives black. Otherwise the text between the first '(' and the first ')' is
     * split on commas, and each part is parsed as a double and truncated. For example,
     * "(255,128.9,0)" gives red 255, green 128, blue 0.
     */
    private int convertColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.BLACK;
        }
        // A string with no ')' makes substring throw, since indexOf then returns -1 as the end
        // index.
        String[] sa = color.substring(color.indexOf("(") + 1, color.indexOf(")")).split(",");

        int[] sai = new int[sa.length];
        for (int i = 0; i < sa.length; i++) {
            sai[i] = (int) Double.parseDouble(sa[i]);
        }
        // Parts past the third are parsed but unused; fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        return Color.rgb(sai[0], sai[1], sai[2]);
    }

    public String getLableStyleName() {
        return lableStyleName;
    }

    public String getCommonInfo_name() {
        return CommonInfo_name;
    }

    public double getCommonInfo_offSet() {
        return CommonInfo_offSet;
    }

    public double getCommonInfo_minScale() {
        return CommonInfo_minScale;
    }

    public double getCommonInfo_maxScale() {
        return CommonInfo_maxScale;
    }

    public double getCommonInfo_priority() {
        return CommonInfo_priority;
    }

    public boolean isCommonInfo_isShow() {
        return CommonInfo_isShow;
    }

    public boolean isCommonInfo_isAlongshape() {
        return CommonInfo_isAlongshape;
    }

    public String getTextSymbolizer_fontName() {
        return TextSymbolizer_fontName;
    }

    public String getTextSymbolizer_color() {
        return TextSymbolizer_color;
    }

    public void setTextSymbolizer_color(String textSymbolizer_color) {
        this.TextSymbolizer_color = textSymbolizer_color;
    }

    public int getTextSymbolizer_fontSize() {
        return TextSymbolizer_fontSize;
    }

    public int getTextSymbolizer_boldSize() {
        return TextSymbolizer_boldSize;
    }

    public int getTextSymbolizer_textItalicangle() {
        return TextSymbolizer_textItalicangle;
    }

    public boolean isTextSymbolizer_isBold() {
        return TextSymbolizer_isBold;
    }

    public boolean isTextSymbolizer_isItalic() {
        return TextSymbolizer_isItalic;
    }

    public boolean isTextSymbolizer_hasUnderline() {
        return TextSymbolizer_hasUnderline;
    }

    public boolean isTextSymbolizer_hasMiddleline() {
        return TextSymbolizer_hasMiddleline;
    }

    /**
     * Builds a new ILabel tree on each call, and every leaf in it shares one SimpleTextSymbol.
     */
    public ILabel getLabel() {
        return parseLabel(label, getSimpleTextSymbol());
    }

    /**
     * Leaves become LabelSingle objects with the shared symbol. A compound node joins A and B by
     * divide for "DivideLabel" and by union for "UnionLabel". The four branches cover leaf/leaf,
     * leaf/compound, compound/leaf and compound/compound. For example, Divide(a, Union(b, c))
     * gives LabelSingle(a).divide(LabelSingle(b).union(LabelSingle(c))). A layout name matching
     * neither case falls through every switch and returns null.
     */
    private ILabel parseLabel(XmlLabel label, SimpleTextSymbol sts) {
        ILabel ll = null;
        if (label.isSingleLabel()) {
            ll = new LabelSingle(sts, label.getExpression());

        } else {
            XmlLabel labelA = label.getLabelA();
            XmlLabel labelB = label.getLabelB();
            if (labelA.isSingleLabel() && labelB.isSingleLabel()) {
                switch (label.getLabelLayout()) {
                    case "DivideLabel":
                        ll = new LabelSingle(sts, labelA.getExpression()).divide(new LabelSingle(sts, labelB.getExpression()));
                        return ll;
                    case "UnionLabel":
                        ll = new LabelSingle(sts, labelA.getExpression()).union(new LabelSingle(sts, labelB.getExpression()));
                        return ll;
                }
            }
            if (labelA.isSingleLabel()) {
                switch (label.getLabelLayout()) {
                    case "DivideLabel":
                        ll = new LabelSingle(sts, labelA.getExpression()).divide(parseLabel(labelB, sts));
                        return ll;
                    case "UnionLabel":
                        ll = new LabelSingle(sts, labelA.getExpression()).union(parseLabel(labelB, sts));
                        return ll;
                }
            }
            if (labelB.isSingleLabel()) {
                switch (label.getLabelLayout()) {
                    case "DivideLabel":
                        ll = parseLabel(labelA, sts).divide(new LabelSingle(sts, labelB.getExpression()));
                        return ll;
                    case "UnionLabel":
                        ll = parseLabel(labelA, sts).union(new LabelSingle(sts, labelB.getExpression()));
                        return ll;
                }
            }
            switch (label.getLabelLayout()) {
                case "DivideLabel":
                    ll = parseLabel(labelA, sts).divide(parseLabel(labelB, sts));
                    break;
                case "UnionLabel":
                    ll = parseLabel(labelA, sts).union(parseLabel(labelB, sts));
                    break;
            }
        }
        return ll;
    }


    @Override
    protected XmlLayerLabelStyle clone() throws CloneNotSupportedException {
        return (XmlLayerLabelStyle) super.clone();
}
    public static class Builder {
        private Element e;
        
        public Builder(Element e) {
            this.e = e;
        }
        
        /**
         * Only the Rule child returned by XmlUtils.getChildElement is read. Its children are
         * dispatched by tag name, so their order does not matter and unknown tags are skipped. A
         * missing section leaves its fields at 0, false or null.
         */
        public XmlLayerLabelStyle build() {
            XmlLayerLabelStyle lableStyle = new XmlLayerLabelStyle();
            lableStyle.lableStyleName = e.getAttribute("name");
            Element rule = XmlUtils.getChildElement(e, "Rule");
            List<Element> elements = XmlUtils.getChildElements(rule);
            for (Element element : elements) {
                switch (element.getNodeName()) {
                case "CommonInfo":
                    parseCommonInfo(element, lableStyle);
                    break;
                case "TextSymbolizer":
                    parseTextSymbolizer(element, lableStyle);
                    break;
                case "LabelExpression":
                    parseLabelExpression(element, lableStyle);
                    break;
                }
            }
            return lableStyle;
        }
        
        /**
         * The two boolean flags are true only for "true" in any letter case, per
         * Boolean.parseBoolean; anything else, including an absent attribute, gives false.
         */
        private void parseCommonInfo(Element e, XmlLayerLabelStyle lableStyle) {
            lableStyle.CommonInfo_name = e.getAttribute("name");
            lableStyle.CommonInfo_offSet = Double.parseDouble(e.getAttribute("off-set"));
            lableStyle.CommonInfo_minScale = Double.parseDouble(getAttribute(e, "min-scale", "0"));
            lableStyle.CommonInfo_maxScale = Double.parseDouble(getAttribute(e, "max-scale", "0"));
            lableStyle.CommonInfo_priority = Double.parseDouble(e.getAttribute("priority"));
            lableStyle.CommonInfo_isShow = Boolean.parseBoolean(e.getAttribute("is-show"));
            lableStyle.CommonInfo_isAlongshape = Boolean.parseBoolean(e.getAttribute("is-alongshape"));
        }
        
        /**
         * hasAttribute tells an absent attribute from one present with an empty value; only the
         * absent case gets the default.
         */
        private String getAttribute(Element e, String name, String defaultValue) {
            return e.hasAttribute(name) ? e.getAttribute(name) : defaultValue;
        }
        
        /**
         * The attribute is spelled "font-Size" with a capital S, matching what Translator writes.
         * Bold size and italic angle are truncated like font size.
         */
        private void parseTextSymbolizer(Element e, XmlLayerLabelStyle lableStyle) {
            lableStyle.TextSymbolizer_fontName = e.getAttribute("font-name");
            lableStyle.TextSymbolizer_color = e.getAttribute("color");
            lableStyle.TextSymbolizer_fontSize = (int) Double.parseDouble(e.getAttribute("font-Size"));
            lableStyle.TextSymbolizer_boldSize = (int) Double.parseDouble(e.getAttribute("bold-size"));
            lableStyle.TextSymbolizer_textItalicangle = (int) Double.parseDouble(e.getAttribute("text-italicangle"));
            lableStyle.TextSymbolizer_isBold = Boolean.parseBoolean(e.getAttribute("is-bold"));
            lableStyle.TextSymbolizer_isItalic = Boolean.parseBoolean(e.getAttribute("is-italic"));
            lableStyle.TextSymbolizer_hasUnderline = Boolean.parseBoolean(e.getAttribute("has-underline"));
            lableStyle.TextSymbolizer_hasMiddleline = Boolean.parseBoolean(e.getAttribute("has-middleline"));
        }
        
        /**
         * Each child element is parsed and assigned in turn, so with several children only the
         * last one survives. With no children the label stays as it was.
         */
        private void parseLabelExpression(Element e, XmlLayerLabelStyle lableStyle) {
            List<Element> elements = XmlUtils.getChildElements(e);
            for (int i = 0; i < elements.size(); i++) {
                lableStyle.label = parseLabel(elements.get(i));
            }
        }
        
        /**
         * A node with no child nodes becomes a leaf from its own expression attribute, and so does
         * one with exactly one child element. Otherwise the first two child elements are sides A
         * and B, and any further ones are ignored. The node's tag name picks the join:
         * <UnionLabel><Label expression="a"/><Label expression="b"/></UnionLabel> gives
         * XmlLabel("a").union(XmlLabel("b")). A tag other than DivideLabel or UnionLabel yields
         * null.
         */
        private XmlLabel parseLabel(Node node) {
            XmlLabel xmlLabel = null;
            if (!node.hasChildNodes()) {
                xmlLabel = new XmlLabel(((Element) node).getAttribute("expression"));
            }
            else {
                List<Element> elementList = XmlUtils.getChildElements(node);
                if (elementList.size() == 1) {
                    xmlLabel = new XmlLabel(((Element) node).getAttribute("expression"));
                }
                else {
                    Element elementA = elementList.get(0);
                    Element elementB = elementList.get(1);
                    String elementAName = elementA.getNodeName();
                    String elementBName = elementB.getNodeName();
                    // When a side is a Label element, its expression attribute is read directly
                    // rather than recursing; any other side is parsed recursively.
                    if (elementAName.equals("Label") && elementBName.equals("Label")) {
                        switch (node.getNodeName()) {
                        case "DivideLabel":
                            xmlLabel = new XmlLabel(elementA.getAttribute("expression"))
                                    .divide(new XmlLabel(elementB.getAttribute("expression")));
                            return xmlLabel;
                        case "UnionLabel":
                            xmlLabel = new XmlLabel(elementA.getAttribute("expression"))
                                    .union(new XmlLabel(elementB.getAttribute("expression")));
                            return xmlLabel;
                        }
                    }
                    
                    if (elementAName.equals("Label")) {
                        switch (node.getNodeName()) {
                        case "DivideLabel":
                            xmlLabel = new XmlLabel(elementA.getAttribute("expression")).divide(parseLabel(elementB));
                            return xmlLabel;
                        case "UnionLabel":
                            xmlLabel = new XmlLabel(elementA.getAttribute("expression")).union(parseLabel(elementB));
                            return xmlLabel;
                        }
                    }
                    
                    if (elementBName.equals("Label")) {
                        switch (node.getNodeName()) {
                        case "DivideLabel":
                            xmlLabel = parseLabel(elementA).divide(new XmlLabel(elementB.getAttribute("expression")));
                            return xmlLabel;
                        case "UnionLabel":
                            xmlLabel = parseLabel(elementA).union(new XmlLabel(elementB.getAttribute("expression")));
                            return xmlLabel;
                        }
                    }
                    switch (node.getNodeName()) {
                    case "DivideLabel":
                        xmlLabel = parseLabel(elementA).divide(parseLabel(elementB));
                        break;
                    case "UnionLabel":
                        xmlLabel = parseLabel(elementA).union(parseLabel(elementB));
                        break;
                    }
                }
            }
            return xmlLabel;
        }
    }
    
    public static class Translator {
        private XmlLayerLabelStyle lableStyle;
        
        public Translator(XmlLayerLabelStyle lableStyle) {
            this.lableStyle = lableStyle;
        }
        
        /**
         * Does nothing when no style was given; otherwise every write goes through setLableStyle.
         */
        public void translate(Element layerElement) {
            if (lableStyle != null) {
                setLableStyle(layerElement);
            }
        }
        
        /**
         * The element is created in the owner document but not attached. A null expression is
         * written as an empty value, so the attribute is always present.
         */
        private Element creatLabelElement(Element lableStyleElement, String expressionValue) {
            Element e = lableStyleElement.getOwnerDocument().createElement("Label");
            XmlUtils.setAttribute(e, "expression", expressionValue == null ? "" : expressionValue);
            return e;
        }
        
        /**
         * Returns a detached LabelExpression element holding the serialized tree; the caller must
         * append it. lableStyle.label must be non-null, because parseLabel calls isSingleLabel on
         * it at once.
         */
        public Element createLabelExpressionElement(Element lableStyleElement) {
            Element e = creatElement(lableStyleElement, "LabelExpression");
            parseLabel(lableStyle.label, e);
            return e;
        }
        
        private Element creatElement(Element lableStyleElement, String tagName) {
            Document d = lableStyleElement.getOwnerDocument();
            return d.createElement(tagName);
        }
        
        /**
         * A leaf appends a Label element. A compound label appends an element named by its layout
         * and then writes both sides inside it, A then B, since Builder reads the first child as A.
         */
        private void parseLabel(XmlLabel l, Element element) {
            if (l.isSingleLabel()) {
                element.appendChild(creatLabelElement(element, l.getExpression()));
            }
            else {
                String lTagName = l.getLabelLayout();
                Element lElement = (Element) element.appendChild(creatElement(element, lTagName));
                
                XmlLabel labelA = l.getLabelA();
                XmlLabel labelB = l.getLabelB();
                if (labelA.isSingleLabel() && labelB.isSingleLabel()) {
                    if (labelA.isSingleLabel())
                        lElement.appendChild(creatLabelElement(element, labelA.getExpression()));
                    if (labelB.isSingleLabel())
                        lElement.appendChild(creatLabelElement(element, labelB.getExpression()));
                    if (!labelA.isSingleLabel())
                        parseLabel(labelA, lElement);
                    if (!labelB.isSingleLabel())
                        parseLabel(labelB, lElement);
                }
                else {
                    if (!labelA.isSingleLabel())
                        parseLabel(labelA, lElement);
                    if (labelA.isSingleLabel())
                        lElement.appendChild(creatLabelElement(element, labelA.getExpression()));
                    if (!labelB.isSingleLabel())
                        parseLabel(labelB, lElement);
                    if (labelB.isSingleLabel())
                        lElement.appendChild(creatLabelElement(element, labelB.getExpression()));
                }
            }
        }
        
        /**
         * Writes only when a label tree exists. It builds LableStyle > Rule > CommonInfo,
         * TextSymbolizer, LabelExpression and attaches the three Rule children last, in that
         * order. Numbers are written by string concatenation, so a double 0 becomes "0.0", which
         * Builder's parseDouble reads back.
         */
        public void setLableStyle(Element layerElement) {
            if (lableStyle.label != null) {
                Element lableStyleElement = creatElement(layerElement, "LableStyle");
                layerElement.appendChild(lableStyleElement);
                // The name attribute is this fixed literal, not lableStyleName.
                XmlUtils.setAttribute(lableStyleElement, "name", "标注");
                Element ruleElement = creatElement(lableStyleElement, "Rule");
                lableStyleElement.appendChild(ruleElement);
                Element commonInfoElement = creatElement(lableStyleElement, "CommonInfo");
                Element textSymbolizerElement = creatElement(lableStyleElement, "TextSymbolizer");
                
                // The label tree is serialized first into a detached element. It is attached to
                // the Rule only after both attribute sets are filled.
                Element labelExpressionElement = createLabelExpressionElement(lableStyleElement);
                
                XmlUtils.setAttribute(commonInfoElement, "name", lableStyle.CommonInfo_name);
                XmlUtils.setAttribute(commonInfoElement, "off-set", "" + lableStyle.getCommonInfo_offSet());
                XmlUtils.setAttribute(commonInfoElement, "min-scale", "" + lableStyle.getCommonInfo_minScale());
                XmlUtils.setAttribute(commonInfoElement, "max-scale", "" + lableStyle.getCommonInfo_maxScale());
                XmlUtils.setAttribute(commonInfoElement, "priority", "" + lableStyle.getCommonInfo_priority());
                XmlUtils.setAttribute(commonInfoElement, "is-show", "" + lableStyle.isCommonInfo_isShow());
                XmlUtils.setAttribute(commonInfoElement, "is-alongshape", "" + lableStyle.isCommonInfo_isAlongshape());
                
                XmlUtils.setAttribute(textSymbolizerElement, "font-name", lableStyle.getTextSymbolizer_fontName());
                // An empty color is written as "(0,0,0)", which convertColor reads back as black.
                XmlUtils.setAttribute(textSymbolizerElement, "color", TextUtils.isEmpty(lableStyle.TextSymbolizer_color)? "(0,0,0)" : lableStyle.TextSymbolizer_color);
                // A font size of 0 is written as "7", so a round trip through Builder turns 0 into
                // 7.
                XmlUtils.setAttribute(textSymbolizerElement, "font-Size", lableStyle.TextSymbolizer_fontSize==0? "7" : ""+lableStyle.TextSymbolizer_fontSize);
                XmlUtils.setAttribute(textSymbolizerElement, "is-bold", "" + lableStyle.isTextSymbolizer_isBold());
                XmlUtils.setAttribute(textSymbolizerElement, "bold-size", "" + lableStyle.getTextSymbolizer_boldSize());
                XmlUtils.setAttribute(textSymbolizerElement, "is-italic", "" + lableStyle.isTextSymbolizer_isItalic());
                XmlUtils.setAttribute(textSymbolizerElement, "text-italicangle",
                        "" + lableStyle.getTextSymbolizer_textItalicangle());
                XmlUtils.setAttribute(textSymbolizerElement, "has-underline", "" + lableStyle.isTextSymbolizer_hasUnderline());
                XmlUtils.setAttribute(textSymbolizerElement, "has-middleline", "" + lableStyle.isTextSymbolizer_hasMiddleline());
                
                
                ruleElement.appendChild(commonInfoElement);
                ruleElement.appendChild(textSymbolizerElement);
                ruleElement.appendChild(labelExpressionElement);
                
                XmlUtils.removeTextNode(ruleElement);
            }
        }
        
    
}
}
