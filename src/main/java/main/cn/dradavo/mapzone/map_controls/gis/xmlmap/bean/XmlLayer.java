/*
 * Holds one map-document layer's settings (name, table, srid, visibility, scale range, editing
 * flags, alpha, unique-value field, styles, label style and data source) and converts them in
 * three directions. getRenderer turns the stored styles into a UniqueValueFeatureRender for
 * drawing. Translator writes the bean into a DOM Element, and Builder.build(Element, workspace)
 * reads one back. The static Builder.build(FeatureLayer, XmlLayer) copies a live layer's state
 * into the bean. Style filters link the directions: the static builder writes filters as
 * "([field]='value')", and getValueFromFilter pulls the value back out for the renderer.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.label.ILabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelLayout;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelMultiple;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelSingle;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRenderer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRendererItem;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.ErrorMessage;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlLayer implements Cloneable {

	private String name;
	private String tableName;
	private int srid;
	private boolean visible;
	/**
	 * When both scales are -1, the layer is marked as edit-visible; see isEditVisible and the
	 * static Builder.build.
	 */
	private int maxScale;
	private int minScale;
	private boolean selectable;
	private boolean editable;
	private GeometryType geometryType;

	/**
	 * 默认图层透明度 255
	 */
	public int alpha = 255;

	/**
	 * 唯一值字段
	 */
	public String getUniqueValueField() {
		return uniqueValueField;
	}

	public void setUniqueValueField(String uniqueValueField) {
		this.uniqueValueField = uniqueValueField;
	}

	/**
	 * Defaults to "" rather than null, so a bean made with new still gives a usable field name to
	 * getRenderer and to Translator.
	 */
	private String uniqueValueField = "";// UniqueValue渲染的字段名称

	private XmlLayerLabelStyle lableStyle;

	/**
	 * Style used when no unique value matches; the Builder fills it from a Style element with no
	 * filter, or from the only Style element.
	 */
	private XmlLayerStyle defaultStyle;// 默认符号

	/**
	 * 每个样式的对象
	 */
	private List<XmlLayerStyle> styles = new ArrayList<>();

	/**
	 * 渲染器
	 * 
	 * @return
	 */
	public FeatureRenderer getRenderer() {
		// The default style is applied first, then the list is walked in order, so a later style
		// with a null filter replaces it as the default item. Each filtered style becomes one
		// unique-value item keyed by the value parsed from its filter.
		UniqueValueFeatureRender renderer = new UniqueValueFeatureRender(uniqueValueField, geometryType);

		if (defaultStyle != null) {
			renderer.setDefaultRendererItem(defaultStyle.getStyleName(), defaultStyle.getSymbol());
		}

		for (XmlLayerStyle item : styles) {
			if (item.getFilterValue() == null) {
				renderer.setDefaultRendererItem(item.getStyleName(), item.getSymbol());
			} else {
				renderer.addRendererItem(item.getStyleName(), getValueFromFilter(item.getFilterValue()),
						item.getSymbol());
			}
		}

		return renderer;
	}

	public List<XmlLayerStyle> getStyles() {
		return styles;
	}

	/**
	 * 从过滤条件中获取唯一值
	 * 
	 * @param filterValue
	 * @return
	 */
	private String getValueFromFilter(String filterValue) {
		// Example: "([TYPE]='A')" splits at the first '=' into "([TYPE]" and "'A')"; the second
		// part has length 4, and substring(1, 2) gives "A". For "([TYPE]='')" the result is "",
		// and parts of length 2 or less also give "". The filter must contain an '=', since index
		// 1 is read unchecked.
		String value;
		if (filterValue.equals("")) {
			value = "";
		} else {

			String[] arrFilterValue = filterValue.split("=", 2);
			if (!arrFilterValue[1].equals("") && arrFilterValue[1].length() > 2)
				value = arrFilterValue[1].substring(1, arrFilterValue[1].length() - 2);
			else
				value = "";
		}

		return value;
	}

	public XmlLayerStyle getDefaultStyle() {
		return defaultStyle;
	}

	public void setDefaultStyle(XmlLayerStyle defaultStyle) {
		this.defaultStyle = defaultStyle;
	}

	public GeometryType getGeometryType() {
		return geometryType;
	}

	public void setGeometryType(GeometryType geometryType) {
		this.geometryType = geometryType;
		// The styles are told the new type because the static Builder's setXmlLayerStyle and the
		// style builders choose how to read a symbol from each style's own geometry type.
		if (defaultStyle != null) {
			defaultStyle.setGeometryType(geometryType);
		}
		for (XmlLayerStyle item : styles) {
			item.setGeometryType(geometryType);
		}
	}

	public void setLableStyle(XmlLayerLabelStyle lableStyle) {
		this.lableStyle = lableStyle;
	}

	public void setDataSource(XmlLayerDataSource dataSource) {
		this.dataSource = dataSource;
	}

	private XmlLayerDataSource dataSource;

	/**
	 * 获得图层名
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获得地理数据库表名
	 * 
	 * @return
	 */
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 获得Srid
	 * 
	 * @return
	 */
	public int getSrid() {
		return srid;
	}

	/**
	 * 是否可见
	 * 
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * 最小比例尺为 -1 时返回 true
	 * 
	 * @return
	 */
	public boolean isEditVisible() {
		// -1 is the marker the static Builder writes when the FeatureLayer reports isEditVisible;
		// any other minimum, including the default 0, gives false.
		if (minScale == -1) {
			return true;
		}
		return false;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSrid(int srid) {
		this.srid = srid;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * 设置最小比例尺
	 */
	public void setMinScale(int minScale) {
		this.minScale = minScale;
	}

	/**
	 * 设置最大比例尺
	 */
	public void setMaxScale(int maxScale) {
		this.maxScale = maxScale;
	}

	/**
	 * 是否可选择
	 * 
	 * @return
	 */
	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * 获得透明度
	 * 
	 * @return
	 */
	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	/**
	 * 是否可编辑
	 * 
	 * @return
	 */
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * 获取图层最大显示比例尺
	 * 
	 * @return
	 */
	public int getMaxScale() {
		return maxScale;
	}

	/**
	 * 获取图层最小显示比例尺
	 * 
	 * @return
	 */
	public int getMinScale() {
		return minScale;
	}

	/**
	 * 注记样式
	 * 
	 * @return
	 */
	public XmlLayerLabelStyle getLableStyle() {
		return lableStyle;
	}

	public XmlLayerDataSource getDataSource() {
		return dataSource;
	}

	@Override
	public XmlLayer clone() throws CloneNotSupportedException {
		// super.clone copies fields by value only, so the nested beans and the styles list would
		// be shared with the original. Each one is replaced below with the result of its own
		// clone(), so editing the clone's styles, label or data source leaves the original
		// unchanged.
		XmlLayer cloneXmlLayer = (XmlLayer) super.clone();

		// 默认的渲染器
		cloneXmlLayer.defaultStyle = defaultStyle == null ? null : defaultStyle.clone();

		// 所有渲染器
		if (styles != null) {
			cloneXmlLayer.styles = new ArrayList<>();
			for (int i = 0; i < styles.size(); i++) {
				XmlLayerStyle xmlLayerStyle = styles.get(i);
				cloneXmlLayer.styles.add(xmlLayerStyle.clone());
			}
		}

		cloneXmlLayer.lableStyle = lableStyle == null ? null : lableStyle.clone();

		cloneXmlLayer.dataSource = dataSource != null ? dataSource.clone() : null;

		return cloneXmlLayer;
	}

	/**
	 * 工具：Layer -> XML 类
	 *
	 */
	public static class Translator {
		private XmlLayer xmlLayer;

		public Translator(XmlLayer xmlLayer) {
			this.xmlLayer = xmlLayer;
		}

		/**
		 * Order of output: layer attributes, then the Style children written by
		 * XmlLayerStyle.Translator from this layer, then the label style, and last a new
		 * DataSource child.
		 */
		public Element translate(Element xmlLayerElement) {
			setAttributes(xmlLayerElement);

			// Style
			new XmlLayerStyle.Translator().translate(xmlLayerElement, this.xmlLayer);
			// LableStyle
			new XmlLayerLabelStyle.Translator(this.xmlLayer.lableStyle).translate(xmlLayerElement);
			// DataSource
			Element dataSourceElement = creatElement(xmlLayerElement, "DataSource");
			// The DataSource element is created from the layer element's owner document, as DOM
			// requires for a node that will be appended to it.
			xmlLayerElement
					.appendChild(new XmlLayerDataSource.Translator(this.xmlLayer.dataSource).translate(dataSourceElement));
			return xmlLayerElement;
		}

		private void setAttributes(Element layerElement) {
			// Null name and unique-value field are written as "", and ints and booleans are
			// written through string concatenation, such as "true" or "-1".
			XmlUtils.setAttribute(layerElement, "name", xmlLayer.name == null ? "" : xmlLayer.name);
			XmlUtils.setAttribute(layerElement, "srid", "" + xmlLayer.getSrid());
			XmlUtils.setAttribute(layerElement, "visible", "" + xmlLayer.isVisible());
			XmlUtils.setAttribute(layerElement, "min-scale", "" + xmlLayer.getMinScale());
			XmlUtils.setAttribute(layerElement, "max-scale", "" + xmlLayer.getMaxScale());

			XmlUtils.setAttribute(layerElement, "uniquevalue-field",
					xmlLayer.uniqueValueField == null ? "" : xmlLayer.uniqueValueField);
			XmlUtils.setAttribute(layerElement, "editable", "" + xmlLayer.isEditable());
			XmlUtils.setAttribute(layerElement, "selectable", "" + xmlLayer.isSelectable());
			XmlUtils.setAttribute(layerElement, "alpha", "" + xmlLayer.getAlpha());
		}

		private Element creatElement(Element element, String tagName) {
			Document document = element.getOwnerDocument();
			return document.createElement(tagName);
		}
	}

	/**
	 * XML -> Layer 类
	 *
	 */
	public static class Builder {
		public ErrorMessage getErrorMessage() {
			return errorMessage;
		}

		/**
		 * Element and workspace are stored per build call and read by the private helpers. One
		 * Builder instance should therefore handle one build at a time.
		 */
		private Element e;

		/**
		 * Stays EMPTY on success; set to code -22 or -21 with a message whenever build returns
		 * null.
		 */
		private ErrorMessage errorMessage = ErrorMessage.EMPTY;

		private IFeatureWorkspace workspace;

		/**
		 * 地图文档生成用：FeatureLayer -> XmlLayer
		 * 
		 * @param layer
		 * @param xl
		 */
		public static void build(FeatureLayer layer, XmlLayer xl) {
			// The geometry type is set before buildXmlLayerStyle because that method reads it from
			// xl to decide how to cast each symbol.
			xl.setName(layer.getName());
			xl.setTableName(layer.getFeatureClass().getName());
			xl.setSrid(layer.getCoordinateSystem().getSrid());
			xl.setVisible(layer.getLayerVisible());

			// Edit-visible layers store -1 for both scales instead of their numeric range; other
			// ranges are truncated to int.
			if (layer.isEditVisible()) {
				xl.setMinScale(-1);
				xl.setMaxScale(-1);
			} else {
				xl.setMinScale((int) layer.getMinVisibleScale());
				xl.setMaxScale((int) layer.getMaxVisibleScale());
			}

			xl.setUniqueValueField(layer.getUniqueValueField());
			xl.setEditable(layer.isEditable());
			xl.setSelectable(layer.isSelectable());
			xl.setAlpha(layer.getFeatureAlpha());

			ILabel iLabel = layer.getiLabel();
			if (iLabel != null) {

				// LayerLabelStyle:
				XmlLayerLabelStyle lableStyle = xl.getLableStyle();
				// An existing label style is reused and updated, so its other settings survive
				// this copy.
				if (lableStyle == null) {
					lableStyle = new XmlLayerLabelStyle();
				}
				lableStyle.label = buildXmlLabel(iLabel);
				lableStyle.CommonInfo_isShow = layer.getLabelVisible();

				// 比例尺
				double minLabelVisibleScale = layer.getMinLabelVisibleScale();
				double maxLabelVisibleScale = layer.getMaxLabelVisibleScale();

				//如果最大，最小比例尺都为0，默认设置为-1
				if (minLabelVisibleScale == 0.0 && maxLabelVisibleScale == 0.0) {
					// A 0/0 label range is stored as -1/-1; any other range is truncated to int,
					// so 2500.7 becomes 2500.
					lableStyle.CommonInfo_minScale = -1.0;
					lableStyle.CommonInfo_maxScale = -1.0;
				} else {
					lableStyle.CommonInfo_minScale = (int) minLabelVisibleScale;
					lableStyle.CommonInfo_maxScale = (int) maxLabelVisibleScale;
				}

				// TextSymbolizer
				LabelSingle labelS = (LabelSingle) getLabelSingle(iLabel);
				// The font size and colour are taken from the first single label reached through
				// label A.
				SimpleTextSymbol textSymbol = labelS.getTextSymbol();
				lableStyle.TextSymbolizer_fontSize = (int) textSymbol.getTextSizeToMM();
				int color = textSymbol.getColor();
				// Alpha is dropped: 0xFF3366CC gives r=51, g=102, b=204 and the string
				// "(51,102,204)". This has no "rgb" prefix, unlike intColor2String.
				int r = (0x00ff0000 & color) >> 16;
				int g = (0x0000ff00 & color) >> 8;
				int b = (0x000000ff & color);

				lableStyle.setTextSymbolizer_color("(" + r + "," + g + "," + b + ")");

				xl.setLableStyle(lableStyle);
			}

			xl.setGeometryType(layer.getGeometryType());

			buildXmlLayerStyle(layer.getFeatureRenderer(), xl);

		}

		/**
		 * Follows label A of nested multiple labels until a LabelSingle is reached. Any label that
		 * is neither type fails at the cast.
		 */
		private static ILabel getLabelSingle(ILabel iLabel) {
			if (!(iLabel instanceof LabelSingle)) {
				LabelMultiple labelM = (LabelMultiple) iLabel;
				ILabel label_a = labelM.getLabA();
				iLabel = getLabelSingle(label_a);
			}

			return iLabel;
		}

		/**
		 * Mirrors the label tree recursively. Single labels keep their expression, and multiple
		 * labels record a layout name plus both branches. A vertical layout maps to "DivideLabel"
		 * and every other layout to "UnionLabel".
		 */
		private static XmlLabel buildXmlLabel(ILabel label) {
			XmlLabel xmlLabel = new XmlLabel();
			if (label instanceof LabelSingle) {
				xmlLabel.setExpression(((LabelSingle) label).getExpression());
			} else if (label instanceof LabelMultiple) {
				LabelMultiple labelM = (LabelMultiple) label;
				if (labelM.getLabelLayout() == LabelLayout.LabelLayoutVertical) {
					xmlLabel.setLabelLayout("DivideLabel");
				} else {
					xmlLabel.setLabelLayout("UnionLabel");
				}
				ILabel label_a = labelM.getLabA();
				ILabel label_b = labelM.getLabB();
				xmlLabel.setLabelA(buildXmlLabel(label_a));
				xmlLabel.setLabelB(buildXmlLabel(label_b));

			}
			return xmlLabel;
		}

		/**
		 * 类型：样式
		 * 
		 * @param renderer
		 * @param xl
		 */
		public static void buildXmlLayerStyle(FeatureRenderer renderer, XmlLayer xl) {
			// Only unique-value renderers are converted; for any other renderer the bean's styles
			// and default style are left as they were.
			if (renderer instanceof UniqueValueFeatureRender) {
				UniqueValueFeatureRender rl = (UniqueValueFeatureRender) renderer;
				XmlLayerStyle defaultStyle = new XmlLayerStyle();
				GeometryType geometryType = xl.getGeometryType();

				defaultStyle.setStyleName(rl.getDefaultRendererItem().getLabelName());// 样式配置别名
				defaultStyle.setFilterValue(getFilterValueFromValue(xl.getUniqueValueField(),
						rl.getDefaultRendererItem().getExpression()));
				defaultStyle.setGeometryType(geometryType);
				setXmlLayerStyle(defaultStyle, rl.getDefaultRendererItem().getSymbol());
				xl.setDefaultStyle(defaultStyle);// 将默认渲染符号保存到xmlbean里

				// 保存的类型
				List<XmlLayerStyle> list = xl.getStyles();
				// The live list from getStyles is cleared first so repeated calls replace the
				// styles instead of appending duplicates.
				list.clear();
				// A simple renderer keeps only the default style; its items are not copied.
				if (!rl.isSimpleRenderer()) {

					List<FeatureRendererItem> rendererList = rl.getFeatureRendererItems();

					for (int i = 0; i < rendererList.size(); i++) {

						FeatureRendererItem featureRender = rendererList.get(i);

						XmlLayerStyle xmlLayerStyle = new XmlLayerStyle();
						xmlLayerStyle.setStyleName(featureRender.getLabelName());// 样式配置别名
						xmlLayerStyle.setFilterValue(
								getFilterValueFromValue(xl.getUniqueValueField(), featureRender.getExpression()));
						xmlLayerStyle.setGeometryType(geometryType);
						setXmlLayerStyle(xmlLayerStyle, featureRender.getSymbol());
						list.add(xmlLayerStyle);
					}
				}
			}
		}

		/**
		 * Example: field "TYPE" and value "A" give "([TYPE]='A')", which getValueFromFilter turns
		 * back into "A". A null field or value appears as "null" in the string.
		 */
		private static String getFilterValueFromValue(String uniqueValueField, String value) {
			String strFilterValue = "";
			strFilterValue = strFilterValue + "([";
			strFilterValue = strFilterValue + uniqueValueField;
			strFilterValue = strFilterValue + "]='";
			strFilterValue = strFilterValue + value;
			strFilterValue = strFilterValue + "')";

			return strFilterValue;
		}

		private static void setXmlLayerStyle(XmlLayerStyle xmlLayerStyle, ISymbol symbol) {

			GeometryType geometryType = xmlLayerStyle.getGeometryType();

			// The symbol is cast to match the style's geometry type, so the type must be set
			// before this call. Types other than point, line and polygon leave the style
			// unchanged.
			switch (geometryType) {
			case GeometryTypePoint: // ⊙ 点
			case GeometryTypeMultiPoint: {
				SimplePointSymbol pointSymbol = (SimplePointSymbol) symbol;
				xmlLayerStyle.setsPointSymbolizerStyle(pointSymbol.getPointSymbolShapeType());// 点注符号的类型
				xmlLayerStyle.SimplePointSymbolizerFillColor = intColor2String(pointSymbol.getFillColor());// 填充颜色
				xmlLayerStyle.SimplePointSymbolizer_size = pointSymbol.getSizeInMM();// 大小
				// Angle and offsets are always written as 0; they are not read from the symbol.
				xmlLayerStyle.SimplePointSymbolizer_angle = 0.0;// 角度
				xmlLayerStyle.SimplePointSymbolizer_xOffset = 0.0;// x偏移
				xmlLayerStyle.SimplePointSymbolizer_yOffset = 0.0;// y偏移
				xmlLayerStyle.SimplePointSymbolizer_borderWidth = pointSymbol.getBorderWidthInMM();// 边框宽度
				xmlLayerStyle.SimplePointSymbolizer_borderColor = intColor2String(pointSymbol.getBorderColor());// 边框颜色
				xmlLayerStyle.SimplePointSymbolizerIconFontText = pointSymbol.getIconFontText();// 字体图标

				break;
			}
			case GeometryTypePolyline: // 折线
			case GeometryTypeMultiPolyline: {
				SimplePolylineSymbol polylineSymbol = (SimplePolylineSymbol) symbol;
				xmlLayerStyle.SimpleLineSymbolizer_color = intColor2String(polylineSymbol.getLineColor());// 线条颜色
				xmlLayerStyle.SimpleLineSymbolizer_lineCap = "linecapflat";// 线端点
				xmlLayerStyle.SimpleLineSymbolizer_lineJoin = "linejoinmiter";// 线连接
				xmlLayerStyle.SimpleLineSymbolizer_lineStyle = "linestyle_solid";// 类型
				xmlLayerStyle.SimpleLineSymbolizer_width = polylineSymbol.getBorderWidth();// 宽度
				xmlLayerStyle.SimpleLineSymbolizer_xOffset = 0.0;// x偏移
				xmlLayerStyle.SimpleLineSymbolizer_yOffset = 0.0;// y偏移

				break;
			}
			case GeometryTypePolygon: // 多边形
			case GeometryTypeMultiPolygon: {
				SimplePolygonSymbol polygonSymbol = (SimplePolygonSymbol) symbol;
				// 填充
				xmlLayerStyle.SimpleFillSymbolizer_color = intColor2String(polygonSymbol.getFillColor());// 填充颜色
				// Only a solid fill is written; the polygon outline reuses the line fields with
				// fixed cap, join and style.
				xmlLayerStyle.SimpleFillSymbolizer_simpleFilltype = "simplefilltypesoild";// 填充类型 只有实心
				xmlLayerStyle.SimpleFillSymbolizer_isFill = "" + polygonSymbol.isFill();// 填充

				// 边框 为轮廓线
				xmlLayerStyle.SimpleLineSymbolizer_color = intColor2String(polygonSymbol.getBorderColor());// 边框颜色
				xmlLayerStyle.SimpleLineSymbolizer_lineCap = "linecapflat";// 线端点
				xmlLayerStyle.SimpleLineSymbolizer_lineJoin = "linejoinmiter";// 线连接
				xmlLayerStyle.SimpleLineSymbolizer_lineStyle = "linestyle_solid";// 类型
				xmlLayerStyle.SimpleLineSymbolizer_width = polygonSymbol.getBorderWidth();// 边框宽度
				xmlLayerStyle.SimpleLineSymbolizer_xOffset = 0.0;// x偏移
				xmlLayerStyle.SimpleLineSymbolizer_yOffset = 0.0;// y偏移

				break;
			}
			default:
				break;
			}
		}

		/**
		 * Example: 0xFF3366CC gives "rgb(51,102,204)"; the top byte, alpha, is ignored.
		 */
		public static String intColor2String(int color) {
			int r = (0x00ff0000 & color) >> 16;
			int g = (0x0000ff00 & color) >> 8;
			int b = (0x000000ff & color);

			return "rgb(" + r + "," + g + "," + b + ")";
		}

		/**
		 * 默认配置
		 */
		public static XmlLayer createDefaultXmlLayer(FeatureLayer layer, int srid, String zdbPath) {

			// Scales are not set, so they stay 0, and no styles or label style are created here.
			XmlLayer xl = new XmlLayer();
			String tableName = layer.getFeatureClass().getName();
			xl.setTableName(tableName);
			xl.setName(layer.getName());
			xl.setSrid(srid);
			xl.setVisible(true);

			xl.setUniqueValueField("");// UniqueValue渲染的唯一值字段
			xl.setEditable(true);
			xl.setSelectable(true);
			xl.setAlpha(255);

			xl.setGeometryType(layer.getGeometryType());

			// Only the file name of the path is kept; "/data/maps/b.zdb" gives "b.zdb", stored
			// with type "zdb" and the layer's table name.
			File f = new File(zdbPath);
			xl.setDataSource(new XmlLayerDataSource(f.getName(), "zdb", tableName));
			return xl;
		}

		/**
		 * 构造器：生成 Layer
		 * 
		 * @param e
		 * @return
		 */
		public XmlLayer build(Element e) {
			return build(e, null);
		}
		
		/**
		 * 构造器：生成 Layer
		 * <p>
		 * 配置报错 “Layer -> DataSource -> table”与ZDB.table对不上时
		 * 
		 * @param e
		 * @return
		 */
		public XmlLayer build(Element e, IFeatureWorkspace workspace) {
			this.e = e;
			this.workspace = workspace;
			// Attributes are read before the DataSource and styles, so the error messages can use
			// the layer name. The first failure returns null and leaves the reason in
			// errorMessage.
			XmlLayer xmlLayer = new XmlLayer();

			// 生成 Layer 属性
			if (!setAttributes(xmlLayer)) {
				return null;
			}

			// 生成 Layer 渲染器
			if (!setFeatureRender(xmlLayer)) {
				return null;
			}
			return xmlLayer;
		}

		/**
		 * 赋值 Layer 属性
		 * 
		 * @param xmlLayer
		 * @return
		 */
		private boolean setAttributes(XmlLayer xmlLayer) {
			// Missing attributes fall back to defaults: srid 0, scales 0, alpha 255, and true for
			// visible, selectable and editable.
			xmlLayer.uniqueValueField = getAttribute("uniquevalue-field");
			xmlLayer.name = getAttribute("name");
			xmlLayer.srid = getIntAtt("srid", 0);
			xmlLayer.visible = getBooleanAtt("visible", true);

			xmlLayer.maxScale = getIntAtt("max-scale", 0);
			xmlLayer.minScale = getIntAtt("min-scale", 0);

			xmlLayer.selectable = getBooleanAtt("selectable", true);
			xmlLayer.editable = getBooleanAtt("editable", true);
			xmlLayer.alpha = getIntAtt("alpha", 255);
			// A layer whose srid fails XmlUtils.verifySrid, including a missing srid that
			// defaulted to 0 if it fails the check, is rejected with code -22.
			if (!XmlUtils.verifySrid(xmlLayer.srid)) {
				String errorMsg = "地图文档配置错误：Layer = \"" + xmlLayer.name + "\"  标签中 srid 配置的不正确";
				errorMessage = new ErrorMessage(-22, errorMsg);
				return false;
			}

			return true;
		}

		private String getAttribute(String name) {
			return getAttribute(name, "");
		}

		private String getAttribute(String name, String defaultValue) {
			String value = defaultValue;
			// An attribute that is present but empty returns "", not the default; the typed
			// getters below turn "" back into their default.
			if (e.hasAttribute(name)) {
				value = e.getAttribute(name);
			}
			return value;
		}

		private int getIntAtt(String name, int defaultValue) {
			int iValue = defaultValue;
			String att = getAttribute(name);
			// Text that is not a base-10 integer, such as "abc" or "1.5", is logged and the
			// default is kept.
			if (!TextUtils.isEmpty(att)) {
				try {
					iValue = Integer.parseInt(att, 10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return iValue;
		}

		private boolean getBooleanAtt(String name, boolean defaultValue) {
			boolean bValue = defaultValue;
			String att = getAttribute(name);
			// Boolean.parseBoolean gives true only for "true" in any letter case, so visible="yes"
			// yields false rather than the default.
			if (!TextUtils.isEmpty(att)) {
				try {
					bValue = Boolean.parseBoolean(att);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bValue;
		}

		/**
		 * 赋值 Layer 渲染器
		 * 
		 * @param xmlLayer
		 * @return
		 */
		private boolean setFeatureRender(XmlLayer xmlLayer) {

			// DataSource
			Element dataSourceE = XmlUtils.getChildElement(e, "DataSource");
			// A DataSource child is required, and the layer's table name is always taken from it.
			if (dataSourceE == null) {
				String errorInfo = "地图文档配置错误：Layer = \"" + xmlLayer.name + "\"  没有配置 DataSource ";
				errorMessage = new ErrorMessage(-22, errorInfo);
				return false;
			}

			xmlLayer.dataSource = new XmlLayerDataSource.Builder(dataSourceE).builde();
			xmlLayer.tableName = xmlLayer.dataSource.getTable();

			// With a workspace, the table must exist there (code -21 otherwise), and the geometry
			// type comes from its feature class. Without one, the geometry type stays null when
			// the styles are built below.
			if(workspace != null) {
				IFeatureClass featureClass = workspace.getFeatureClass(xmlLayer.getTableName());
				if(featureClass == null) {
					String errorInfo = "地图文档配置错误：Layer name=\"" + xmlLayer.getName() + "\" -> DataSource 标签中 table 配置的table与数据库中的tableId 不一致";
					errorMessage = new ErrorMessage(-21, errorInfo);
					return false;
				} else {
					xmlLayer.geometryType = featureClass.getGeometryType();
				}
			}

			// LableStyle 标签
			Element lableStyleElement = XmlUtils.getChildElement(e, "LableStyle");
			if (lableStyleElement != null) {
				xmlLayer.lableStyle = new XmlLayerLabelStyle.Builder(lableStyleElement).build();
			}

			// Style
			List<Element> styleElements = XmlUtils.getChildElements(e, "Style");
			// A Style with no filter becomes the default, and a later unfiltered one replaces an
			// earlier one; filtered styles are kept in document order.
			for (Element element : styleElements) {
				XmlLayerStyle style = new XmlLayerStyle.Builder(element, xmlLayer.geometryType).builde();
				if (style.getFilterValue() == null) {// 默认符号
					xmlLayer.defaultStyle = style;
				} else {
					xmlLayer.styles.add(style);
				}
			}

			// When there is exactly one Style element, it is rebuilt as the default even if it has
			// a filter. In that case it also stays in the styles list, so it serves as both the
			// default and a unique-value item.
			if (styleElements.size() == 1) {
				xmlLayer.defaultStyle = new XmlLayerStyle.Builder(styleElements.get(0), xmlLayer.geometryType).builde();
			}

			return true;
		}
	}

}
