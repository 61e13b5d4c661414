/*
 * Manages the web tile layers of one map control: on setup it builds a list of tile sources from a
 * JSON schema file in the config directory, then from assets, and falls back to a built-in list,
 * and wraps each source in a hidden MzWebTileLayer. Visibility changes keep two lists in step:
 * every layer, and the ones currently shown. Showing or hiding a layer also switches the map's
 * coordinate system, and showing a layer hides every visible layer with a different srid.
 * initLayer must run first, because dialogs, coordinate switching and asset lookups use the
 * control and activity it stores. A static pool of eight threads is created lazily and shared by
 * all instances.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.app.Activity;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.draderio.mapzone.utils.AlertDialogs;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.MzThreadFactory;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.MzThreadPoolExecutor;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 瓦片图层管理器
 *
 */
public class TileLayerManager implements MzTileConstants {


    /**
     * Every layer in the order it was added; name and source-key lookups scan this list and return
     * the first match.
     */
    private List<ILayer> layers = new ArrayList<>();
    /**
     * Layers shown through this manager, in the order they were shown; getTopVisibleLayer returns
     * the first still-visible entry.
     */
    private List<ILayer> showLayers = new ArrayList<>();

    /**
     * Set by initLayer and needed by showErrorDialog and the coordinate-system switching in
     * setLayerVisible.
     */
    private MapControl mapControl;

    /**
     * Static, so one download pool is shared by every manager instance.
     */
    private static MzThreadPoolExecutor tileThreadPoolExecutor;

    // 谷歌卫星底图
    public static String GOOGLE_SAT_MCT = "谷歌卫星";
    /**
     * The _KEY values are the source keys stored on layers; they are upper case, so
     * getLayerBySourceKey, which upper-cases its argument, can match them.
     */
    public static String GOOGLE_SAT_MCT_KEY = "GOOGLE_SAT_MCT";
    /**
     * The {x}, {y} and {z} markers in these URL templates stand for the tile column, row and zoom
     * level.
     */
    public static String GOOGLE_SAT_MCT_URL = "http://mt0.google.cn/vt/lyrs=s&src=app&x={x}&y={y}&z={z}&scale=1&s=Galil";

    // 谷歌卫星(标注)
    public static String GOOGLE_SATLABEL_MCT = "谷歌卫星(标注)";
    public static String GOOGLE_SATLABEL_MCT_KEY = "GOOGLE_SATLABEL_MCT";
    public static String GOOGLE_SATLABEL_MCT_URL = "http://mt0.google.cn/vt/lyrs=h&src=app&x={x}&y={y}&z={z}&scale=1&s=Galil";

    // 谷歌地图
    public static String GOOGLE_STREET_MCT = "谷歌街道";
    public static String GOOGLE_STREET_MCT_KEY = "GOOGLE_STREET_MCT";
    public static String GOOGLE_STREET_MCT_URL = "http://mt2.google.cn/vt/lyrs=m@218000000&hl=en&src=app&x={x}&y={y}&z={z}&scale=1&s=";

    // 天地图影像(墨卡托)
    public static String TIANDITU_SAT_MCT = "天地图影像(墨卡托)";
    public static String TIANDITU_SAT_MCT_KEY = "TIANDITU_SAT_MCT";
    public static String TIANDITU_SAT_MCT_URL = "http://t0.tianditu.cn/DataServer?T=img_w&x={x}&y={y}&l={z}";

    // 天地图标注(墨卡托)
    public static String TIANDITU_LABEL_MCT = "天地图标注(墨卡托)";
    public static String TIANDITU_LABEL_MCT_KEY = "TIANDITU_LABEL_MCT";
    public static String TIANDITU_LABEL_MCT_URL = "http://t0.tianditu.cn/DataServer?T=cia_w&x={x}&y={y}&l={z}";

