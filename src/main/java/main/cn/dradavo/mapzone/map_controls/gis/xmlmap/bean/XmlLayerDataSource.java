/*
 * Holds a layer data source as three strings, file, type and table, and moves them to and from
 * XML. Builder fills a new instance from the child elements of a given element, picking the field
 * by each child's name attribute. Translator appends one Parameter child per field to a given
 * element. Because Translator names each Parameter after its field, Builder can read the result
 * back.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlLayerDataSource implements Cloneable{
	/**
	 * Package-visible, so the nested Builder and Translator read and write these directly as well
	 * as through the accessors; each stays null when Builder finds no matching child.
	 */
	String file;
	String table;
	String type;
	
	/**
	 * Arguments come in file, type, table order, which differs from the field declaration order.
	 */
	public XmlLayerDataSource(String file,String type,String table) {
		this.file = file;
		this.table = table;
		this.type = type;
	}
	
	public XmlLayerDataSource() {
		
	}
	
	public String getFile() {
		return file;
	}
	
	public String getType() {
		return type;
	}
	public String getTable() {
		return table;
	}
	
	public void setFile(String file) {
		this.file = file;
	}
	
	public void setTable(String table) {
		this.table = table;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	@Override
	protected XmlLayerDataSource clone() throws CloneNotSupportedException {
		return (XmlLayerDataSource) super.clone();
}
	public static class Builder {
		private Element e;
		
		public Builder(Element e) {
			this.e = e;
		}

		/**
		 * Children whose name attribute matches none of the three keys are skipped; if a key
		 * appears twice the later child wins, since each match overwrites the field.
		 */
		public XmlLayerDataSource builde() {
			XmlLayerDataSource xmlLayerDataSource = new XmlLayerDataSource();
			List<Element> elements = XmlUtils.getChildElements(e);
			for(Element element:elements) {
				// The value is read from the child's first node, normally its text. A child with
				// no child nodes gives null.
				String elementValue = element.getFirstChild() == null ? null : element.getFirstChild().getNodeValue();
				switch (element.getAttribute("name")) {
				case "file":
					xmlLayerDataSource.file = elementValue;
					break;
				case "type":
					xmlLayerDataSource.type = elementValue;
					break;
				case "table":
					xmlLayerDataSource.table = elementValue;
					break;
				}
			}
			return xmlLayerDataSource;
		}
		
	}
	
	public static class Translator {
		private XmlLayerDataSource dataSource;
		
		public Translator(XmlLayerDataSource dataSource) {
			this.dataSource = dataSource;
		}
		
		/**
		 * Only appends: calling twice on the same element leaves six Parameter children. Returns
		 * the element it was given, now ending with file, type and table in that order.
		 */
		public Element translate(Element dataSourceElement) {
			Document d = dataSourceElement.getOwnerDocument();
			
			Element e1 = (Element) dataSourceElement.appendChild(d.createElement("Parameter"));
			e1.setAttribute("name", "file");
			e1.setTextContent(dataSource.file);
			
			Element e2 = (Element) dataSourceElement.appendChild(d.createElement("Parameter"));
			e2.setAttribute("name", "type");
			e2.setTextContent(dataSource.type);
			
			Element e3 = (Element) dataSourceElement.appendChild(d.createElement("Parameter"));
			e3.setAttribute("name", "table");
			e3.setTextContent(dataSource.table);
			
			return dataSourceElement;
		}
	}
}
