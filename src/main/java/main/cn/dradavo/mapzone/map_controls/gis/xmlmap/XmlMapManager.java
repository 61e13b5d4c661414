/*
 * Loads, keeps and writes the map document (an XML file ending in .mzmap) that describes a map's
 * feature layers, tile layers, scale, center and coordinate system, and binds it to a zdb
 * workspace and a MapControl. One shared instance holds the current XmlMap plus a map of named
 * alternative plans. initXmlMap or openMzmap fill the current map, switchProjectPlan rebuilds the
 * GeoMap from a plan, and saveXml copies the live map state back into the XmlMap before writing
 * it. Writes go to a "_temp" file first and then replace the document, keeping a "_backup" copy;
 * the current map is replaced and snapshotted under lockObject.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Xml;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.utils.AlertDialogs;
import com.calvira.dradavo.utils.FileUtils;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean.XmlLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean.XmlLayerDataSource;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean.XmlTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.ErrorMessage;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.MapDocumentOperateEvent;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlMapManager {

    /**
     * Row count below which ensureLayerRightScale leaves a polygon layer's unlimited scale range
     * alone.
     */
    private static final int MAX_RECORD_COUNT = 20;
    /**
     * Preset scale bands as {lower, upper} pairs that getScaleRange picks from; neighbouring bands
     * overlap, and the last band has 0 as its upper value.
     */
    private static int[][] scaleRanges = {
            {0, 50000}, {25000, 250000}, {100000, 500000}, {250000, 1000000}, {500000, 0}};
    private static XmlMapManager xmlMapManager;
    /**
     * Guards replacement of xmlMap and the update-then-clone step in saveXml and saveDefaultXml,
     * so a background save writes a consistent snapshot.
     */
    private final Object lockObject = new Object();
    private Context context;
    private XmlMap xmlMap;
    private ErrorMessage errorInfo;
    /**
     * Starts empty, so switching to a plan named "" is treated as already active and returns 0
     * without any lookup.
     */
    private String projectPlanName = "";// 当前专题方案名称
    /**
     * Plan name to parsed XmlMap; synchronized because initProjectPlan fills it from a background
     * thread while other threads read it.
     */
    private Map<String, XmlMap> projectPlans = Collections.synchronizedMap(new HashMap<String, XmlMap>());

    private XmlMapManager(Context context) {
        this.context = context;
    }

    /**
     * Created lazily on first call; the Context passed to that first call is the one kept for
     * later overloads that take no Context.
     */
    public static XmlMapManager getInstance(Context context) {
        if (xmlMapManager == null) {
            xmlMapManager = new XmlMapManager(context);
        }
        return xmlMapManager;
    }

    public XmlMap getXmlMap() {
        return this.xmlMap;
    }

    /**
     * Rebuilds the document's data-layer list in the GeoMap's feature-layer order. Existing
     * XmlLayer entries are found by layer name and updated in place, so settings the Builder does
     * not overwrite survive; layers no longer in the map are dropped. The new list is gathered
     * before clearDataLayer because the name lookup reads the old list.
     */
    private void saveVecLayerToXml(GeoMap map) {
        List<FeatureLayer> featureLayers = map.getFeatureLayers();

        List<XmlLayer> tempContainer = new ArrayList<>();

        for (FeatureLayer layer : featureLayers) {
            XmlLayer xl = xmlMap.getXmlLayerByName(layer.getName());
            if (xl == null) {
                xl = new XmlLayer();
            }

            XmlLayer.Builder.build(layer, xl);
            tempContainer.add(xl);
        }

        xmlMap.clearDataLayer();

        xmlMap.getLayers().addAll(tempContainer);
    }

    /**
     * The data source file is only the zdb file name, e.g. "/sdcard/x/Test.zdb" gives "Test.zdb",
     * and the table name comes from the built layer.
     */
    @Deprecated
    public XmlLayer convertToXmlLayer(FeatureLayer layer, String zdbPath,
                                      IFeatureWorkspace workSpace) {
        XmlLayer xl = new XmlLayer();

        XmlLayer.Builder.build(layer, xl);
        xl.setDataSource(new XmlLayerDataSource(new File(zdbPath).getName(), "zdb",
                xl.getTableName()));
        return xl;
    }

    /**
     * Appends a default layer entry and then saves asynchronously; that save first refreshes the
     * layer list from the GeoMap through updateXmlMap.
     */
    public void insertDefaultXmlLayer(MapControl mapControl, FeatureLayer layer, int Srid,
                                      String originPath) {
        XmlLayer xmlLayer = XmlLayer.Builder.createDefaultXmlLayer(layer, Srid, originPath);
        getXmlMap().getLayers().add(xmlLayer);
        saveXml(mapControl);
    }

    /**
     * Syncs tile-layer entries with the TileLayerManager: only MzTileLayer instances count,
     * visible ones get an entry (created if missing), hidden ones lose theirs, and entries for
     * layers the manager no longer lists stay as they are.
     */
    public void saveTileLayerToXml(MapControl mapContrl) {
        List<ILayer> tileLayers = mapContrl.getTileLayerManager().getLayers();
        for (ILayer layer : tileLayers) {
            if (layer instanceof MzTileLayer) {
                XmlTileLayer xl = getXmlMap().getXmlTileLayerByName(layer.getName());
                if (layer.getLayerVisible()) {
                    if (xl == null) {
                        xl = new XmlTileLayer();
                        this.xmlMap.tileLayers.add(xl);
                    }
                    xl.setName(layer.getName());
                } else {
                    if (xl != null) {
                        this.xmlMap.tileLayers.remove(xl);
                    }
                }
            }
        }
    }

    /**
     * 切换专题方案
     *
     * @param projectPlan 专题方案名称
     * @return 0.切换成功或无需切换
     * @-1.当前没有专题方案
     * @-2.切换的方案不存在
     */
    public int switchProjectPlan(String projectPlan, MapControl mapControl) {
        int result = 0;
        // Skips all work when the requested plan is already the current one.
        if (this.projectPlanName == null || projectPlanName.equals(projectPlan) == false) {
            XmlMap xmlMap = getProjecPlan(projectPlan);
            if (xmlMap == null) {
                // -2 means plans are loaded but none has this name, -1 means no plans are loaded
                // at all, matching the codes documented above.
                result = this.projectPlans != null && this.projectPlans.size() != 0 ? -2 : -1;
            } else {
                this.projectPlanName = projectPlan;
                // Passes the current map to the plan's clone(XmlMap); every following step reads
                // this.xmlMap, so what that call leaves there drives the rebuild.
                xmlMap.clone(this.xmlMap);
                TileLayerManager tileLayerManager = mapControl.getTileLayerManager();
                // Hides every tile layer first; setTileLayerManager later re-shows only those
                // listed in the document.
                tileLayerManager.setAllLayerVisible(false);

                // The workspace comes from the shared object pool keyed by zdb path, which
                // initXmlMap filled through initPool.
                IFeatureWorkspace workSpace = (IFeatureWorkspace) BaseObjectPool.getDefault()
                        .lockObject(this.xmlMap.getZdbPath());
                GeoMap geoMap = mapControl.getGeoMap();
                // Order matters: coordinate system and view first, then createFeature builds
                // layers that initFeatureLayerSettings configures by name, then tile layers, then
                // one asynchronous refresh.
                initGeoMapSettings(this.xmlMap, geoMap);
                createFeature(this.xmlMap, workSpace, geoMap);
                initFeatureLayerSettings(mapControl, this.xmlMap, workSpace);
                setTileLayerManager(mapControl, this.xmlMap);
                mapControl.getGeoMap().refreshAsync();
            }
        }
        return result;
    }

    /**
     * Both the display and origin coordinate systems come from the document's srid. A stored scale
     * or center of 0 or -1 counts as unset and leaves the GeoMap's current value; the center is
     * applied only when both x and y are set, e.g. (0, 3500000) is ignored.
     */
    private void initGeoMapSettings(XmlMap xmlMap, GeoMap geoMap) {
        geoMap.setCoordinateSystem(CoordinateSystem.create(xmlMap.getSrid()), false);
        geoMap.setOriginCoordinateSystem(CoordinateSystem.create(xmlMap.getSrid()));
        double mapScale = xmlMap.getMapscale();
        double centerx = xmlMap.getCenterx();
        double centery = xmlMap.getCentery();
        if (mapScale != 0 && mapScale != -1) {
            geoMap.setMapScale(mapScale);
        }
        if (centerx != 0 && centerx != -1 && centery != 0 && centery != -1) {
            geoMap.SetMapCenter(centerx, centery, false);
        }
    }

    /**
     * 获取专题方案列表
     *
     * @return
     */
    public List<String> getProjectPlans() {
        List<String> results = new ArrayList<>();

        // Iterating a synchronizedMap's key set must hold the map's own lock, or a concurrent put
        // from initProjectPlan could break the loop; the returned copy lets callers iterate
        // without the lock.
        synchronized (projectPlans) {
            Set<String> temp = projectPlans.keySet();
            for (String value : temp) {
                results.add(value);
            }
        }

        return results;
    }

    /**
     * 根据名称获取专题方案
     *
     * @param projectPlan
     * @return
     */
    public XmlMap getProjecPlan(String projectPlan) {
        // Returns null when the name is not loaded; while initProjectPlan is still running, a plan
        // may appear later.
        return projectPlans != null && projectPlans.containsKey(projectPlan) ? projectPlans.get(
                projectPlan) : null;
    }

    /**
     * 初始化
     */
    @Deprecated
    public int initXml(String mzmapFilePath, MapControl mapControl) {
        return initXmlMap(mapControl.getContext(), mzmapFilePath);
    }

    public int initXmlMap(Context context, String mzmapPath) {
        // Passes no plan list, so initProjectPlan only clears any loaded plans.
        return initXmlMap(context, mzmapPath, null);
    }

    public int initXmlMap(String mzmapPath) {
        return initXmlMap(this.context, mzmapPath, null);
    }

    /**
     * Returns 0 on success, the negative code from getZdbPath, the builder's error code, or 2 for
     * any exception; errorInfo holds the details for the last two.
     */
    @Deprecated
    public int initXmlMap(Context context, String mzmapPath, Map<String, String> projectPlans) {
        Element docElement = null;
        int nResult = 0;
        try {
            // A file that cannot be read or parsed gives null here instead of throwing, and that
            // null is handed on to XmlMap.Builder.
            docElement = getDocumentElement(mzmapPath);

            String zdbPath = getZdbPath(mzmapPath);
            // getZdbPath signals failure with "-1" (no zdb) or "-2" (several zdb files), which
            // become the returned code.
            if (zdbPath.startsWith("-")) {
                String err = zdbPath;
                nResult = Integer.valueOf(err);
            } else {
                // open then initPool: the pool is what switchProjectPlan later locks by zdb path.
                IFeatureWorkspace workSpace = new ZDBWorkspace();
                workSpace.open(zdbPath);// 打开数据库
                workSpace.initPool(zdbPath);// 初始化缓存池

                // The plan load started inside this block runs on a background thread, so
                // projectPlans may still be filling when this method returns.
                synchronized (this.lockObject) {
                    XmlMap.Builder xb = new XmlMap.Builder(docElement, workSpace);
                    this.xmlMap = xb.build();

                    // This early return inside the lock skips the ZDBPATH setting and the
                    // DataManager setup below.
                    if (this.xmlMap == null) {
                        this.errorInfo = xb.getErrorMessage();
                        nResult = this.errorInfo.getCode();
                        return nResult;
                    }
                    // 加载专题方案
                    initProjectPlan(context, projectPlans, workSpace);
                    this.xmlMap.setZdbPath(zdbPath);
                    this.xmlMap.setXmlPath(mzmapPath);
                }

                // Stored under the same key that createDefaultXml writes.
                MapzoneConfig.getInstance(context).putString("ZDBPATH", zdbPath);
                String folderPath = new File(mzmapPath).getParent();
                initDataManager(context, folderPath, workSpace);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a non-numeric error string from getZdbPath, yields code 2
            // with its message kept in errorInfo.
            nResult = 2;
            errorInfo = new ErrorMessage(2, e.getMessage());
        }

        return nResult;
    }

    /**
     * 加载专题方案
     *
     * @return
     */
    public List<ProjectCheckErrorBean> loadProjectPlan(Map<String, String> projectPlans,
                                                       IFeatureWorkspace featureWorkspace, List<ProjectCheckErrorBean> errorBeans) {
        Element docElement = null;
        MZLog.MZStabilityLog("");
        // Cleared before loading, so the result holds only plans that built in this call.
        this.projectPlans.clear();

        if (projectPlans != null && projectPlans.size() > 0) {

            Set<Map.Entry<String, String>> entryTemps = projectPlans.entrySet();
            for (Map.Entry<String, String> entryTemp : entryTemps) {

                docElement = getDocumentElement(entryTemp.getValue());
                XmlMap.Builder xb = new XmlMap.Builder(docElement, featureWorkspace);
                XmlMap xmlMap = xb.build();

                // Each plan that fails to build adds one error bean with code -10 and is skipped;
                // the remaining plans still load.
                if (xmlMap == null) {
                    ErrorMessage errorMessage = xb.getErrorMessage();
                    errorBeans.add(new ProjectCheckErrorBean("loadProjectPlan",
                            errorMessage.getMessage(), -10));
                    continue;
                }
                this.projectPlans.put(entryTemp.getKey(), xmlMap);
            }
        }

        // Returns the same list that was passed in, now with any new entries appended.
        return errorBeans;
    }

    /**
     * Replaces the loaded plans: clears them at once on the calling thread, then parses each plan
     * path on AsyncTask's thread pool and puts successful builds into projectPlans one by one.
     * Failures are collected by plan name, and onPostExecute, on the main thread, shows a dialog.
     * A null or empty map only clears.
     */
    public void initProjectPlan(final Context context, Map<String, String> projectPlans,
                                IFeatureWorkspace featureWorkspace) {
        this.projectPlans.clear();

        if (projectPlans != null && projectPlans.size() > 0) {

            AsyncTask<Object, Integer, Map<String, String>> asyncTask = new AsyncTask<Object, Integer, Map<String, String>>() {

                @Override
                protected Map<String, String> doInBackground(Object... params) {
                    Map<String, String> errorInfos = new HashMap<>();
                    Element docElement = null;
                    // The caller's map is read here on the background thread, after this method
                    // has already returned.
                    Set<String> keys = projectPlans.keySet();
                    for (String key : keys) {
                        String mzmapPath = projectPlans.get(key);
                        docElement = getDocumentElement(mzmapPath);
                        XmlMap.Builder xb = new XmlMap.Builder(docElement, featureWorkspace);
                        XmlMap xmlMap = xb.build();

                        if (xmlMap == null) {
                            ErrorMessage errorMessage = xb.getErrorMessage();
                            errorInfos.put(key, errorMessage.getMessage());
                            continue;
                        }
                        XmlMapManager.this.projectPlans.put(key, xmlMap);
                    }
                    return errorInfos;
                }

                @Override
                protected void onPostExecute(Map<String, String> errorInfos) {
                    if (errorInfos != null && !errorInfos.isEmpty()) {
                        showErrorInfo(context, errorInfos);
                    }
                }
            };

            // Runs on the shared thread pool rather than AsyncTask's default executor, so it does
            // not wait behind queued save tasks.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 显示错误信息
     */
    private void showErrorInfo(Context context, Map<String, String> errorInfos) {
        // Shows only the first failed plan in the map's iteration order, e.g. two failures produce
        // one message naming one plan; the caller passes a non-empty map, since next() throws on
        // an empty one.
        Set<String> keys = errorInfos.keySet();
        String key = keys.iterator().next();
        String errMsg =
                new StringBuilder().append("专题方案（").append(key).append("）加载失败，错误信息：").append(
                                errorInfos.get(key)).toString();
        String title = MapzoneConfig.getInstance().getAppName();
        AlertDialogs.getInstance().showCustomViewDialog(context, title, errMsg);
    }

    public ErrorMessage getErrorInfo() {
        return this.errorInfo;
    }

    /**
     * Replaces all data layers with one FeatureLayer per document layer, in document order,
     * opening each by table name; initFeatureLayerSettings then matches them back by layer name.
     */
    public static void createFeature(XmlMap xmlMap, IFeatureWorkspace workSpace, GeoMap geoMap) {
        geoMap.clearDataLayers();
        List<XmlLayer> layers = xmlMap.getLayers();
        for (XmlLayer layer : layers) {
            IFeatureClass featureClass = workSpace.getFeatureClass(layer.getTableName());
            FeatureLayer featureLayer = new FeatureLayer(featureClass, layer.getName());
            geoMap.addLayer(featureLayer);
        }
    }

    /**
     * 初始化要素图层的显示设置
     */
    public static void initFeatureLayerSettings(MapControl mapControl, XmlMap xmlMap,
                                                IFeatureWorkspace workSpace) {
        GeoMap geoMap = mapControl.getGeoMap();
        List<ILayer> dataLayers = geoMap.getDataLayers();
        for (ILayer iLayer : dataLayers) {
            // Every data layer is cast to FeatureLayer, as createFeature makes them.
            FeatureLayer featureLayer = (FeatureLayer) iLayer;
            XmlLayer xmllayer = xmlMap.getLayer(featureLayer.getName());
            initFeatureLayerByXmlLayer(featureLayer, xmllayer);
            // Runs after the document settings because it acts only on polygon layers left with
            // 0/0 scales and edit visibility off.
            ensureLayerRightScale(featureLayer, workSpace);
        }
    }

    /**
     * 根据XmlLayer来设置FeatureLayer属性
     *
     * @param featureLayer feature layer
     * @param xmllayer     配置信息
     */
    public static void initFeatureLayerByXmlLayer(FeatureLayer featureLayer, XmlLayer xmllayer) {
        featureLayer.setFeatureRenderer(xmllayer.getRenderer());
        // minScale -1 marks no scale limit: both scales become 0 and edit visibility is turned on,
        // which also keeps ensureLayerRightScale from changing the layer. Any other value,
        // including 0, is copied and edit visibility is turned off.
        if (xmllayer.getMinScale() == -1) {
            featureLayer.setMinVisibleScale(0);
            featureLayer.setMaxVisibleScale(0);
            featureLayer.setEditVisible(true);
        } else {
            featureLayer.setMinVisibleScale(xmllayer.getMinScale());
            featureLayer.setMaxVisibleScale(xmllayer.getMaxScale());
            featureLayer.setEditVisible(false);
        }

        featureLayer.setLayerVisible(xmllayer.isVisible());
        featureLayer.setUniqueValueField(xmllayer.getUniqueValueField());
        featureLayer.setEditable(xmllayer.isEditable());
        featureLayer.setIsSelectable(xmllayer.isSelectable());

        featureLayer.setFeatureAlpha(xmllayer.alpha);

        if (xmllayer.getLableStyle() != null) {
            featureLayer.setiLabel(xmllayer.getLableStyle().getLabel());
            featureLayer.setLabelVisible(xmllayer.getLableStyle().isCommonInfo_isShow());
            // Label scales follow the same -1 rule, keyed on the label's max scale.
            if (xmllayer.getLableStyle().getCommonInfo_maxScale() == -1) {
                featureLayer.setMaxLabelVisibleScale(0);
                featureLayer.setMinLabelVisibleScale(0);
            } else {
                featureLayer.setMaxLabelVisibleScale(
                        xmllayer.getLableStyle().getCommonInfo_maxScale());
                featureLayer.setMinLabelVisibleScale(
                        xmllayer.getLableStyle().getCommonInfo_minScale());
            }
        }
    }

    /**
     * 配置TileLayerManager信息
     */
    public static void setTileLayerManager(MapControl mapControl, XmlMap xmlMap) {
        // Fill is turned off when the document marks the map transparent, e.g. maptransparent true
        // leads to changeFillStatus(..., false).
        SymbolUtils.changeFillStatus(mapControl.getGeoMap(), !xmlMap.getMapTransparent());
        TileLayerManager tileLayerManager = mapControl.getTileLayerManager();
        if (tileLayerManager != null) {
            // Hide all, then show the named ones, so tile layers missing from the document end up
            // hidden; skipped when the control has no tile manager.
            tileLayerManager.setAllLayerVisible(false);
            List<XmlTileLayer> tileLayers = xmlMap.getTileLayers();
            for (XmlTileLayer xl : tileLayers) {
                tileLayerManager.setLayerVisible(xl.getName(), true, false);
            }
        }
    }

    /**
     * 获取数据库的存放地址
     *
     * @param mzmapPath
     * @return 当返回的字符串小于0时,表示zdb打开失败,
     * -1:表示该路径下没有zdb,-2表示该路径下拥有一个以上的zdb
     */
    public String getZdbPath(String mzmapPath) {
        File mzmapfile = new File(mzmapPath);
        String mzmapfilePath = mzmapfile.getParent();

        // Lookup order: the file named in the document's DataSource, then the zdb sharing the
        // mzmap's name, then the only zdb in the folder.
        String zdbname = getZdbNameByMzmap(mzmapPath);
        if (!TextUtils.isEmpty(zdbname)) {
            File zdbfile = new File(mzmapfilePath, zdbname);
            if (zdbfile.exists()) {
                File file = new File(mzmapfilePath, zdbfile.getName());
                return file.getAbsolutePath();
            }
        }

        //优先使用和mzmap同名的zdb
        zdbname = mzmapfile.getName();
        // Case-sensitive replace, e.g. "Forest.mzmap" gives "Forest.zdb", while the folder filter
        // below ignores case.
        zdbname = zdbname.replace(".mzmap", ".zdb");
        File zdbF = new File(mzmapfilePath, zdbname);
        if (zdbF.exists()) {
            return zdbF.getAbsolutePath();
        }

        File file = new File(mzmapfilePath);
        String[] files = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {// 过滤zdb
                return name.toLowerCase().endsWith(".zdb");
            }
        });
        if (files == null || files.length == 0) {// 不存在zdb
            return "-1";
        }

        // Example: a folder holding only b.zdb gives its absolute path; one holding a.zdb and
        // b.zdb, with neither matched above, gives "-2".
        if (files.length == 1) {
            File result = new File(mzmapfilePath, files[0]);
            return result.getAbsolutePath();
        }

        return "-2";
    }

    /**
     * Parses the whole file into a DOM and returns its root, or null if the file is missing or
     * cannot be parsed; the stream is closed in every case.
     */
    private Element getDocumentElement(String mzmapPath) {
        Element docElement = null;
        File f = new File(mzmapPath);
        InputStream is = null;
        try {
            is = new FileInputStream(f);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbFactory.newDocumentBuilder();
            Document doc = builder.parse(is);
            docElement = doc.getDocumentElement();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return docElement;
    }

    /**
     * Uses the Context kept from the getInstance call that created the manager.
     */
    public void initDataManager(String mapFolderPath, IFeatureWorkspace workSpace) {
        //初始化DataManager
        initDataManager(context, mapFolderPath, workSpace);

    }

    /**
     * Order matters: the zdb provider is registered before initProject, then each table
     * DataManager lists gets the workspace feature class of the same name.
     */
    public void initDataManager(Context context, String mapFolderPath, IFeatureWorkspace workSpace) {
        //初始化DataManager
        DataManager.getInstance().setZDBDataProvider(workSpace.getDataProvider());
        DataManager.getInstance().initProject(context, workSpace.getSourcePath());
        for (Table table : DataManager.getInstance().getTables()) {
            table.setFeatureClass(workSpace.getFeatureClass(table.getTableName()));
        }
    }

    /**
     * 保存地图文档，为了兼容走默认路径的地图文档
     */
    public boolean saveXml(MapControl mapControl) {
        return saveXml(mapControl, true);
    }

    /**
     * 保存地图文档，为了兼容走默认路径的地图文档
     *
     * @param isAsync true,异步保存地图文档;false,同步保存地图文档
     * @return 保存成功返回true
     */
    public boolean saveXml(MapControl mapControl, boolean isAsync) {
        return saveXml(mapControl, isAsync, new ArrayList<ProjectCheckErrorBean>());
    }

    /**
     * Returns false only when no document is open or the synchronous write fails; the asynchronous
     * path returns true as soon as the task is queued.
     */
    public boolean saveXml(MapControl mapControl, boolean isAsync,
                           final List<ProjectCheckErrorBean> errorBeans) {
        boolean rsSave = false;
        MZLog.MZStabilityLog("isAsync = " + isAsync);
        if (this.xmlMap == null) {
            EventBus.getDefault()
                    .post(new MapDocumentOperateEvent(MapDocumentOperateEvent.MAPDOCUMENT_SAVE_FAIL,
                            "当前没有打开工程"));

        } else {
            final Context context = mapControl.getContext();

            final XmlMap cloneXmlMap;
            // Update and clone happen under lockObject so the map state and the written snapshot
            // match even if another thread replaces xmlMap.
            synchronized (this.lockObject) {
                updateXmlMap(mapControl);
                cloneXmlMap = this.xmlMap.clone();
            }

            if (!isAsync) {
                // Falls back to the configured default mzmap path when the document has none.
                String path = TextUtils.isEmpty(this.xmlMap.getXmlPath()) ? MapzoneConfig.getInstance().getDataMzmapPath() : this.xmlMap.getXmlPath();
                rsSave = saveMzmap(cloneXmlMap, path, errorBeans);
            } else {
                AsyncTask<XmlMap, Integer, Boolean> asyncTask = new AsyncTask<XmlMap, Integer, Boolean>() {
                    // The task keeps its own error list, so the caller's errorBeans receives
                    // nothing in the asynchronous case; only its first entry appears in the
                    // failure dialog.
                    private List<ProjectCheckErrorBean> errorBeans = new ArrayList<>();

                    @Override
                    protected Boolean doInBackground(XmlMap[] params) {
                        XmlMap xmlMap = params[0];
                        String path =
                                TextUtils.isEmpty(xmlMap.getXmlPath()) ? MapzoneConfig.getInstance()
                                        .getDataMzmapPath() : xmlMap.getXmlPath();
                        return saveMzmap(xmlMap, path, this.errorBeans);
                    }

                    @Override
                    protected void onPostExecute(Boolean rsSave) {
                        if (rsSave == false) {
                            String title = MapzoneConfig.getInstance().getAppName();
                            String message =
                                    "保存地图文档失败：" + (this.errorBeans.size() > 0 ? this.errorBeans
                                            .get(0) : "");
                            MZLog.MZStabilityLog(
                                    "保存地图文档失败" + (this.errorBeans.size() > 0 ? this.errorBeans
                                            .get(0) : ""));
                            AlertDialogs.getInstance()
                                    .showCustomViewDialog(context, title, message);
                        }
                    }
                };

                // Queued with execute on AsyncTask's default executor; onPostExecute runs on the
                // main thread, where the dialog is shown.
                asyncTask.execute(cloneXmlMap);
                rsSave = true;
            }
        }
        return rsSave;
    }

    /**
     * 在调用线程上同步保存地图文档
     *
     * @param mapControl
     */
    public void saveXmlOnPostingThread(final MapControl mapControl) {
        saveXml(mapControl, false);
    }

    /**
     * Copies the live view into the document. The center is projected from the display system into
     * the origin system, so the stored center and srid agree; the GeoPoint built at (0, 0) only
     * carries the target system and receives the result. Vector and tile layer lists are refreshed
     * last.
     */
    private void updateXmlMap(MapControl mapControl) {
        GeoMap geoMap = mapControl.getGeoMap();
        GeoPoint gpCenter = geoMap.getMapCenterPoint();
        GeoPoint gpCenterInOriginCoordSystem =
                new GeoPoint(geoMap.getOriginCoordinateSystem(), 0, 0);
        CoordinateSystem.projectPoint(gpCenter, gpCenterInOriginCoordSystem);
        xmlMap.setSrid(geoMap.getOriginCoordinateSystem().getSrid());
        xmlMap.setCenterx(gpCenterInOriginCoordSystem.getX());
        xmlMap.setCentery(gpCenterInOriginCoordSystem.getY());
        xmlMap.setMapscale(geoMap.getMapScale());
        xmlMap.setMaptransparent(MapzoneConfig.getInstance().getMapTransparent());
        saveVecLayerToXml(geoMap);
        saveTileLayerToXml(mapControl);
    }

    /**
     * 创建默认的mzmap地图文档
     */
    public XmlMap createDefaultMzmap(IFeatureWorkspace workSpace, String zdbPath) {
        MZLog.MZStabilityLog("zdbPath = " + zdbPath);
        // Passes a null system, so the srid is taken from the first layer.
        return this.initXmlMap(workSpace, zdbPath, null);
    }

    /**
     * Builds a fresh document from every feature class in the workspace without touching the
     * current map: one visible, editable, selectable layer per class, with a random-symbol
     * single-value renderer and scales 0/0, all pointing at "<name>.zdb".
     */
    public XmlMap initXmlMap(IFeatureWorkspace workSpace, String zdbPath,
                             CoordinateSystem coordinateSystem) {
        MZLog.MZStabilityLog("zdbPath = " + zdbPath);
        XmlMap result = new XmlMap();
        result.setName(getFileName(zdbPath));

        int nLayerCount = workSpace.getFeatureClassCount();
        Envelope mapEnv = null;
        String zdbFileName = result.getName() + ".zdb";
        for (int i = 0; i < nLayerCount; i++) {
            IFeatureClass iFeatureClass = workSpace.getFeatureClass(i);
            // The first class's envelope object becomes the accumulator and is widened in place by
            // getMaxEnvelope.
            mapEnv = getMaxEnvelope(mapEnv, iFeatureClass.GetEnvelope());

            XmlLayer xmlLayer = new XmlLayer();
            xmlLayer.setName(iFeatureClass.getAliasName());
            xmlLayer.setTableName(iFeatureClass.getName());
            xmlLayer.setSrid(iFeatureClass.getCoordinateSystem().getSrid());
            xmlLayer.setGeometryType(iFeatureClass.getGeometryType());
            xmlLayer.setDataSource(
                    new XmlLayerDataSource(zdbFileName, "zdb", xmlLayer.getTableName()));

            // 图层显示
            // 使用单一值渲染
            UniqueValueFeatureRender Renderer =
                    new UniqueValueFeatureRender("", xmlLayer.getGeometryType());
            ISymbol symbol = SymbolUtils.createRandomSymbol(iFeatureClass);
            Renderer.setDefaultRendererItem("", symbol);
            // 默认单一值渲染....
            XmlLayer.Builder.buildXmlLayerStyle(Renderer, xmlLayer);

            // 设置其他相关的信息
            xmlLayer.setMinScale(0);
            xmlLayer.setMaxScale(0);
            xmlLayer.setVisible(true);
            xmlLayer.setEditable(true);
            xmlLayer.setSelectable(true);
            result.getLayers().add(xmlLayer);
        }

        // The srid comes from the given system, otherwise from the first layer; with no layers and
        // no system it keeps the XmlMap's default.
        if (coordinateSystem == null && nLayerCount > 0) {
            result.setSrid(result.getLayers().get(0).getSrid());
            coordinateSystem = CoordinateSystem.create(result.getSrid());
        } else if (coordinateSystem != null) {
            result.setSrid(coordinateSystem.getSrid());
        }

        // Example: a combined envelope of x 100..300, y 50..150 after transform gives center (200,
        // 100); the scale is always 50000.
        result.setMapscale(50000);
        if (nLayerCount > 0) {
            Envelope projMapEnv =
                    CoordinateSystem.transform(mapEnv.getCoordinateSystem(), coordinateSystem,
                            mapEnv);
            double dMapCenterX = (projMapEnv.getXMin() + projMapEnv.getXMax()) / 2;
            double dMapCenterY = (projMapEnv.getYMin() + projMapEnv.getYMax()) / 2;
            result.setCenterx(dMapCenterX);
            result.setCentery(dMapCenterY);
        }

        return result;
    }

    /**
     * Strips the last extension, e.g. "/data/Test.v2.zdb" gives "Test.v2"; the name must contain a
     * dot, since lastIndexOf returns -1 otherwise and substring throws.
     */
    @NonNull
    private String getFileName(String zdbPath) {
        File file = new File(zdbPath);
        String name = file.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }

    /**
     * 获取包含两个范围的最大范围
     *
     * @param max
     * @param layerEnvelope
     * @return
     */
    private Envelope getMaxEnvelope(Envelope max, Envelope layerEnvelope) {
        // On the first call it returns the layer envelope object itself, which later calls then
        // modify. An all-zero layer envelope is skipped as empty.
        if (max == null) {
            return layerEnvelope;
        } else {
            double layerxMin = layerEnvelope.getXMin();
            double layeryMin = layerEnvelope.getYMin();
            double layerxMax = layerEnvelope.getXMax();
            double layeryMax = layerEnvelope.getYMax();

            double xMin = max.getXMin();
            double yMin = max.getYMin();
            double xMax = max.getXMax();
            double yMax = max.getYMax();

            if (!(layerxMin == 0 && layeryMin == 0 && layerxMax == 0 && layeryMax == 0)) {
                CoordinateSystem oldCoorSystem = layerEnvelope.getCoordinateSystem();
                CoordinateSystem newCoorSystem = max.getCoordinateSystem();
                // Layer bounds are moved into the accumulator's coordinate system before
                // comparing.
                if (!oldCoorSystem.equals(newCoorSystem)) {// 转换成同一个坐标系
                    Envelope transEnvelope = CoordinateSystem.transform(oldCoorSystem,
                            newCoorSystem, layerEnvelope);
                    layerxMin = transEnvelope.getXMin();
                    layeryMin = transEnvelope.getYMin();
                    layerxMax = transEnvelope.getXMax();
                    layeryMax = transEnvelope.getYMax();
                }

                // A bound of 0 counts as unset on either side: a zero accumulator minimum is
                // replaced, and a zero layer bound is never taken. Example: accumulator x 10..20
                // with layer x 5..30 gives 5..30, while layer x 0..30 gives 10..30.
                if ((xMin == 0 || xMin > layerxMin) && layerxMin != 0) {
                    xMin = layerxMin;
                }

                if ((yMin == 0 || yMin > layeryMin) && layeryMin != 0) {
                    yMin = layeryMin;
                }

                if (xMax < layerxMax && layerxMax != 0) {
                    xMax = layerxMax;
                }

                if (yMax < layeryMax && layeryMax != 0) {
                    yMax = layeryMax;
                }

                max.setXMin(xMin);
                max.setYMin(yMin);
                max.setXMax(xMax);
                max.setYMax(yMax);
            }
        }
        return max;
    }

    /**
     * 创建默认的地图文档
     *
     * @param zdbPath 数据库路径
     * @return 返回地图文档的地址，如果为null, 则表示创建失败
     */
    public String createDefaultXml(String zdbPath) {
        return createDefaultXml(this.context, zdbPath);
    }

    /**
     * 创建默认的地图文档
     *
     * @param zdbPath 数据库路径
     * @return 返回地图文档的地址，如果为null, 则表示创建失败
     */
    public String createDefaultXml(Context context, String zdbPath) {
        // Returns null when the zdb cannot be opened or the write fails; on success the new
        // document becomes the current map and is saved next to the zdb.
        String path = null;
        IFeatureWorkspace workSpace = new ZDBWorkspace();
        boolean isOpen = workSpace.open(zdbPath);
        if (isOpen) {
            // 保存zdb 路径
            MapzoneConfig.getInstance(context).putString("ZDBPATH", zdbPath);

            workSpace.initPool(zdbPath);

            path = saveDefaultXml(zdbPath, workSpace, null);
        }
        return path;
    }

    /**
     * 为新数据创建默认的地图文档
     *
     * @param workSpace
     * @param zdbPath
     * @param coordinateSystem
     * @return
     */
    public String createDefaultXmlForNewData(IFeatureWorkspace workSpace, String zdbPath,
                                             CoordinateSystem coordinateSystem) {
        return saveDefaultXml(zdbPath, workSpace, coordinateSystem);
    }

    /**
     * 保存默认的地图文档
     *
     * @param zdbPath
     * @param workSpace
     * @param coordinateSystem
     * @return
     */
    private String saveDefaultXml(String zdbPath, IFeatureWorkspace workSpace,
                                  CoordinateSystem coordinateSystem) {
        // Built and set under the lock, then written from a clone outside it; a failed write
        // returns null, but the new map stays current.
        String path = null;
        XmlMap cloneXmlMap;
        synchronized (this.lockObject) {
            this.xmlMap = this.initXmlMap(workSpace, zdbPath, coordinateSystem);
            this.xmlMap.setZdbPath(zdbPath);
            path = getDefaultMzmap(zdbPath);
            this.xmlMap.setXmlPath(path);
            cloneXmlMap = this.xmlMap.clone();
        }

        boolean isSave = saveMzmap(cloneXmlMap, path);
        if (isSave == false) {
            path = null;
        }
        return path;
    }

    /**
     * 获取默认地图文档的路径
     *
     * @param zdbPath
     * @return
     */
    private String getDefaultMzmap(String zdbPath) {
        // Cuts at the first dot, unlike getFileName: "/data/Test.v2.zdb" gives "/data/Test.mzmap".
        // With no dot, indexOf returns -1 and substring throws.
        File file = new File(zdbPath);
        String fileName = file.getName();
        String xmlFileName = fileName.substring(0, fileName.indexOf(".")) + ".mzmap";
        String xmlFilePath = file.getParent() + File.separator + xmlFileName;
        return xmlFilePath;
    }

    /**
     * 更新XML中DataSource的值
     *
     * @param value 数据源标签的值，如Test.zdb
     */
    public void updateDataSource(String value, MapControl mapControl) {
        // Every layer's data source gets the same file name before an asynchronous save; each
        // layer must already have a data source.
        List<XmlLayer> xmlLayers = xmlMap.getLayers();
        for (XmlLayer xmlLayer : xmlLayers) {
            xmlLayer.getDataSource().setFile(value);
        }
        saveXml(mapControl);
    }

    /**
     * 从地图文档中，获取zdb的名称。如果地图文档中没有指定，则返回null
     *
     * @param mzmapPath
     * @return
     */
    public static String getZdbNameByMzmap(String mzmapPath) {
        // Streams the file with a pull parser instead of building a DOM. A value is read only from
        // a Parameter tag that is the very next start tag after a DataSource tag and has some
        // attribute whose value is "file". Example: <DataSource><Parameter
        // name="file">Test.zdb</Parameter> gives "Test.zdb". A missing file, a parse error or no
        // match gives null.
        String zdbName = null;
        File file = new File(mzmapPath);
        if (file.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(inputStream, "UTF-8");
                int eventType = xmlPullParser.getEventType();
                boolean isVolidElement = false;
                LERestart:
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String elementName = xmlPullParser.getName();
                            if (isVolidElement && elementName.equals("Parameter")) {
                                int atrributeCount = xmlPullParser.getAttributeCount();
                                for (int i = 0; i < atrributeCount; i++) {
                                    if (xmlPullParser.getAttributeValue(i).equals("file")) {
                                        zdbName = xmlPullParser.nextText();
                                        // The labelled break leaves both the for loop and the
                                        // while loop, stopping the parse at the first hit.
                                        break LERestart;
                                    }
                                }
                            }
                            // Any start tag other than DataSource, including the Parameter just
                            // checked, clears the flag, so only DataSource's first child element
                            // is examined.
                            if (elementName.equals("DataSource")) {
                                isVolidElement = true;
                            } else {
                                isVolidElement = false;
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return zdbName;
    }

    /**
     * 对点面混编的工程，处理面图层的最大和最小可见比例尺。<br>
     * 当工程比较大时，这个方法效率比较低，所以需要注意。
     *
     * @param layer
     * @param workspace
     */
    public static void ensureLayerRightScale(FeatureLayer layer, IFeatureWorkspace workspace) {
        // Acts only on polygon or multipolygon layers with both scales 0 and edit visibility off,
        // that is, layers whose document scales were 0 rather than -1.
        if (layer.getMinVisibleScale() == 0 && layer.getMaxVisibleScale() == 0 && !layer.isEditVisible() && (layer.getGeometryType() == GeometryType.GeometryTypeMultiPolygon || layer.getGeometryType() == GeometryType.GeometryTypePolygon)) {
            String tableName = layer.getFeatureClass().getName();
            IDataProvider dataProvider = workspace.getDataProvider();
            String smtql = "select count(pk_uid) from [" + tableName + "]";
            RecordSet recordSet = dataProvider.rawQuery(smtql);
            double count = recordSet.getDataRows().get(0).getIntValue(0);
            // A layer with fewer than 20 rows keeps its unlimited range.
            if (count < MAX_RECORD_COUNT) {
                return;
            }

            String sqlEnd = "";
            // The spatial index table name depends on the geometry field: idx_<table>_Geometry_c
            // or idx_<table>_Geometry.
            boolean has_C = ((ZDBFeatureClass) layer.getFeatureClass()).getGeometryField().contains("Geometry_c");
            if (has_C) {
                sqlEnd = "_Geometry_c";
            } else {
                sqlEnd = "_Geometry";
            }

            int[] rightScale = new int[2];
            rightScale[0] = 0;
            rightScale[1] = 0;

            try {
                //进行平均面积计算
                double xyAreaAvage;
                // Geographic layers: the average box width and height in degrees are converted by
                // lonLat2Mercator and multiplied. Projected layers average the box area directly.
                if (layer.getCoordinateSystem().isGeographicCoordinateSystem()) {
                    smtql = "select avg(xmax-xmin) from idx_" + tableName + "" + sqlEnd + "";
                    double xAreaAvage = dataProvider.rawQuery(smtql).get(0).getDoubleValue(0);
                    smtql = "select avg(ymax-ymin) from idx_" + tableName + "" + sqlEnd + "";
                    double yAreaAvage = dataProvider.rawQuery(smtql).get(0).getDoubleValue(0);
                    double mercatorXY[] = new double[2];
                    CoordinateSystem.lonLat2Mercator(xAreaAvage, yAreaAvage, mercatorXY);
                    xyAreaAvage = mercatorXY[0] * mercatorXY[1];
                } else {
                    smtql = "select avg((xmax-xmin)*(ymax-ymin)) from idx_" + tableName + "" + sqlEnd + "";
                    RecordSet sets = dataProvider.rawQuery(smtql);
                    xyAreaAvage = Double.valueOf(sets.get(0).getValue(0));
                }
                //这里面积最好取图斑面积与绘制线宽面积的交集
                rightScale[0] = (int) Math.sqrt(xyAreaAvage / 0.005);                  //最小显示
                // Example: an average area of 1,000,000 gives sqrt(2e8) ≈ 14142 and sqrt(5e9) ≈
                // 70710, which getScaleRange maps to {0, 50000}; the min visible scale then gets
                // 50000 and the max gets 0.
                rightScale[1] = (int) Math.sqrt(xyAreaAvage / 0.0002);                  //最大显示
                //将符合比例尺的等级设置到容器中
                rightScale = getScaleRange(rightScale);

                //设置显示范围
                layer.setMinVisibleScale(rightScale[1]);
                layer.setMaxVisibleScale(rightScale[0]);
            } catch (Exception e) {
                // A failed query or conversion is printed and leaves the layer's scales at 0/0.
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks a preset band for a computed {low, high} pair. It takes the first band whose upper
     * value is at least low. If high is below the next band's lower value, that band is used;
     * otherwise band.low − low is compared with high − next.low. Example {300000, 1500000}: band 2
     * {100000, 500000} is the first to fit low, and −200000 < 1250000 picks it. A low above
     * 1000000 falls through to the last band {500000, 0}.
     */
    private static int[] getScaleRange(int[] originScale) {
        // 在预设的比例尺等级中选出最接近的区间
        int len = scaleRanges.length - 1;
        for (int i = 0; i < len; i++) {
            if (originScale[0] <= scaleRanges[i][1]) {
                if (originScale[1] < scaleRanges[i + 1][0]) {
                    return scaleRanges[i];
                }

                return scaleRanges[i][0] - originScale[0] < originScale[1]
                        - scaleRanges[i + 1][0] ? scaleRanges[i] : scaleRanges[i + 1];
            }
        }

        return scaleRanges[len];

    }

    /**
     * 打开一个地图文档
     *
     * @param xmlPath
     * @return
     */
    public XmlMap openMzmap(String xmlPath, List<ProjectCheckErrorBean> errorBeans) {
        // Builds without a workspace and always replaces the current map, with null when building
        // fails; such a failure sets errorInfo and adds one error bean with code -300. On success
        // the path is stored on the map.
        MZLog.MZStabilityLog("xmlPath = " + xmlPath);
        Element docElement = getDocumentElement(xmlPath);
        XmlMap.Builder builder = new XmlMap.Builder(docElement);
        this.xmlMap = builder.build();

        if (this.xmlMap == null) {
            this.errorInfo = builder.getErrorMessage();
            errorBeans.add(
                    new ProjectCheckErrorBean("openMzmap", this.errorInfo.getMessage(), -300));
        }

        XmlMap result = xmlMap;

        if (result != null) {
            result.setXmlPath(xmlPath);
        }

        return result;
    }

    /**
     * 设置zdb的路径
     *
     * @param zdbPath
     */
    public void setZdbPath(String zdbPath) {
        // Requires an open document.
        xmlMap.setZdbPath(zdbPath);
    }

    /**
     * 保存mapzone的地图文档
     *
     * @param mzmapPath
     * @return
     */
    public boolean saveMzmap(XmlMap xmlmap, String mzmapPath) {
        return saveMzmap(xmlmap, mzmapPath, new ArrayList<ProjectCheckErrorBean>());
    }

    /**
     * 保存mapzone的地图文档
     *
     * @param mzmapPath
     * @param errorBeans
     * @return
     */
    public synchronized boolean saveMzmap(XmlMap xmlmap, String mzmapPath,
                             List<ProjectCheckErrorBean> errorBeans) {
        // Synchronized on the manager, which serialises writes from background save tasks and
        // synchronous callers. Steps: write "<path>_temp"; move the old document to
        // "<path>_backup", or copy the temp there if none existed; rename the temp over the
        // document.
        MZLog.MZStabilityLog("mzmapPath = " + mzmapPath);

        boolean result = false;
        File file_temp = new File(mzmapPath + "_temp");
        if (file_temp.exists()) {
            file_temp.delete();
        }


        if (!saveXmlmap(xmlmap, file_temp.getAbsolutePath(), errorBeans)) {
            // Reports the list's first entry, which is the new write error only when the list
            // arrived empty.
            ProjectCheckErrorBean projectCheckErrorBean = errorBeans.get(0);
            String message = "保存地图文档失败：" + projectCheckErrorBean.getCheckErrorMesage();
            MZLog.MZStabilityLog(message);
            EventBus.getDefault()
                    .post(new MapDocumentOperateEvent(MapDocumentOperateEvent.MAPDOCUMENT_SAVE_FAIL,
                            message));
        } else {
            File file_backup = new File(mzmapPath + "_backup");
            File file_origion = new File(mzmapPath);
            if (file_origion.exists()) {
                if (file_backup.exists()) {
                    file_backup.delete();
                }
                // Once this rename succeeds, no document exists at mzmapPath until the temp rename
                // below succeeds.
                file_origion.renameTo(file_backup);
            } else {
                FileUtils.copyFile(file_temp.getAbsolutePath(), file_backup.getAbsolutePath());
            }

            if (file_origion.exists()) {
                file_origion.delete();
            }
            result = file_temp.renameTo(file_origion);
            if (result == false) {
                errorBeans.add(new ProjectCheckErrorBean("saveXmlmap", "将临时文件修改为地图文档失败", -300));
            }

            String message =
                    result ? "保存地图文档成功" : "保存地图文档失败：将临时文件修改为地图文档失败";
            MZLog.MZStabilityLog(message);
            // Posts event code 1 on success and 2 when the final rename fails; a failed temp write
            // posts MAPDOCUMENT_SAVE_FAIL above instead.
            EventBus.getDefault()
                    .post(new MapDocumentOperateEvent(
                            result ? 1 : 2, message));
        }
        return result;
    }

    /**
     * Serialises the map into a fresh DOM whose root element is "Map", filled by
     * XmlMap.Translator, and writes it as indented UTF-8 XML with a standalone declaration.
     * Returns true only when the transform completes; each caught failure adds one bean with code
     * -300, and the stream is flushed and closed either way.
     */
    public boolean saveXmlmap(XmlMap xmlmap, String mzmapPath,
                              List<ProjectCheckErrorBean> errorBeans) {
        boolean result = false;
        FileOutputStream os = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbFactory.newDocumentBuilder();
            Document doc = builder.newDocument();
            doc.appendChild(doc.createElement("Map"));

            new XmlMap.Translator(xmlmap).translate(doc);
            os = new FileOutputStream(new File(mzmapPath));

            StreamResult xmlResult = new StreamResult(os);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            transformer.transform(new DOMSource(doc), xmlResult);
            result = true;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            errorBeans.add(new ProjectCheckErrorBean("saveXmlmap", e.getMessage(), -300));
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            errorBeans.add(new ProjectCheckErrorBean("saveXmlmap", e.getMessage(), -300));
        } catch (TransformerException e) {
            e.printStackTrace();
            errorBeans.add(new ProjectCheckErrorBean("saveXmlmap", e.getMessage(), -300));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errorBeans.add(new ProjectCheckErrorBean("saveXmlmap", e.getMessage(), -300));
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 备份map文档
     *
     * @param mzmapPath
     */
    public boolean backupMzmap(String mzmapPath) {
        // Copies the document to "<path>_temp", then renames that to "<path>_backup", so the
        // document itself is never moved; returns false if the copy or the rename fails.
        MZLog.MZStabilityLog("mzmapPath = " + mzmapPath);
        boolean result = false;
        String temp_path = mzmapPath + "_temp";
        File file_temp = new File(temp_path);

        //如果已经有temp文件则删除
        if (file_temp.exists()) {
            file_temp.delete();
        }

        //保存一个临时文件
        if (FileUtils.copyFile(mzmapPath, temp_path)) {
            String backup_path = mzmapPath + "_backup";
            File file_backup = new File(backup_path);
            result = file_temp.renameTo(file_backup);
        }

        return result;
    }

}