    // 天地图影像
    public static String TIANDITU_SAT_WGS1984 = "天地图影像";
    public static String TIANDITU_SAT_WGS1984_KEY = "TIANDITU_SAT_WGS1984";
    public static String TIANDITU_SAT_WGS1984_URL = "http://t4.tianditu.gov.cn/DataServer?T=img_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";

    // 天地图标注
    public static String TIANDITU_SAT_WGS1984_LABEL = "天地图标注";
    public static String TIANDITU_SAT_WGS1984_LABEL_KEY = "TIANDITU_SAT_WGS1984_LABEL";
    public static String TIANDITU_SAT_WGS1984_LABEL_URL = "http://t4.tianditu.gov.cn/DataServer?T=cia_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";

    // 街道（OSM）
    public static String OSM_OPENSTREETMAP_MCT = "街道（OSM）";
    public static String OSM_OPENSTREETMAP_MCT_KEY = "OSM_OPENSTREETMAP_MCT";
    public static String OSM_OPENSTREETMAP_MCT_URL = "http://tile.openstreetmap.org/{z}/{x}/{y}.png";
    
    // 公共等高线
    public static String OUTDOORS_MCT = "公共等高线";
    public static String OUTDOORS_MCT_KEY = "OUTDOORS_MCT";
    public static String OUTDOORS_MCT_URL = "https://b.tile.thunderforest.com/cycle/{z}/{x}/{y}.png?apikey=YOUR_THUNDERFOREST_API_KEY";

    // 网络瓦片图层的sourceKey列表（顺序与图层列表顺序一致）
    private List<String> webTileLayerShowList = new ArrayList<>();
    /**
     * Stored by getInitTileLayerList and read by isFileExists, so isFileExists only works after
     * that call.
     */
    private Activity activity;

    /**
     * 初始化数据瓦片图层（为地图控件添加数据瓦片图层）
     *
     * @param mapControl 图层属于的某个地图控件
     */
    public void initLayer(MapControl mapControl) {

        // Stored before the list is loaded, because parse errors during loading open dialogs
        // through this control's context.
        this.mapControl = mapControl;
        // Rebuilding clears the previous layers and keys, but showLayers is left as it was.
        layers.clear();
        webTileLayerShowList.clear();

        // 初始化底图列表
        List<TileLayerParameter> tileLayerParameterList = getInitTileLayerList((Activity) mapControl.getContext());
        // Each source becomes a hidden layer, and its key is recorded in the same order, which
        // getWebTileLayerList later follows.
        for (TileLayerParameter layerParam : tileLayerParameterList) {
            addLayerAndSetUnVisible(layerParam);
            webTileLayerShowList.add(layerParam.getSourceKey());
        }
    }

    /**
     * 根据sourceKey获取网络数据瓦片图层
     *
     * @param sourceKey
     * @return
     */
    public ILayer getLayerBySourceKey(String sourceKey) {
        // Returns null for a null or empty key, or when nothing matches.
        ILayer layer = null;
        if (!TextUtils.isEmpty(sourceKey)) {
            // The upper-cased key is compared exactly, so a layer whose stored key contains
            // lower-case letters is never found here.
            sourceKey = sourceKey.toUpperCase();
            for (ILayer tempLayer : layers) {
                if (sourceKey.equals(tempLayer.getSourceKey())) {
                    layer = tempLayer;
                    break;
                }
            }
        }
        return layer;
    }

    /**
     * Builds the list from webTileLayerShowList, so order follows the loaded schema, not the
     * layers list. Keys whose layer was removed return null and are skipped; after cleanWebLayer
     * the result is empty.
     */
    public List<MzWebTileLayer> getWebTileLayerList() {
        List<MzWebTileLayer> webTileLayerList = new ArrayList<>();
        for (String sourceKey : webTileLayerShowList) {
            ILayer layer = getLayerBySourceKey(sourceKey);
            if (layer != null) {
                webTileLayerList.add((MzWebTileLayer) layer);
            }
        }
        return webTileLayerList;
    }

