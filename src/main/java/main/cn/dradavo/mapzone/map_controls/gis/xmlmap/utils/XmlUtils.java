/*
 * Static helpers for DOM trees. They find a node's parent, filter direct children by node type or
 * tag name, strip non-element children and set attributes, skipping null names or values. Child
 * lookups scan only direct children, in document order, and compare tag names exactly. verifySrid
 * instead queries a SQLite spatial reference file under the configured root path for a matching
 * SRID.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {
	public static Node getParentNode(Node node) {
		return node.getParentNode();
	}

	public static String getParentNodeName(Node node) {
		// A node with no parent, such as a Document, yields an empty string.
		return getParentNode(node) == null ? "" : getParentNode(node)
				.getNodeName();
	}

	public static boolean isElementNode(Node node) {
		return node.getNodeType() == Node.ELEMENT_NODE;
	}

	public static boolean isTextNode(Node node) {
		return node.getNodeType() == Node.TEXT_NODE;
	}

	/**
	 * Counts every child node, including text and comments, unlike getChildElementNum; a null node
	 * gives 0.
	 */
	public static int getChildNodeNum(Node e) {
		return e == null ? 0 : e.getChildNodes().getLength();
	}

	/**
	 * Whitespace text between tags is excluded, so "<a> <b/> </a>" yields only b.
	 */
	public static List<Element> getChildElements(Node e) {
		List<Element> elements = new ArrayList<>();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (isElementNode(n)) {
				elements.add((Element) n);
			}
		}
		return elements;
	}

	public static List<Node> getChildTextNode(Node e) {
		List<Node> textNode = new ArrayList<>();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (isTextNode(n)) {
				textNode.add(n);
			}
		}
		return textNode;
	}

	public static void removeTextNode(Node e) {
		NodeList childNodes = e.getChildNodes();
		// 倒序遍历，删除节点不影响未遍历的下标
		for (int i = childNodes.getLength() - 1; i >= 0; i--) {
			// Removes every non-element child, so comments and CDATA go as well as text.
			if (!isElementNode(childNodes.item(i))) {
				e.removeChild(childNodes.item(i));
			}
		}
	}

	/**
	 * Returns the first match in document order, or null if none matches.
	 */
	public static Element getChildElement(Node e, String nodeNme) {
		List<Element> elements = getChildElements(e);
		for (Element element : elements) {
			if (element.getNodeName().equals(nodeNme)) {
				return element;
			}
		}
		return null;
	}

	public static List<Element> getChildElements(Node e, String nodeNme) {
		List<Element> es = new ArrayList<>();
		List<Element> elements = getChildElements(e);
		for (Element element : elements) {
			if (element.getNodeName().equals(nodeNme)) {
				es.add(element);
			}
		}
		return es;
	}

	public static int getChildElementNum(Node e) {
		return getChildElements(e).size();
	}

	public static boolean hasElementA(Node e, String nodeName) {
		List<Element> elements = getChildElements(e);
		for (Element element : elements) {
			if (element.getNodeName().equals(nodeName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null name or value leaves the element unchanged, while an empty string is still written.
	 */
	public static void setAttribute(Element element, String name, String value) {
		if (value != null && name != null) {
			element.setAttribute(name, value);
		}
	}

	private Element creatElement(Document doc, String tagName) {
		return doc.createElement(tagName);
	}

	public static boolean verifySrid(int srid) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				MapzoneConfig.getInstance().getMZRootPath() + File.separator
						+ "spatialreference.cfg", null);
		String sql = "SELECT * FROM spatial_ref_sys where srid=?";
		// The SRID is bound as a query parameter; any matching row makes the result true.
		Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(srid) });
		boolean result;
		if (cursor.getCount() >= 1) {
			result = true;
		} else {
			result = false;
		}
		cursor.close();
		db.close();
		return result;
	}
}
