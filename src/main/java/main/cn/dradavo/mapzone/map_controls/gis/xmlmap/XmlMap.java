/*
 * Holds a map definition that is read from and written to XML: map attributes plus ordered lists
 * of vector layers and background tile layers. Builder reads the attributes of one element and
 * walks its children. "Layer" children become XmlLayer objects, "BackgroundLayers" children add
 * tile layers, and other tags are skipped. Building stops with null at the first layer that fails,
 * and that layer's error is kept. Translator writes the same attributes and one child element per
 * layer onto a document's root element. clone gives copies whose layer lists hold cloned layers
 * rather than the original ones.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap;

import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean.XmlLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean.XmlTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.ErrorMessage;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlMap implements Cloneable
{
	String name;
	int srid;
	String version;
	double mapscale;
	double centerx;
	double centery;
	boolean maptransparent;
	String uid;//id
	
	List<XmlLayer> layers;
	List<XmlTileLayer> tileLayers;

	/**
	 * xmlPath and zdbPath are set only through their setters; Builder does not read them and
	 * Translator does not write them.
	 */
	private String xmlPath;
	
	private String zdbPath;
	
	/**
	 * name stays null and srid stays 0 until set. Builder overwrites version with "" when the
	 * element has no version attribute.
	 */
	public XmlMap()
	{
		version = "1.0";
		mapscale = 0;
		centerx = 0;
		centery = 0;
		maptransparent = false;
		uid = "";

		layers = new ArrayList<XmlLayer>();
		tileLayers = new ArrayList<XmlTileLayer>();
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getUid()
	{
		return uid;
	}
	
	public int getSrid()
	{
		return srid;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public double getMapscale()
	{
		return mapscale;
	}
	
	public double getCenterx()
	{
		return centerx;
	}
	
	public double getCentery()
	{
		return centery;
	}
	
	public String getXmlPath()
	{
		return xmlPath;
	}
	
	public void setXmlPath(String path)
	{
		xmlPath = path;	
	}
	
	public String getZdbPath()
	{
		return zdbPath;
	}
	
	public void setZdbPath(String path)
	{
		zdbPath = path;
	}
	
	public List<XmlLayer> getLayers()
	{
		return layers;
	}
	
	public List<XmlTileLayer> getTileLayers()
	{
		return tileLayers;
	}
	
	public void clearDataLayer(){
		layers.clear();
	}
	

	/**
	 * Matches the name case-sensitively and returns the first match, unlike getLayer, which
	 * ignores case.
	 */
	public XmlLayer getXmlLayerByName(String layerName){
		XmlLayer result = null;
		for(XmlLayer layer:layers){
			if(layer.getName().equals(layerName)){
				result = layer;
				break;
			}
		}
		return result;
	}
	
	public XmlTileLayer getXmlTileLayerByName(String layerName){
		XmlTileLayer result = null;
		for(XmlTileLayer layer:tileLayers){
			if(layer.getName().equalsIgnoreCase(layerName)){
				result = layer;
				break;
			}
		}
		return result;
	}

	public XmlLayer getLayer(String name)
	{
		for(XmlLayer layer : layers)
			if(layer.getName().equalsIgnoreCase(name)) 
				return layer;
		
		return null;
	}
	
	public void setName(String p_name)
	{
		name = p_name;
	}
	
	public void setVersion(String p_version)
	{
		version = p_version;
	}
	
	public void setMapscale(double p_mapscale)
	{
		mapscale = p_mapscale;
	}
	
	public void setCenterx(double p_centerx)
	{
		centerx = p_centerx;
	}
	
	public void setCentery(double p_centery)
	{
		centery = p_centery;
	}
	
	public void setMaptransparent(boolean p_maptransparent)
	{
		maptransparent = p_maptransparent;
	}
	
	public void setUid(String p_uid)
	{
		uid = p_uid;
	}
	
	public void setSrid(int p_srid)
	{
		srid = p_srid;
	}
	
	public boolean getMapTransparent(){
		return maptransparent;
	}

	// 克隆xmlMap
	@Override
	public XmlMap clone(){
		Object objMap = null;
		try {
			objMap = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone((XmlMap)objMap);
	}

	//克隆xmlmap
	public XmlMap clone(XmlMap xmlMap)
	{
		try {
			if (null == xmlMap) {
				xmlMap = (XmlMap)super.clone();
			}
			xmlMap.setMapscale(mapscale);
			xmlMap.setCenterx(centerx);
			xmlMap.setCentery(centery);
			if (null != layers) {
				xmlMap.layers = new ArrayList<XmlLayer>();
				for (XmlLayer xmlLayer : layers) {
					xmlMap.layers.add(xmlLayer.clone());
				}
			}
			if (null != tileLayers) {
				xmlMap.tileLayers = new ArrayList<XmlTileLayer>();
				for (XmlTileLayer xmlLayer : tileLayers) {
					xmlMap.tileLayers.add(xmlLayer.clone());
				}
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return xmlMap;
	}
	
	
	/**
	 * Looks up each layer's table in the workspace and copies its geometry type. Layers with no
	 * matching feature class keep their current type.
	 */
	public void initGemotryType(IFeatureWorkspace workSpace){
		MZLog.MZStabilityLog("");
		for(XmlLayer xmlLayer:layers)
		{
			String name=xmlLayer.getTableName();
			IFeatureClass featureClass=workSpace.getFeatureClass(name);
			if(null!=featureClass)
				xmlLayer.setGeometryType(featureClass.getGeometryType());
		}
		
	}

	private String getAttribute(Element e, String name, String m_default)
	{
		String value = m_default;
		if (e.hasAttribute(name))
			value = e.getAttribute(name);
		return value;
	}
	
	public static class Builder
	{
		private Node node;
		private ErrorMessage errorMessage;
		private IFeatureWorkspace workSpace;
		

		
		/**
		 * Without a workspace, null is passed on to every XmlLayer builder.
		 */
		public Builder(Node p_node)
		{
			this(p_node,null);
		}
		public Builder(Node p_node,IFeatureWorkspace p_workSpace){
			// Stays EMPTY unless a layer fails to build in parseLayers.
			errorMessage = ErrorMessage.EMPTY;
			node = p_node;
			workSpace=p_workSpace;
			
		}

		public ErrorMessage getErrorMessage()
		{
			return errorMessage;
		}

		/**
		 * Returns null when the node is not an element or any Layer child fails; getErrorMessage
		 * then holds the reason for a layer failure. A non-numeric srid, mapscale or centre
		 * attribute throws NumberFormatException out of this call.
		 */
		public XmlMap build()
		{
			XmlMap xmlMap = new XmlMap();

			if( !setAttributes(xmlMap) )
				return null;
			if( !parseLayers(xmlMap, XmlUtils.getChildElements(node)) )
				return null;
			return xmlMap;
		}

		private boolean setAttributes(XmlMap xmlMap)
		{
			
			if (!XmlUtils.isElementNode(node))
			{
				return false;
			}
			
			Element e = (Element)node;
			xmlMap.name = getAttribute(e, "name");
			xmlMap.srid = Integer.parseInt(getAttribute(e, "srid", "0"));
			xmlMap.version =  getAttribute(e, "version");
			xmlMap.mapscale = Double.parseDouble(getAttribute(e, "mapscale", "0"));
			xmlMap.centerx = Double.parseDouble(getAttribute(e, "centerx", "0"));
			xmlMap.centery = Double.parseDouble(getAttribute(e, "centery", "0"));
			xmlMap.uid =  getAttribute(e, "uid");
			// parseBoolean gives true only for "true" in any letter case; any other value gives
			// false.
			xmlMap.maptransparent = Boolean.parseBoolean(getAttribute(e, "maptransparent", "false"));
			return true;
		}

		private String getAttribute(Element e, String name)
		{
			return e.hasAttribute(name) ? e.getAttribute(name) : "";
		}
		
		private String getAttribute(Element e, String name, String m_default) 
		{
			return e.hasAttribute(name) ? e.getAttribute(name) : m_default;
		}

		/**
		 * Children are handled in document order, so layers keep the order they have in the XML.
		 */
		private boolean parseLayers(XmlMap xmlMap, List<Element> elements)
		{
			for (Element e : elements) {
				if (!e.getTagName().equals("Layer")){
					if(e.getTagName().equals("BackgroundLayers")){
						// One BackgroundLayers element may give several tile layers, and all of
						// them are appended.
						xmlMap.tileLayers.addAll((new XmlTileLayer.Builder(e)).build());
					}
					continue;
				}
				XmlLayer.Builder builder = new XmlLayer.Builder();
				XmlLayer xmlLayer = builder.build(e,workSpace);
				if (xmlLayer == null) {
					errorMessage = builder.getErrorMessage();
					return false;
				}
				xmlMap.layers.add(xmlLayer);

			}
			return true;
		}

	}

	public static class Translator
	{
		private XmlMap xmlMap;

		public Translator(XmlMap p_xmlMap)
		{
			xmlMap = p_xmlMap;
		}

		/**
		 * Writes onto the document's root element and appends after any existing children, so
		 * translating twice into one document repeats the layers. Vector layers are written before
		 * tile layers.
		 */
		public void translate(Document doc)
		{
			Element e = doc.getDocumentElement();
			setAttributes(e);
			saveVecLayerToXml(e);
			saveTileLayerToXml(e);
		}

		
		private void saveVecLayerToXml(Element e)
		{
			Element layerElement;
			for (XmlLayer xmlLayer : this.xmlMap.layers) {
				layerElement = e.getOwnerDocument().createElement("Layer");
				e.appendChild((new XmlLayer.Translator(xmlLayer)).translate(layerElement));
			}
		}
		
		private void saveTileLayerToXml(Element e)
		{
			Element tilelayerElement;
			for (XmlTileLayer xmlLayer : this.xmlMap.tileLayers) {
				tilelayerElement = e.getOwnerDocument().createElement("BackgroundLayers");
				// Each tile layer gets its own BackgroundLayers element.
				e.appendChild((new XmlTileLayer.Translator(xmlLayer)).translate(tilelayerElement));
			}
		}

		private void setAttributes(Element e)
		{
			XmlUtils.setAttribute(e, "name", xmlMap.name);
			XmlUtils.setAttribute(e, "srid", xmlMap.srid + "");
			XmlUtils.setAttribute(e, "version", xmlMap.version);
			// Doubles are written through string concatenation, so a scale of 5000 becomes
			// "5000.0", which Builder's parseDouble reads back.
			XmlUtils.setAttribute(e, "mapscale", xmlMap.mapscale + "");
			XmlUtils.setAttribute(e, "centerx", xmlMap.centerx + "");
			XmlUtils.setAttribute(e, "centery", xmlMap.centery + "");
			XmlUtils.setAttribute(e, "uid", xmlMap.uid);
			XmlUtils.setAttribute(e, "maptransparent", xmlMap.maptransparent+"");
		}

	}

}