    /**
     * 获取初始影像列表（优先读取配置目录下的app_tilelist.schema，其次assets，否则使用默认列表）
     *
     * @return
     */
    private List<TileLayerParameter> getInitTileLayerList(Activity activity) {
        // Precedence: the file in the config directory, then the file in assets, then the built-in
        // defaults.
        this.activity = activity;
        List<TileLayerParameter> tileLayerParameterList = new ArrayList<TileLayerParameter>();
        try {
            File tilesSchemaFile = new File(MapzoneConfig.getInstance().getConfigPath() + "/app_tilelist.schema");
            if (tilesSchemaFile.exists()) {
                // The stream is closed in getTileLayerListByStream when its BufferedReader is
                // closed.
                FileInputStream in = new FileInputStream(tilesSchemaFile);
                tileLayerParameterList = getTileLayerListByStream(in);
            } else if (isFileExists("app_tilelist.schema")) {
                //读取assets下的app_tilelist.schema文件
                InputStream is = activity.getResources().getAssets().open("app_tilelist.schema");
                tileLayerParameterList = getTileLayerListByStream(is);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty result means no file, a read or parse failure, or an unknown version. In each
        // case the defaults are used, so the map always gets at least the five built-in sources.
        if (tileLayerParameterList.isEmpty()) {
            tileLayerParameterList = getDefaultTileLayerList();
        }
        return tileLayerParameterList;
    }

    /**
     * 获取默认网络瓦片列表
     *
     * @return
     */
    private List<TileLayerParameter> getDefaultTileLayerList() {
        // Five sources with 256-pixel tiles: two Tianditu layers on the CGCS2000 schema and three
        // Google layers on the Mercator schema.
        List<TileLayerParameter> tileLayerParameterList = new ArrayList<TileLayerParameter>();

		//天地图影像
        TileLayerParameter tiandituTlementLayer = new TileLayerParameter(TIANDITU_SAT_WGS1984, TIANDITU_SAT_WGS1984_KEY, TileSchema.createDefaultCGCS2000TileSchema(), TIANDITU_SAT_WGS1984_URL, 256);
        tileLayerParameterList.add(tiandituTlementLayer);

        //天地图标注
        TileLayerParameter tiandituLabelTileLayer = new TileLayerParameter(TIANDITU_SAT_WGS1984_LABEL, TIANDITU_SAT_WGS1984_LABEL_KEY, TileSchema.createDefaultCGCS2000TileSchema(), TIANDITU_SAT_WGS1984_LABEL_URL, 256);
        tileLayerParameterList.add(tiandituLabelTileLayer);
        
		//谷歌卫星底图
        TileLayerParameter googleSatTileLayer = new TileLayerParameter(GOOGLE_SAT_MCT, GOOGLE_SAT_MCT_KEY, TileSchema.createDefaultMercatorTileSchema(), GOOGLE_SAT_MCT_URL, 256);
        tileLayerParameterList.add(googleSatTileLayer);

        //谷歌卫星(标注)
        TileLayerParameter googleSatLabelTileLayer = new TileLayerParameter(GOOGLE_SATLABEL_MCT, GOOGLE_SATLABEL_MCT_KEY, TileSchema.createDefaultMercatorTileSchema(), GOOGLE_SATLABEL_MCT_URL, 256);
        tileLayerParameterList.add(googleSatLabelTileLayer);

        //谷歌地图
        TileLayerParameter googleStreetTileLayer = new TileLayerParameter(GOOGLE_STREET_MCT, GOOGLE_STREET_MCT_KEY, TileSchema.createDefaultMercatorTileSchema(), GOOGLE_STREET_MCT_URL, 256);
        tileLayerParameterList.add(googleStreetTileLayer);
		
        return tileLayerParameterList;
    }

    /**
     * 从app_tilelist.schema文件流中获取网络瓦片列表
     *
     * @return
     */
    public List<TileLayerParameter> getTileLayerListByStream(InputStream in) {
        // Errors are reported through a dialog and give an empty list, never an exception.
        List<TileLayerParameter> tileLayerParameterList = new ArrayList<>();
        String json = "";
        BufferedReader br = null;
        InputStreamReader reader = null;
        try {
            StringBuilder stringBuilder = new StringBuilder("");
            // Decoded as UTF-8 so that Chinese layer names in the file survive.
            reader = new InputStreamReader(in, "UTF-8");
            br = new BufferedReader(reader);
            String line;
            // Lines are joined without separators and blank lines are dropped; whitespace between
            // JSON tokens is not needed, so the parsed object is the same.
            while ((line = br.readLine()) != null) {
                if (!TextUtils.isEmpty(line))
                    stringBuilder.append(line);
            }
            json = stringBuilder.toString();
            // A file of only blank lines ends up here as an empty string.
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                tileLayerParameterList = analysisTileSchemaFile(jsonObject);
            } else {
                showErrorDialog("读取app_tilelist.schema文件失败，失败原因：文件内容为空");
            }
        } catch (IOException e) {
            e.printStackTrace();
            String msg = String.valueOf(e.getMessage());
            showErrorDialog("读取app_tilelist.schema文件失败," + "失败原因：" + msg);
        } catch (JSONException e) {
            String msg = e.getMessage().toString();
            showErrorDialog("解析app_tilelist.schema文件失败," + "失败原因：" + msg);
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and the caller's stream.
            if (br != null) {
                try {
                    br.close();
                    br = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tileLayerParameterList;
    }

    /**
     * Needs mapControl, so it is only usable after initLayer has stored the control.
     */
    private void showErrorDialog(String msg) {
        AlertDialogs.getInstance().showCustomViewDialog(mapControl.getContext(), "加载影像文件错误提示", msg);
    }

    /**
     * 添加瓦片图层 并设置为不可见 需要手动调用刷新地图 不然无法显示到地图中
     */
    public void addLayerAndSetUnVisible(TileLayerParameter parameter) {
        // The layer is not added to showLayers and no refresh is done; a later setLayerVisible
        // shows it. Unlike addLayer, duplicates are not checked.
        MzWebTileLayer webTileLayer = new MzWebTileLayer(parameter, mapControl);
        webTileLayer.setLayerVisible(false);
        layers.add(webTileLayer);
    }

    /**
     * 获取在线影像下载线程池 如果为空 实例化
     */
    public static MzThreadPoolExecutor getTitleThreadPoolExecutor() {
        // Created on first call with eight threads and a named thread factory, then reused.
        if (tileThreadPoolExecutor == null) {
            tileThreadPoolExecutor = MzThreadPoolExecutor.newFixedThreadPool(8);
            tileThreadPoolExecutor.setThreadFactory(new MzThreadFactory("在线影像下载"));
        }
        return tileThreadPoolExecutor;
    }

    /**
     * 获取当前显示的图层列表
     *
     * @return
     */
    public List<ILayer> getShowLayers() {
        // The live list is returned, so callers' changes affect this manager's state.
        return this.showLayers;
    }

    /**
     * Also the live list; cleanWebLayer and removeLayer change it in place.
     */
    public List<ILayer> getLayers() {
        return this.layers;
    }

    /**
     * 设置全部图层的可见性
     *
     * @param isVisible
     */
    public void setAllLayerVisible(boolean isVisible) {
        // showLayers is rebuilt from scratch: empty when hiding, or every layer in layers order
        // when showing.
        showLayers.clear();
        for (int i = 0; i < layers.size(); i++) {
            ILayer layer = layers.get(i);
            layer.setLayerVisible(isVisible);
            if (isVisible) {
                showLayers.add(layer);
            }
        }
    }

    /**
     * 显示或者隐藏指定图层
     *
     * @param name      图层名称
     * @param isVisible 是否显示
     */
    public void setLayerVisible(String name, boolean isVisible) {
        // Always refreshes the map tiles afterwards.
        setLayerVisible(name, isVisible, true);
    }

    /**
     * 显示或者隐藏指定图层
     *
     * @param name      图层名称
     * @param isVisible 是否显示
     */
    public void setLayerVisible(String name, boolean isVisible, boolean isRefreshMap) {
        // Names match case-insensitively, and only the first layer with that name is affected. If
        // nothing matches, layer ends as null, so the srid check below is skipped.
        ILayer layer = null;
        for (int i = 0; i < layers.size(); i++) {
            layer = layers.get(i);
            if (layer.getName().compareToIgnoreCase(name) == 0) {
                layer.setLayerVisible(isVisible);
                // The hidden layer is still in showLayers here, but getTopVisibleLayer skips it
                // because it is no longer visible.
                if (!isVisible) {//隐藏图层后，找最上层显示图层的投影坐标系
                    ILayer topLayer = getTopVisibleLayer();
                    // With nothing visible, the map goes back to its original coordinate system if
                    // it has one; otherwise it keeps the current one.
                    if (topLayer == null && mapControl.getGeoMap().getOriginCoordinateSystem() != null) {
                        mapControl.getGeoMap().setCoordinateSystem(mapControl.getGeoMap().getOriginCoordinateSystem());
                    } else if (topLayer != null) {
                        mapControl.getGeoMap().setCoordinateSystem(topLayer.getCoordinateSystem());
                    }

                    for (ILayer showLayer : showLayers) {
                        if (layer.getName().compareToIgnoreCase(showLayer.getName()) == 0) {
                            showLayers.remove(showLayer);
                            break;
                        }
                    }
                } else {//显示图层
                    // The map takes the new layer's coordinate system, and the layer is appended
                    // to showLayers.
                    showLayerOnlyAndChangeMapCoordinateSystem(name);
                    // No duplicate check, so showing an already shown layer adds a second entry.
                    showLayers.add(layer);
                }
                // This break keeps layer pointing at the match; the reset to null below runs only
                // for layers that did not match.
                break;
            }
            layer = null;
        }

        // Example: layer A with srid 1 is visible and layer B with srid 2 is shown. The loop finds
        // A, hides everything, re-shows only B and leaves showLayers as [B]. If every visible
        // layer shares B's srid, nothing changes.
        if (isVisible && layer != null) {

            for (ILayer tempLayer : layers) {
                //已显示图层与当前图层坐标系不同时，只保留当前图层
                if (tempLayer.getLayerVisible() == true && tempLayer.getCoordinateSystem().getSrid() != layer.getCoordinateSystem().getSrid()) {
                    this.setAllLayerVisible(false);
                    layer.setLayerVisible(isVisible);
                    showLayers.add(layer);
                    break;
                }
            }
        }
        // Callers that change several layers can pass false and refresh once at the end.
        if (isRefreshMap) {
            mapControl.getGeoMap().refreshTile();//刷新地图
        }
    }

    /**
     * 添加一个图层
     *
     * @param layer
     * @return
     */
    public boolean addLayer(ILayer layer) {
        // The lookup passes the layer's source key to getLayer, which compares it with layer
        // names. The method returns true whether or not the layer was added.
        ILayer targetLay = getLayer(layer.getSourceKey());
        if (targetLay == null) {
            this.layers.add(layer);
        }
        return true;
    }

    /**
     * 根据图层名称获取图层对象
     *
     * @param name
     * @return
     */
    public ILayer getLayer(String name) {

        // The search is case-insensitive and returns the first match, or null.
        ILayer layer = null;
        for (int i = 0; i < layers.size(); i++) {
            layer = layers.get(i);
            if (layer.getName().compareToIgnoreCase(name) == 0) {
                break;
            }
            layer = null;
        }
        return layer;
    }

    /**
     * 获取最上层显示图层
     */
    public ILayer getTopVisibleLayer() {
        // Layers shown first come first in showLayers, so this returns the earliest-shown layer
        // that is still visible.
        for (int i = 0; i < showLayers.size(); i++) {
            ILayer layer = showLayers.get(i);
            if (layer.getLayerVisible())
                return layer;
        }
        return null;
    }

    /**
     * 清除所有网络瓦片图层
     */
    public void cleanWebLayer() {
        // Iterates backwards so that removing an item does not shift the items still to be
        // visited.
        for (int i = layers.size() - 1; i >= 0; i--) {
            ILayer layer = layers.get(i);
            if (layer instanceof MzWebTileLayer) {
                // Each hide updates showLayers and the map's coordinate system, and refreshes the
                // map, once per removed layer.
                setLayerVisible(layer.getName(), false);
                // webTileLayerShowList keeps the keys; getWebTileLayerList then skips them because
                // the lookups fail.
                layers.remove(layer);
            }
        }
    }

    /**
     * 移除图层
     *
     * @param name 图层名称
     */
    public void removeLayer(String name) {


        // Unlike cleanWebLayer, the map's coordinate system and tiles are not updated here.
        ILayer layer = null;
        for (int i = 0; i < layers.size(); i++) {
            layer = layers.get(i);
            // Only the first layer with a matching name is removed. Its visibility is left
            // untouched, and it is also dropped from showLayers.
            if (layer.getName().compareToIgnoreCase(name) == 0) {
                layers.remove(i);
                showLayers.remove(layer);
                break;
            }
        }

    }

    /**
     * 将地图坐标系切换为指定图层的坐标系
     *
     * @param curName
     */
    private void showLayerOnlyAndChangeMapCoordinateSystem(String curName) {
        // Callers have already matched curName to a layer, so getLayer finds it. Only the
        // coordinate system is changed; other layers' visibility is not touched.
        ILayer layer = getLayer(curName);
        CoordinateSystem system = layer.getCoordinateSystem();

        mapControl.getGeoMap().setCoordinateSystem(system);
    }

    /**
     * 根据版本号解析出不同瓦片图层列表
     *
     * @param jsonObject 从瓦片配置文件中获取的JSONObject
     */
    public List<TileLayerParameter> analysisTileSchemaFile(JSONObject jsonObject) throws JSONException {
        List<TileLayerParameter> tileLayerParameterList = new ArrayList<>();
        // A missing version throws JSONException, which getTileLayerListByStream reports. Any
        // version other than 1001, 1002 or 1003 gives an empty list, so getInitTileLayerList falls
        // back to the defaults.
        String schemaVersion = jsonObject.getString("version");
        switch (schemaVersion) {
            case "1001":
                tileLayerParameterList = analysisTileSchemaFile1001(jsonObject, tileLayerParameterList);
                break;
            case "1002":
                tileLayerParameterList = analysisTileSchemaFile1002(jsonObject, tileLayerParameterList);
                break;
            case "1003":
                tileLayerParameterList = analysisTileSchemaFile1003(jsonObject, tileLayerParameterList);
                break;
        }
        return tileLayerParameterList;
    }

    /**
     * Each member of tileLayerParameter is one source; the member name becomes the layer name.
     * Every listed field is required.
     */
    private List<TileLayerParameter> analysisTileSchemaFile1001(JSONObject jsonObject, List<TileLayerParameter> tileLayerParameterList) {
        String tileName = "";
        try {
            JSONObject indexObject = jsonObject.getJSONObject("tileLayerParameter");
            Iterator<String> keys = indexObject.keys();
            while (keys.hasNext()) {
                tileName = keys.next();
                JSONObject keyObject = indexObject.getJSONObject(tileName);
                // 获取影像源的key
                String key = keyObject.getString("key");
                // 图片大小
                int imageSize = keyObject.getInt("size");
                // 服务地址
                List<String> urls = new ArrayList<>();
                // Several URLs may be listed, but only the first is passed to the layer.
                JSONArray urlsObject = keyObject.getJSONArray("url");
                for (int j = 0; j < urlsObject.length(); j++) {
                    urls.add(urlsObject.getString(j));
                }
                // 影像源坐标系
                int imageSrid = keyObject.getInt("srid");
                // 基准点
                double originX = keyObject.getDouble("origin_x");
                double originY = keyObject.getDouble("origin_y");
                // 地图缩放
                int minLevel = keyObject.getInt("min_level");
                int maxLevel = keyObject.getInt("max_level");
                // 第一层的比例尺分辨率
                double firstLevelResolution = keyObject.getDouble("minLevelResolution");
                // 第一层矩阵数
                double firstWidth = keyObject.getDouble("width");
                double firstHeight = keyObject.getDouble("height");
                // Version 1001 uses the eight-argument schema with no extra flag.
                TileSchema tileSchema = new TileSchema(CoordinateSystem.create(imageSrid), originX, originY, minLevel, maxLevel,
                        firstLevelResolution, firstWidth, firstHeight);
                TileLayerParameter parameter = new TileLayerParameter(tileName, key, tileSchema, urls.get(0), imageSize);
                tileLayerParameterList.add(parameter);
            }
        } catch (JSONException e) {
            // One bad entry discards every entry parsed so far, so the whole file falls back to
            // the defaults.
            showErrorDialog("解析app_tilelist.schema文件中的" + tileName + "失败," + "失败原因：" + e.getMessage().toString());
            tileLayerParameterList.clear();
            e.printStackTrace();
        }
        return tileLayerParameterList;
    }

    /**
     * Same fields as 1001, plus a required originIsEarthCenter flag.
     */
    private List<TileLayerParameter> analysisTileSchemaFile1002(JSONObject jsonObject, List<TileLayerParameter> tileLayerParameterList) {
        String tileName = "";
        try {
            JSONObject indexObject = jsonObject.getJSONObject("tileLayerParameter");
            Iterator<String> keys = indexObject.keys();
            while (keys.hasNext()) {
                tileName = keys.next();
                JSONObject keyObject = indexObject.getJSONObject(tileName);
                // 获取影像源的key
                String key = keyObject.getString("key");
                // 图片大小
                int imageSize = keyObject.getInt("size");
                // 服务地址
                List<String> urls = new ArrayList<>();
                JSONArray urlsObject = keyObject.getJSONArray("url");
                for (int j = 0; j < urlsObject.length(); j++) {
                    urls.add(urlsObject.getString(j));
                }
                // 影像源坐标系
                int imageSrid = keyObject.getInt("srid");
                // 基准点
                double originX = keyObject.getDouble("origin_x");
                double originY = keyObject.getDouble("origin_y");
                // 地图缩放
                int minLevel = keyObject.getInt("min_level");
                int maxLevel = keyObject.getInt("max_level");
                // 第一层的比例尺分辨率
                double firstLevelResolution = keyObject.getDouble("minLevelResolution");
                // 第一层矩阵数
                double firstWidth = keyObject.getDouble("width");
                double firstHeight = keyObject.getDouble("height");
                // 是否以地球中心计算基准点坐标
                boolean originIsEarthCenter = keyObject.getBoolean("originIsEarthCenter");
                // The flag goes to the nine-argument schema constructor.
                TileSchema tileSchema = new TileSchema(CoordinateSystem.create(imageSrid), originX, originY, minLevel, maxLevel,
                        firstLevelResolution, firstWidth, firstHeight, originIsEarthCenter);
                TileLayerParameter parameter = new TileLayerParameter(tileName, key, tileSchema, urls.get(0), imageSize);
                tileLayerParameterList.add(parameter);
            }

        } catch (JSONException e) {
            // As in 1001, the list is cleared, so no partial list is returned.
            showErrorDialog("解析app_tilelist.schema文件中的" + tileName + "失败," + "失败原因：" + e.getMessage().toString());
            tileLayerParameterList.clear();
            e.printStackTrace();
        }
        return tileLayerParameterList;
    }

    /**
     * Same as 1002, except that the flag is read from IsYAxisToNorth (capital I) and the tile
     * extent is read from left, right, bottom and top.
     */
    private List<TileLayerParameter> analysisTileSchemaFile1003(JSONObject jsonObject, List<TileLayerParameter> tileLayerParameterList) {
        String tileName = "";
        try {
            JSONObject indexObject = jsonObject.getJSONObject("tileLayerParameter");
            Iterator<String> keys = indexObject.keys();
            while (keys.hasNext()) {
                tileName = keys.next();
                JSONObject keyObject = indexObject.getJSONObject(tileName);
                // 获取影像源的key
                String key = keyObject.getString("key");
                // 图片大小
                int imageSize = keyObject.getInt("size");
                // 服务地址
                List<String> urls = new ArrayList<>();
                JSONArray urlsObject = keyObject.getJSONArray("url");
                for (int j = 0; j < urlsObject.length(); j++) {
                    urls.add(urlsObject.getString(j));
                }
                // 影像源坐标系
                int imageSrid = keyObject.getInt("srid");
                // 基准点
                double originX = keyObject.getDouble("origin_x");
                double originY = keyObject.getDouble("origin_y");
                // 地图缩放
                int minLevel = keyObject.getInt("min_level");
                int maxLevel = keyObject.getInt("max_level");
                // 第一层的比例尺分辨率
                double firstLevelResolution = keyObject.getDouble("minLevelResolution");
                // 第一层矩阵数
                double firstWidth = keyObject.getDouble("width");
                double firstHeight = keyObject.getDouble("height");
                // Y轴是否朝北
                boolean IsYAxisToNorth = keyObject.getBoolean("IsYAxisToNorth");
                // 瓦片范围：左右与上下
                double left = keyObject.getDouble("left");
                double right = keyObject.getDouble("right");
                double bottom = keyObject.getDouble("bottom");
                double top = keyObject.getDouble("top");
                // IsYAxisToNorth is passed in the same position as originIsEarthCenter in 1002.
                TileSchema tileSchema = new TileSchema(CoordinateSystem.create(imageSrid), originX, originY, minLevel, maxLevel,
                        firstLevelResolution, firstWidth, firstHeight, IsYAxisToNorth);
                // The extent is applied after construction: left and right become x bounds, bottom
                // and top become y bounds.
                tileSchema.setxMax(right);
                tileSchema.setxMin(left);
                tileSchema.setyMax(top);
                tileSchema.setyMin(bottom);
                TileLayerParameter parameter = new TileLayerParameter(tileName, key, tileSchema, urls.get(0), imageSize);
                tileLayerParameterList.add(parameter);
            }

        } catch (JSONException e) {
            // Any missing field, including the extent fields, empties the list.
            showErrorDialog("解析app_tilelist.schema文件中的" + tileName + "失败," + "失败原因：" + e.getMessage().toString());
            tileLayerParameterList.clear();
            e.printStackTrace();
        }
        return tileLayerParameterList;
    }

    /**
     * 检测文件是否存在于assets目录
     *
     * @param fileName
     * @return
     */
    public boolean isFileExists(String fileName) {
        // Uses the activity stored by getInitTileLayerList. Only the root of assets is listed, so
        // names in subfolders are never found.
        AssetManager asset = activity.getAssets();
        try {
            String str[] = asset.list("");
            for (int i = 0; i < str.length; i++) {
                // The requested name is trimmed before the exact comparison; an I/O error counts
                // as not found.
                if (str[i].equals(fileName.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
