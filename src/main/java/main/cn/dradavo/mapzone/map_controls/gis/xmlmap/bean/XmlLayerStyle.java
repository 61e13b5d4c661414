/*
 * Holds one map style read from a Style element of the map XML: geometry type, style name, filter
 * text and the attributes of each symbolizer, with colours kept as the raw strings from the XML.
 * Builder fills a new instance by walking the children of the element's Rule, and getSymbol later
 * turns the stored values into an ISymbol for the geometry type. Translator goes the other way,
 * appending Style, Rule, Filter and symbolizer elements for a layer's styles and its default
 * style. Builder and Translator read and write the package-private fields directly, not through
 * the getters.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRendererItem;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlLayerStyle implements Cloneable {

    /**
     * 样式名称
     */
    private String styleName;
    /**
     * 规则过滤器
     */
    private String filterValue;
    /**
     * Picks which symbolizer fields getSymbol reads; it must be set before getSymbol, because a
     * switch on a null enum throws NullPointerException.
     */
    private GeometryType geometryType;

    /**
     * Colour strings stay exactly as written in the XML and are only turned into Android colour
     * ints by convertColor.
     */
    String SimplePointSymbolizerFillColor;
    String SimplePointSymbolizerIconFontText;
    /**
     * Shape name for point symbols. Builder starts it at "circle", and getSymbol maps any value
     * other than circle, square, triangle or IconFont back to circle.
     */
    private String sPointSymbolizerStyle;
    double SimplePointSymbolizer_size;
    double SimplePointSymbolizer_angle;
    double SimplePointSymbolizer_xOffset;
    double SimplePointSymbolizer_yOffset;
    double SimplePointSymbolizer_borderWidth;
    String SimplePointSymbolizer_borderColor;
    String SimpleFillSymbolizer_color;
    String SimpleFillSymbolizer_simpleFilltype;
    /**
     * Kept as text, not boolean: getSymbol treats null as filled, and Translator writes null back
     * as "true".
     */
    String SimpleFillSymbolizer_isFill;

    String SimpleLineSymbolizer_color;
    String SimpleLineSymbolizer_lineCap;
    String SimpleLineSymbolizer_lineJoin;
    String SimpleLineSymbolizer_lineStyle;
    double SimpleLineSymbolizer_width;
    double SimpleLineSymbolizer_xOffset;
    double SimpleLineSymbolizer_yOffset;

    String CartoLineSymbolizer_lineCap;
    String CartoLineSymbolizer_lineJoint;
    double CartoLineSymbolizer_width;
    double CartoLineSymbolizer_xOffset;
    double CartoLineSymbolizer_yOffset;
    /**
     * Read from its own attribute, separately from patterns, so it need not equal patterns.size().
     */
    int CartoLineSymbolizer_patternCount;
    /**
     * Filled by parseCartoLineSymbolizer with one entry per child element. clone is shallow, so a
     * clone shares this same list.
     */
    List<PatternC> patterns = new ArrayList<>();

    public void setGeometryType(GeometryType geometryType) {
        this.geometryType = geometryType;
    }

    /**
     * 获取几何类型
     * @return
     */
    public GeometryType getGeometryType(){
        return geometryType;
    }

    public String getStyleName() {
        return styleName;
    }

    /**
     * 获取符号
     * @return
     */
    public ISymbol getSymbol() {
        // Stays null for any geometry type the switch does not list.
        ISymbol symbol = null;
        // 需要把符号转换为Android中对应的符号类型
        switch (geometryType) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                // Both point colours go through convertColor, so a missing colour gives a random
                // one rather than an error.
                int pfillColor = convertColor(SimplePointSymbolizerFillColor);
                int pborderColor = convertColor(SimplePointSymbolizer_borderColor);
                // The size is cast to int, which truncates, e.g. 6.8 becomes 6.
                symbol = SymbolUtils.createSymbol(geometryType, pborderColor, pfillColor, true, (float) SimplePointSymbolizer_borderWidth, (int) SimplePointSymbolizer_size);
                // Builder always leaves a non-null value here, either "circle" or the style
                // attribute; a switch on a null String throws NullPointerException.
                switch (sPointSymbolizerStyle) {
                    case "circle":
                        ((SimplePointSymbol) symbol).setShapeType("circle");
                        break;
                    case "square":
                        ((SimplePointSymbol) symbol).setShapeType("square");
                        break;
                    case "triangle":
                        ((SimplePointSymbol) symbol).setShapeType("triangle");
                        break;
                    case "IconFont":
                        ((SimplePointSymbol) symbol).setShapeType("IconFont");
                        ((SimplePointSymbol) symbol).setIconFontText(SimplePointSymbolizerIconFontText);
                        break;
                    default:
                        ((SimplePointSymbol) symbol).setShapeType("circle");
                        break;
                }
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                // The single line colour is passed as both the border and the fill colour.
                int lineColor = convertColor(SimpleLineSymbolizer_color);
                symbol = SymbolUtils.createSymbol(geometryType, lineColor, lineColor, true, (float) SimpleLineSymbolizer_width, 0.01F);
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                // Polygons take border colour and width from the SimpleLineSymbolizer fields, so a
                // polygon style needs both a line and a fill symbolizer in its Rule.
                int borderColor = convertColor(SimpleLineSymbolizer_color);
                int fillColor = convertColor(SimpleFillSymbolizer_color);
                // Null means filled; otherwise only "true", in any letter case, fills, e.g. "yes"
                // gives false.
                boolean fill = SimpleFillSymbolizer_isFill == null || Boolean.parseBoolean(SimpleFillSymbolizer_isFill);
                symbol = SymbolUtils.createSymbol(geometryType, borderColor, fillColor, fill, (float) SimpleLineSymbolizer_width, 0.01F);
                break;
        }

        return symbol;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    /**
     * 获取过滤器
     * @return
     */
    public String getFilterValue() {
        return this.filterValue;
    }

    /**
     * Turns a colour string into an Android colour int, returning a new random colour on every
     * call when the string is null or empty.
     */
    private int convertColor(String str) {
        int color;
        if (TextUtils.isEmpty(str)) {
            // Math.random() * 255 truncated gives each channel from 0 to 254. Two calls on the
            // same style return different colours.
            color = Color.rgb((int)(Math.random() * 255), (int)(Math.random() * 255), (int)(Math.random() * 255));
        } else {
            // Takes the text between the first "(" and the first ")" and splits it on commas. For
            // "rgb(255,128,0)" this gives ["255","128","0"]. With no "(" the index is -1 + 1 = 0,
            // so it starts at the beginning; with no ")" substring throws.
            String[] strArray = str.substring(str.indexOf("(") + 1, str.indexOf(")")).split(",");
            int[] colorArray = new int[strArray.length];
            for (int i = 0; i < strArray.length; i++) {
                // parseInt does not trim, so "255, 128, 0" throws NumberFormatException at " 128".
                colorArray[i] = Integer.parseInt(strArray[i]);
            }

            // Only the first three values are used, so a fourth value such as alpha is dropped;
            // fewer than three throws ArrayIndexOutOfBoundsException.
            color = Color.rgb(colorArray[0], colorArray[1], colorArray[2]);
        }

        return color;
    }

    /**
     * 设置样式名称
     */
    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getsPointSymbolizerStyle() {
        return sPointSymbolizerStyle;
    }

    public String getSimplePointSymbolizerFillColor() {
        return SimplePointSymbolizerFillColor;
    }

    public double getSimplePointSymbolizer_size() {
        return SimplePointSymbolizer_size;
    }

    public double getSimplePointSymbolizer_angle() {
        return SimplePointSymbolizer_angle;
    }

    public double getSimplePointSymbolizer_xOffset() {
        return SimplePointSymbolizer_xOffset;
    }

    public double getSimplePointSymbolizer_yOffset() {
        return SimplePointSymbolizer_yOffset;
    }

    public double getSimplePointSymbolizer_borderWidth() {
        return SimplePointSymbolizer_borderWidth;
    }

    public String getSimplePointSymbolizer_borderColor() {
        return SimplePointSymbolizer_borderColor;
    }

    public String getSimpleFillSymbolizer_color() {
        return SimpleFillSymbolizer_color;
    }

    public String getSimpleFillSymbolizer_simpleFilltype() {
        return SimpleFillSymbolizer_simpleFilltype;
    }

    public String getSimpleLineSymbolizer_color() {
        return SimpleLineSymbolizer_color;
    }

    public String getSimpleLineSymbolizer_lineCap() {
        return SimpleLineSymbolizer_lineCap;
    }

    public String getSimpleLineSymbolizer_lineJoin() {
        return SimpleLineSymbolizer_lineJoin;
    }

    public String getSimpleLineSymbolizer_lineStyle() {
        return SimpleLineSymbolizer_lineStyle;
    }

    public double getSimpleLineSymbolizer_width() {
        return SimpleLineSymbolizer_width;
    }

    public double getSimpleLineSymbolizer_xOffset() {
        return SimpleLineSymbolizer_xOffset;
    }

    public double getSimpleLineSymbolizer_yOffset() {
        return SimpleLineSymbolizer_yOffset;
    }

    public String getCartoLineSymbolizer_lineCap() {
        return CartoLineSymbolizer_lineCap;
    }

    public String getCartoLineSymbolizer_lineJoint() {
        return CartoLineSymbolizer_lineJoint;
    }

    public double getCartoLineSymbolizer_width() {
        return CartoLineSymbolizer_width;
    }

    public double getCartoLineSymbolizer_xOffset() {
        return CartoLineSymbolizer_xOffset;
    }

    public double getCartoLineSymbolizer_yOffset() {
        return CartoLineSymbolizer_yOffset;
    }

    public int getCartoLineSymbolizer_patternCount() {
        return CartoLineSymbolizer_patternCount;
    }

    public void setsPointSymbolizerStyle(String sPointSymbolizerStyle) {
        this.sPointSymbolizerStyle = sPointSymbolizerStyle;
    }

    public List<PatternC> getPatterns() {
        return patterns;
    }

    @Override
    public XmlLayerStyle clone() throws CloneNotSupportedException {

        // Object.clone copies the fields shallowly: strings and doubles are copied by value, but
        // patterns is the same list in both objects.
        return (XmlLayerStyle) super.clone();
    }

    /**
     * Builds an XmlLayerStyle from one Style element; the geometry type is not in the XML and
     * comes from the caller.
     */
    public static class Builder {

        /**
         * style节点
         */
        private Element e;

        private GeometryType geometryType;

        public Builder(Element e, GeometryType geometryType) {
            this.e = e;
            this.geometryType = geometryType;
        }

        /**
         * The element's name attribute becomes the style name, and each known child of its Rule
         * fills one group of fields.
         */
        public XmlLayerStyle builde() {
            XmlLayerStyle layerStyle = new XmlLayerStyle();
            layerStyle.setGeometryType(this.geometryType);
            // name
            layerStyle.setStyleName(this.e.getAttribute("name"));
            // 解析Rule
            Element rule = XmlUtils.getChildElement(this.e, "Rule");
            // Only the Rule element returned by XmlUtils.getChildElement is read.
            List<Element> elements = XmlUtils.getChildElements(rule);
            //默认圆形符号
            layerStyle.sPointSymbolizerStyle = "circle";
            // Later elements of the same kind overwrite earlier ones, except that
            // CartoLineSymbolizer patterns accumulate. Unknown element names are skipped.
            for (Element element : elements) {
                //判断节点名字
                switch (element.getNodeName()) {
                    case "Filter":
                        // The filter is the value of the first child node. An empty Filter element
                        // has no child, so getFirstChild returns null.
                        layerStyle.setFilterValue(element.getFirstChild().getNodeValue());
                        break;
                    case "SimplePointSymbolizer":
                        parseSimplePointSymbolizer(element, layerStyle);
                        // A missing style attribute gives "" from the DOM, which getSymbol draws
                        // as circle but Translator writes back as "".
                        layerStyle.sPointSymbolizerStyle = element.getAttribute("style");
                        break;
                    case "SimpleFillSymbolizer":
                        parseSimpleFillSymbolizer(element, layerStyle);
                        break;
                    case "SimpleLineSymbolizer":
                        parseSimpleLineSymbolizer(element, layerStyle);
                        break;
                    case "CartoLineSymbolizer":
                        parseCartoLineSymbolizer(element, layerStyle);
                        break;
                }
            }

            return layerStyle;
        }

        /**
         * 解析SimplePointSymbolizer
         *
         * @param e
         * @param layerStyle
         */
        private void parseSimplePointSymbolizer(Element e, XmlLayerStyle layerStyle) {
            layerStyle.SimplePointSymbolizerFillColor = e.getAttribute("fill-color");
            layerStyle.SimplePointSymbolizerIconFontText = e.getAttribute("iconfont-text");
            // Double.parseDouble throws on the "" returned for a missing attribute, so size,
            // angle, both offsets and border-width are required. The colours and icon text may be
            // absent.
            layerStyle.SimplePointSymbolizer_size = Double.parseDouble(e.getAttribute("size"));
            layerStyle.SimplePointSymbolizer_angle = Double.parseDouble(e.getAttribute("angle"));
            layerStyle.SimplePointSymbolizer_xOffset = Double.parseDouble(e.getAttribute("x-offset"));
            layerStyle.SimplePointSymbolizer_yOffset = Double.parseDouble(e.getAttribute("y-offset"));
            layerStyle.SimplePointSymbolizer_borderWidth = Double.parseDouble(e.getAttribute("border-width"));
            layerStyle.SimplePointSymbolizer_borderColor = e.getAttribute("border-color");
        }

        /**
         * 解析SimpleFillSymbolizer
         *
         * @param e
         * @param layerStyle
         */
        private void parseSimpleFillSymbolizer(Element e, XmlLayerStyle layerStyle) {
            layerStyle.SimpleFillSymbolizer_color = e.getAttribute("color");
            layerStyle.SimpleFillSymbolizer_simpleFilltype = e.getAttribute("simple-filltype");
            // An absent isFill is stored as "true", while a present value is kept verbatim, e.g.
            // "false" or "no".
            layerStyle.SimpleFillSymbolizer_isFill = e.hasAttribute("isFill") ? e.getAttribute("isFill") : "true";
        }

        /**
         * 解析SimpleLineSymbolizer
         *
         * @param e
         * @param layerStyle
         */
        private void parseSimpleLineSymbolizer(Element e, XmlLayerStyle layerStyle) {
            layerStyle.SimpleLineSymbolizer_color = e.getAttribute("color");
            layerStyle.SimpleLineSymbolizer_lineCap = e.getAttribute("line-cap");
            layerStyle.SimpleLineSymbolizer_lineJoin = e.getAttribute("line-join");
            layerStyle.SimpleLineSymbolizer_lineStyle = e.getAttribute("line-style");
            // As with points, width and both offsets must be present and numeric or parseDouble
            // throws NumberFormatException.
            layerStyle.SimpleLineSymbolizer_width = Double.parseDouble(e.getAttribute("width"));
            layerStyle.SimpleLineSymbolizer_xOffset = Double.parseDouble(e.getAttribute("x-offset"));
            layerStyle.SimpleLineSymbolizer_yOffset = Double.parseDouble(e.getAttribute("y-offset"));
        }

        /**
         * 解析CartoLineSymbolizer
         *
         * @param e
         * @param layerStyle
         */
        private void parseCartoLineSymbolizer(Element e, XmlLayerStyle layerStyle) {
            layerStyle.CartoLineSymbolizer_lineCap = e.getAttribute("line-cap");
            layerStyle.CartoLineSymbolizer_lineJoint = e.getAttribute("line-join");
            layerStyle.CartoLineSymbolizer_width = Double.parseDouble(e.getAttribute("width"));
            layerStyle.CartoLineSymbolizer_xOffset = Double.parseDouble(e.getAttribute("x-offset"));
            layerStyle.CartoLineSymbolizer_yOffset = Double.parseDouble(e.getAttribute("y-offset"));
            // pattern-count must be an integer attribute; it is stored as is and does not control
            // the loop below.
            layerStyle.CartoLineSymbolizer_patternCount = Integer.parseInt(e.getAttribute("pattern-count"));
            // Every child element becomes a pattern, whatever its tag name, with its index set to
            // its position among those children.
            List<Element> elements = XmlUtils.getChildElements(e);
            for (int i = 0; i < elements.size(); i++) {
                Element pattern = elements.get(i);
                PatternC p = new PatternC();
                p.setIndex(i);
                p.setInterval(Double.parseDouble(pattern.getAttribute("interval")));
                // parseBoolean yields true only for "true", ignoring case; a missing is-solidline
                // gives false.
                p.setSolidline(Boolean.parseBoolean(pattern.getAttribute("is-solidline")));
                // Appends rather than replaces, so a second CartoLineSymbolizer adds its patterns
                // after the first one's.
                layerStyle.patterns.add(p);
            }
        }
    }

    /**
     * 转换器
     */
    public static class Translator {

        /**
         * Set by translate and read by saveUniqueValueFeatureRenderer's switch, so translate must
         * run before saveRender.
         */
        private GeometryType geometryType;

        public void translate(Element layerElement, XmlLayer xmlLayer) {
            //保存制图符号
            geometryType = xmlLayer.getGeometryType();
            // The geometry type has to be recorded above before this call.
            saveRender(layerElement, xmlLayer);
        }

        public void saveRender(Element layerElement, XmlLayer layer) {
            saveUniqueValueFeatureRenderer(layerElement, layer);
        }

        /**
         * 针对geometry类型生成xml中的符号化配置节点
         */
        private void saveUniqueValueFeatureRenderer(Element layerElement, XmlLayer layer) {
            // For each geometry group, every style becomes Style > Rule > Filter plus symbolizers,
            // in list order, followed by the default style.
            List<XmlLayerStyle> xmlLayerStyles = layer.getStyles();

            switch (geometryType) {
                case GeometryTypePoint:
                case GeometryTypeMultiPoint: {
                    if (!xmlLayerStyles.isEmpty()) {

                        // 获取xml中样式list
                        int xmlStylesCount = xmlLayerStyles.size();

                        for (int i = 0; i < xmlStylesCount; i++) {
                            XmlLayerStyle xmlLayerStyle = xmlLayerStyles.get(i);

                            // appendChild returns the appended node, so the cast gives back the
                            // new Style element to nest the Rule under.
                            Element styleElement = (Element) layerElement.appendChild(creatElement(layerElement, "Style"));

                            XmlUtils.setAttribute(styleElement, "name", xmlLayerStyle.getStyleName());

                            Element styleRuleElement = (Element) styleElement.appendChild(creatElement(layerElement, "Rule"));
                            // 过滤器
                            styleRuleElement.appendChild(createFilterElement(layerElement, xmlLayerStyle.getFilterValue()));

                            styleRuleElement.appendChild(createSimplePointSymbolizerElement(layerElement, xmlLayerStyle));
                        }
                    }

                    // 处理默认样式
                    XmlLayerStyle xmlLayerStyle = layer.getDefaultStyle();
                    if(xmlLayerStyle != null){
                        // 添加默认样式
                        Element styleElement = (Element) layerElement.appendChild(creatElement(layerElement, "Style"));

                        Element styleRuleElement = (Element) styleElement.appendChild(creatElement(layerElement, "Rule"));

                        styleRuleElement.appendChild(createSimplePointSymbolizerElement(layerElement, xmlLayerStyle));
                    }

                    break;
                }
                case GeometryTypePolyline:
                case GeometryTypeMultiPolyline: {
                    if (!xmlLayerStyles.isEmpty()) {

                        // 获取xml中样式list
                        int xmlStylesCount = xmlLayerStyles.size();

                        for (int i = 0; i < xmlStylesCount; i++) {
                            XmlLayerStyle xmlLayerStyle = xmlLayerStyles.get(i);

                            Element styleElement = (Element) layerElement.appendChild(creatElement(layerElement, "Style"));

                            XmlUtils.setAttribute(styleElement, "name", xmlLayerStyle.getStyleName());

                            Element styleRuleElement = (Element) styleElement.appendChild(creatElement(layerElement, "Rule"));
                            // 过滤器
                            styleRuleElement.appendChild(createFilterElement(layerElement, xmlLayerStyle.getFilterValue()));

                            // Lines get only a SimpleLineSymbolizer element; CartoLineSymbolizer
                            // fields and patterns are not written.
                            styleRuleElement.appendChild(createSimpleLineSymbolizerElement(layerElement, xmlLayerStyle));
                        }
                    }

                    // 处理默认样式
                    XmlLayerStyle xmlLayerStyle = layer.getDefaultStyle();
                    if(xmlLayerStyle != null){
                        // 添加默认样式
                        Element styleElement = (Element) layerElement.appendChild(creatElement(layerElement, "Style"));

                        Element styleRuleElement = (Element) styleElement.appendChild(creatElement(layerElement, "Rule"));

                        styleRuleElement.appendChild(createSimpleLineSymbolizerElement(layerElement, xmlLayerStyle));
                    }
                    break;
                }
                case GeometryTypePolygon:
                case GeometryTypeMultiPolygon: {
                    if (!xmlLayerStyles.isEmpty()) {

                        // 获取xml中样式list
                        int xmlStylesCount = xmlLayerStyles.size();

                        for (int i = 0; i < xmlStylesCount; i++) {
                            XmlLayerStyle xmlLayerStyle = xmlLayerStyles.get(i);

                            Element styleElement = (Element) layerElement.appendChild(creatElement(layerElement, "Style"));

                            XmlUtils.setAttribute(styleElement, "name", xmlLayerStyle.getStyleName());

                            Element styleRuleElement = (Element) styleElement.appendChild(creatElement(layerElement, "Rule"));
                            // 过滤器
                            styleRuleElement.appendChild(createFilterElement(layerElement, xmlLayerStyle.getFilterValue()));

                            // Polygons write the fill symbolizer first and then the line
                            // symbolizer that holds the border colour and width.
                            styleRuleElement.appendChild(creatSimpleFillSymbolizerElement(layerElement, xmlLayerStyle));

                            styleRuleElement.appendChild(createSimpleLineSymbolizerElement(layerElement, xmlLayerStyle));
                        }
                    }
                    // 处理默认样式
                    XmlLayerStyle xmlLayerStyle = layer.getDefaultStyle();
                    if(xmlLayerStyle != null){
                        // 添加默认样式
                        Element styleElement = (Element) layerElement.appendChild(creatElement(layerElement, "Style"));

                        Element styleRuleElement = (Element) styleElement.appendChild(creatElement(layerElement, "Rule"));

                        styleRuleElement.appendChild(creatSimpleFillSymbolizerElement(layerElement, xmlLayerStyle));

                        styleRuleElement.appendChild(createSimpleLineSymbolizerElement(layerElement, xmlLayerStyle));
                    }

                    break;
                }
            }
        }

        private Element creatSimpleFillSymbolizerElement(Element element, XmlLayerStyle xmlLayerStyle) {

            Element e = creatElement(element, "SimpleFillSymbolizer");

            XmlUtils.setAttribute(e, "color", xmlLayerStyle.getSimpleFillSymbolizer_color());

            // The fill type is a fixed string, not the stored SimpleFillSymbolizer_simpleFilltype.
            XmlUtils.setAttribute(e, "simple-filltype", "simplefilltypesoild");

            // A null isFill means filled, so it is written as "true".
            XmlUtils.setAttribute(e, "isFill", xmlLayerStyle.SimpleFillSymbolizer_isFill == null ? "true" : xmlLayerStyle.SimpleFillSymbolizer_isFill);

            return e;
        }

        // 创建SimpleLineSymbolizer节点
        private Element createSimpleLineSymbolizerElement(Element element, XmlLayerStyle xmlLayerStyle) {

            Element e = creatElement(element, "SimpleLineSymbolizer");

            // Concatenating a double gives text such as "2.0", which Builder's parseDouble reads
            // back as 2.0.
            XmlUtils.setAttribute(e, "width", "" + xmlLayerStyle.SimpleLineSymbolizer_width);

            XmlUtils.setAttribute(e, "color", xmlLayerStyle.getSimpleLineSymbolizer_color());

            // Offsets, cap, join and line style are fixed constants, so only the width and colour
            // of the stored style are carried over.
            XmlUtils.setAttribute(e, "x-offset", "0");

            XmlUtils.setAttribute(e, "y-offset", "0");

            XmlUtils.setAttribute(e, "line-cap", "linecapflat");

            XmlUtils.setAttribute(e, "line-join", "linejoinmiter");

            XmlUtils.setAttribute(e, "line-style", "linestyle_solid");

            return e;
        }

        // 创建SimplePointSymbolizer节点
        private Element createSimplePointSymbolizerElement(Element element, XmlLayerStyle xmlLayerStyle) {

            Element e = creatElement(element, "SimplePointSymbolizer");

            String pointSymbolShapeType = xmlLayerStyle.getsPointSymbolizerStyle();

            // Written as stored, including "" when the source had no style attribute.
            XmlUtils.setAttribute(e, "style", pointSymbolShapeType);

            XmlUtils.setAttribute(e, "fill-color", xmlLayerStyle.getSimplePointSymbolizerFillColor());

            XmlUtils.setAttribute(e, "iconfont-text", xmlLayerStyle.SimplePointSymbolizerIconFontText);

            // Size and border width are written as double text, e.g. 8.0 becomes "8.0". Angle and
            // offsets are always "0".
            XmlUtils.setAttribute(e, "size", "" + xmlLayerStyle.getSimplePointSymbolizer_size());

            XmlUtils.setAttribute(e, "angle", "0");

            XmlUtils.setAttribute(e, "x-offset", "0");

            XmlUtils.setAttribute(e, "y-offset", "0");

            XmlUtils.setAttribute(e, "border-width", "" + xmlLayerStyle.getSimplePointSymbolizer_borderWidth());

            XmlUtils.setAttribute(e, "border-color", xmlLayerStyle.getSimplePointSymbolizer_borderColor());

            return e;
        }

        /**
         * Returns the item's symbol when it is a SimplePointSymbol, otherwise a new default point
         * symbol from SymbolUtils.
         */
        private SimplePointSymbol getSimplePointSymbol(FeatureRendererItem featureRendererItem) {
            ISymbol symbol = featureRendererItem.getSymbol();

            SimplePointSymbol simplePointSymbol = null;
            if (symbol instanceof SimplePointSymbol) {
                simplePointSymbol = (SimplePointSymbol) featureRendererItem.getSymbol();
            } else {
                simplePointSymbol = (SimplePointSymbol) SymbolUtils.createDefaultPointSymbol();
            }

            return simplePointSymbol;
        }

        /**
         * 创建数学表达式之类的节点
         */
        private Element createFilterElement(Element element, String value) {
            Element e = creatElement(element, "Filter");
            // The text node is made by the same owner document as the Filter element, as DOM
            // requires before appendChild.
            e.appendChild(e.getOwnerDocument().createTextNode(value));
            return e;
        }

        /**
         * Creates a detached element from the owner document of the given element, so the callers
         * can append it anywhere in that document; a node from another document would be rejected
         * by appendChild.
         */
        private Element creatElement(Element element, String tagName) {
            Document d = element.getOwnerDocument();
            return d.createElement(tagName);
        }
    }
}
