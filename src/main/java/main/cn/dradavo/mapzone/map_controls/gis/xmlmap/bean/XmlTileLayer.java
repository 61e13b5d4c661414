/*
 * Holds one tile layer's type, name, key and datasource strings and maps them to and from DOM
 * element attributes. Builder reads a layer from the given element itself when it has no child
 * elements, and otherwise from each child element. It keeps only layers whose name is non-empty.
 * Translator writes the fields back onto an element the caller supplies. Cloning copies the four
 * String references, which is enough because Strings are immutable.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.XmlUtils;

import org.w3c.dom.Element;

public class XmlTileLayer implements Cloneable{
	String type;
	String name;
	String key;
	String datasource;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	@Override
	public XmlTileLayer clone() throws CloneNotSupportedException {
		return (XmlTileLayer) super.clone();
	}

	public static class Translator {
		private XmlTileLayer tileLayer;

		public Translator(XmlTileLayer tileLayer) {
			this.tileLayer = tileLayer;
		}

		/**
		 * Writes onto the element passed in and returns that same element. Null fields are skipped
		 * by XmlUtils.setAttribute, so an attribute of that name already on the element keeps its
		 * value.
		 */
		public Element translate(Element tileLayerElement) {
			XmlUtils.setAttribute(tileLayerElement, "type", tileLayer.type);
			XmlUtils.setAttribute(tileLayerElement, "name", tileLayer.name);
			XmlUtils.setAttribute(tileLayerElement, "key", tileLayer.key);
			XmlUtils.setAttribute(tileLayerElement, "datasource", tileLayer.datasource);
			return tileLayerElement;
		}

	}

	public static class Builder {
		private Element e;

		public Builder(Element e) {
			this.e = e;
		}

		public List<XmlTileLayer> build() {
			List<XmlTileLayer> list = new ArrayList<>();
			List<Element> childElements = XmlUtils.getChildElements(e);
			if (childElements.size() <= 0) {
				// 最早的TileLayer，是没有子节点的，属性直接在当前节点里
				XmlTileLayer xmlTileLayer = new XmlTileLayer();
				setAttributes(xmlTileLayer);
				// A missing or empty name attribute drops the layer, so the returned list can be
				// empty.
				if (!TextUtils.isEmpty(xmlTileLayer.name)) {
					list.add(xmlTileLayer);
				}
			} else {
				for (Element element : childElements) {
					// setAttributes reads from the field e, so e is pointed at each child before
					// its attributes are read.
					e = element;
					XmlTileLayer xmlTileLayer = new XmlTileLayer();
					setAttributes(xmlTileLayer);
					if (!TextUtils.isEmpty(xmlTileLayer.name)) {
						list.add(xmlTileLayer);
					}
				}
			}
			return list;
		}

		private void setAttributes(XmlTileLayer xmlTileLayer) {
			xmlTileLayer.type = getAttribute("type");
			xmlTileLayer.name = getAttribute("name");
			xmlTileLayer.key = getAttribute("key");
			xmlTileLayer.datasource = getAttribute("datasource");
		}

		private String getAttribute(String name) {
			String value = "";
			if (e.hasAttribute(name)) {
				value = e.getAttribute(name);
			}
			return value;
		}
	}
}
