/*
 * Builds the bottom panel for downloading offline map imagery and turns the user's choices into
 * one download task. The user picks how to set the area (drawing it by hand, selecting a feature
 * or choosing an administrative division) and ticks zoom levels in a grid. updateView then
 * estimates the tile count and storage size from the selected geometry and levels. download()
 * builds a task for the first visible web tile layer, registers it with MzOfflineTaskManager and
 * starts MzOfflineService. Static fields (taskName, isInTheLocation, downloadViewLargeProportion)
 * carry state across instances. onCreateView must run first: it reads the screen orientation and
 * size, and it creates the grid adapter that the other methods use.
 */
package cn.dradavo.mapzone.wiget.offline;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.MainActivity;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.Level;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.LevelsAdapter;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.MapLevelFragment;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.MapLevelStateActivity;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.PoliticalDivisionFragment;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginCASActivity;

import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerParameter;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/***
 * @Discription 下载影像默认界面
 */

public class DownloadOfflineView extends BaseOfflineView {

    private static final long SIZE_B = 1;// 1B
    private static final long SIZE_K = 1024;// 1K
    private static final long SIZE_M = 1024 * 1024;
    private static final long SIZE_G = 1024 * 1024 * 1024;
    /**
     * The 1024L literal makes this product a long; four int factors of 1024 would overflow int.
     * The smaller constants still fit in an int.
     */
    private static final long SIZE_T = 1024L * 1024 * 1024 * 1024;
    /**
     * A task name the user entered by hand. getDefaultTaskName reads it and clearLastState resets
     * it to "", so it only applies to the action that is current.
     */
    public static String taskName;
    private ViewGroup contentView;
    private GridView gvSelectLevel;
    private TextView tvHandPainted;// 手绘选择
    private TextView tvFeature;// 选择图斑
    private TextView tvAdministrativeDivision;// 行政区划
    private TextView tvTitleCount;// 数量
    private TextView tvTitleSize;// 占用内存
    private long tileCount;
    /**
     * Starts at -1, which matches none of the ACTION_TYPE constants, so the first setActionType
     * call always passes its change check.
     */
    private int actionType = -1;// 动作类型
    /**
     * 手绘选择
     */
    public final static int ACTION_TYPE_HAND_PAINTED = 0;
    /**
     * 选择图斑
     */
    public final static int ACTION_TYPE_SELECT_FEATURE = 1;
    /**
     * 行政区划
     */
    public final static int ACTION_TYPE_SELECT_DISTRICT = 2;
    private PoliticalDivisionFragment politacalDivisionFragment;
    public static boolean isInTheLocation = false;//是否需要从定位界面返回上一级
    public static  boolean downloadViewLargeProportion = false;//下载界面占比过大
    private float screenHeightPixels;
    private float screenWidthPixels;
    private Configuration mConfiguration;
    /**
     * Screen orientation captured by initScreenHW. It decides the grid layout, the extra portrait
     * grid cells and where the level and division fragments are shown.
     */
    private int ori;

    public DownloadOfflineView(Context context, MapControl mapControl, String sourceKey) {
        super(context, mapControl, sourceKey);
        MZLog.MZStabilityLog("DownloadOfflineView，执行影像下载 ");
    }

    /**
     * Opens LoginCASActivity with a fixed set of version and service extras. It is used only when
     * the district option needs a login and none is active.
     */
    private void user_infor(Context context) {
        Intent intentLogin = new Intent(context, LoginCASActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
        bundle.putString(LoginCAS.VERSION, "1001");
        bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
        bundle.putString(LoginCAS.PROJECTID, "");
        bundle.putString(LoginCAS.SERVICE, Constances.SERVICE_URL());
        intentLogin.putExtras(bundle);
        context.startActivity(intentLogin);
    }

    private List<Level> downloadLevels;
    private LevelsAdapter levelsAdapter;

    /**
     * Fills in the levels below a newly ticked level, unless a higher level is already ticked.
     * Example with levels 10..18 and nothing ticked above 14: ticking 14 also ticks 10 through 14.
     * If 16 is already ticked, ticking 14 changes nothing else.
     */
    private void autoSelectLevels(int clockLevel) {
        List<Level> datas = levelsAdapter.getData();
        for (Level level : datas) {
            if (level.isSelect() && level.getLevel() > clockLevel) {
                return;
            }
        }
        for (Level level : datas) {
            if (level.getLevel() <= clockLevel) {
                level.setSelect(true);
            }
        }
    }

    /**
     * Sends panel button taps to close, download or one of the three area-selection modes, using
     * the view id. Each mode first resets the bottom fragment manager through initCurrentFragment.
     */
    private View.OnClickListener buttonListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_canel_clip_pager) {
                close();
            } else if (id == R.id.tv_dowload_clip_pager) {
                download();
            } else if (id == R.id.tv_hand_painted_download_offline) {// 手绘
                Toast.makeText(context, "请在地图上绘制要下载影像的范围", Toast.LENGTH_LONG).show();
                MainActivity.uniBottomFragmentManager.initCurrentFragment();
                setActionType(ACTION_TYPE_HAND_PAINTED);
            } else if (id == R.id.tv_selected_feature_download_offline) {// 选择图斑
                Toast.makeText(context, "请在地图上选择要下载的图斑（要素）", Toast.LENGTH_LONG).show();
                MainActivity.uniBottomFragmentManager.initCurrentFragment();
                setActionType(ACTION_TYPE_SELECT_FEATURE);
            } else if (id == R.id.tv_selected_administrative_division_download_offline) {// 行政区划
                // With district data version 2, choosing a division requires a login. Without one,
                // the login screen opens and the action type stays as it was.
                if (AppSettingsConfig.getInstance().getOffline_get_district_data_version() == 2 && !isLogin()) {
                    Toast.makeText(context, "请登录后，再进行下载。", Toast.LENGTH_LONG).show();
                    user_infor(context);
                } else {
                    Toast.makeText(context, "请在政区列表选择要下载的政区", Toast.LENGTH_LONG).show();
                    MainActivity.uniBottomFragmentManager.initCurrentFragment();
                    setActionType(ACTION_TYPE_SELECT_DISTRICT);
                }
            }
        }
    };

    /**
     * Handles taps on level cells. The adapter position is read from the view tag.
     */
    private View.OnClickListener levelsItemListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            //竖屏
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                // 显示查看详情界面
                if (position == downloadLevels.size() + 2) {
                    Intent intent = new Intent(context, MapLevelStateActivity.class);
                    context.startActivity(intent);
                    return;
                } else if (position == downloadLevels.size() + 1) {
                    return;
                } else if (position == downloadLevels.size()) {
                    return;
                }
            }
            // A hand-drawn sketch is finished first, so the estimate below uses the completed
            // shape.
            if (actionType == ACTION_TYPE_HAND_PAINTED) {
                sketchFinish();
            }
            Level item = levelsAdapter.getItem(position);
            boolean select = !item.isSelect();
            item.setSelect(select);
            // Ticking a level may tick lower levels too (see autoSelectLevels). Unticking affects
            // only that one level.
            if (select) {
                autoSelectLevels(item.getLevel());
            }
            levelsAdapter.notifyDataSetChanged();
            updateView();
        }
    };

    /**
     * Highlights the current mode and recomputes the estimated tile count and size shown in the
     * panel. It runs after level taps, on resume and when a division is located.
     */
    @Override
    protected void updateView() {
        if (actionType == ACTION_TYPE_HAND_PAINTED) {
            tvHandPainted.setBackgroundResource(R.color.gps_blue);
        } else if (actionType == ACTION_TYPE_SELECT_FEATURE) {
            tvFeature.setBackgroundResource(R.color.gps_blue);
        } else if (actionType == ACTION_TYPE_SELECT_DISTRICT) {
            tvAdministrativeDivision.setBackgroundResource(R.color.gps_blue);
        }

        int[] selectLevels = levelsAdapter.getSelectLevels();
        IGeometry iGeometry = getDownloadOffGeometry();

        //计算范围总片数
        if (iGeometry != null) {
            // This count covers the tiles over the geometry's bounds. It is then scaled by the
            // share of the bounding box that the shape fills, with 3% added. Example: 10000 tiles
            // and a polygon covering half its envelope give (long)(0.5 × 10000) = 5000, then
            // round(5000 × 1.03) = 5150.
            long titleCout = getTitleCount(iGeometry, selectLevels);
            //根据多边形面积与外包多变形面积比例，同样比例计算范围内片数
            Envelope envelope = iGeometry.getEnvelope();
            GeoPolygon geoPolygon = envelopeToGeometry(envelope);
            //多边形面积
            double polygonArea = getGeometrArea(iGeometry);
            //外包多边形面积
            double area = geoPolygon.getAreaEx(ZoneType.getZoneTypeByValue(3));
            tileCount = (long) (polygonArea / area * titleCout);
            tileCount = Math.round(tileCount * 1.03);
        } else {
            tileCount = 0;
        }

        //数量
        tvTitleCount.setText("数量 ：约" + getTitleCount(tileCount) + " 张");
        //大小，每张按15k计算
        long size = tileCount * 15 * 1024;
        tvTitleSize.setText("占用内存 ：约" + getTitleSize(size));

    }


    //计算面积
    public static double getGeometrArea(IGeometry iGeometry) {
        double area = 0;
        switch (iGeometry.getGeometryType()) {
            case GeometryTypePolygon: {
                GeoPolygon geoPolygon = (GeoPolygon) iGeometry;
                area = geoPolygon.getAreaEx(ZoneType.getZoneTypeByValue(3));
                break;
            }
            case GeometryTypeMultiPolygon: {
                GeoMultiPolygon geoMultiPolygon = (GeoMultiPolygon) iGeometry;
                area = geoMultiPolygon.getAreaEx(ZoneType.getZoneTypeByValue(3));
                break;
            }
        }

        return area;
    }


    //通过范围生成面对象
    private GeoPolygon envelopeToGeometry(Envelope envelope) {
        List<GeoPoint> linePoints = new ArrayList<>();

        double xmax = envelope.getXMax();
        double xmin = envelope.getXMin();
        double ymax = envelope.getYMax();
        double ymin = envelope.getYMin();

        CoordinateSystem coordinateSystem = envelope.getCoordinateSystem();

        GeoPoint geoPoint = new GeoPoint(coordinateSystem, xmin, ymin);
        linePoints.add(geoPoint);

        GeoPoint geoPoint1 = new GeoPoint(coordinateSystem, xmax, ymin);
        linePoints.add(geoPoint1);

        GeoPoint geoPoint2 = new GeoPoint(coordinateSystem, xmax, ymax);
        linePoints.add(geoPoint2);

        GeoPoint geoPoint3 = new GeoPoint(coordinateSystem, xmin, ymax);
        linePoints.add(geoPoint3);

        linePoints.add(geoPoint);

        return pointToGeoPolygon(linePoints);
    }

    /**
     * Formats a tile count in Chinese large-number units with two decimals, using 亿 above
     * 100,000,000 and 万 above 10,000. The tests are strict, so exactly 10000 prints as "10000",
     * while 25000 becomes 2.5 with two decimals followed by 万.
     */
    private String getTitleCount(long tileCount) {
        //数量
        String titleCount;
        if (tileCount > 100000000) {
            titleCount = FileUtils.doubleToString(tileCount / 100000000.0, 2, false) + "亿";
        } else if (tileCount > 10000) {
            titleCount = FileUtils.doubleToString(tileCount / 10000.0, 2, false) + "万";
        } else {
            titleCount = Long.toString(tileCount);
        }
        return titleCount;
    }

    /**
     * Formats a byte count using the largest unit it strictly exceeds, with two decimals; for
     * example, 2048 becomes 2 KB. Values of zero or less, and values up to and including 1024,
     * keep the default " 0MB".
     */
    public static String getTitleSize(long time) {
        //大小
        String titleSzie = " 0MB";
        if (time > 0) {
            if (time > SIZE_T) {
                titleSzie = FileUtils.doubleToString((double) time / SIZE_T, 2, false) + "TB";
            } else if (time > SIZE_G) {
                titleSzie = FileUtils.doubleToString((double) time / SIZE_G, 2, false) + "GB";
            } else if (time > SIZE_M) {
                titleSzie = FileUtils.doubleToString((double) time / SIZE_M, 2, false) + "MB";
            } else if (time > SIZE_K) {
                titleSzie = FileUtils.doubleToString((double) time / SIZE_K, 2, false) + "KB";
            }
        }
        return titleSzie;
    }

    /**
     * 计算下载任务的总片数
     */
    private long getTitleCount(IGeometry downIGeometry, int[] selectLevels) {
        long count = 0;
        if (downIGeometry != null && selectLevels.length > 0) {
            MzWebTileLayer mzWebTileLayer = getDownloadWebTileLayers().get(0);
            TileSchema tileSchema = mzWebTileLayer.getTileSchema();
            List<TilesIndexBound> bounds = MzOfflineDownloadTask.getBounds(downIGeometry, selectLevels, tileSchema);
            for (TilesIndexBound bound : bounds) {
                count += bound.getTileCount();
            }
        }
        return count;
    }

    /**
     * Checks the inputs, with a toast for each failure, then starts one task and closes the panel.
     * The panel stays open if the geometry or levels are missing; it also stays open when no task
     * could be built because no layer is visible.
     */
    private void download() {
        IGeometry downIGeometry = getDownloadOffGeometry();
        int[] selectLevels = levelsAdapter.getSelectLevels();
        //空判断
        if (downIGeometry == null) {
            Toast.makeText(context, "未获取到影像下载的图形", Toast.LENGTH_LONG).show();
            return;
        }

        if (selectLevels == null || selectLevels.length <= 0) {
            Toast.makeText(context, "请选择影像下载的级别", Toast.LENGTH_LONG).show();
            return;
        }

        //创建任务列表
        ArrayList<MzOfflineDownloadTask> allTask = getAllTask(selectLevels, downIGeometry);
        if (allTask.size() == 0) {
            return;
        }
        // Only one task is started: the single task, or the last one when the list holds several.
        MzOfflineDownloadTask task = null;
        if (allTask.size() == 1) {
            task = allTask.get(0);
            downloadTask(task);
        } else {
            task = allTask.get(allTask.size() - 1);
            downloadTask(task);
        }
        close();
    }

    /**
     * The service receives only the task id, so the task is added to the manager before the
     * service is started.
     */
    private void downloadTask(MzOfflineDownloadTask task) {
        //添加任务
        MzOfflineTaskManager.getInstance().addTask(task);
        //开始下载
        MzOfflineService.startDownload(context, task.getId());
    }

    /**
     * Builds a task only for the first visible web tile layer. The result is empty when no layer
     * is visible.
     */
    private ArrayList<MzOfflineDownloadTask> getAllTask(int[] selectLevels, IGeometry downIGeometry) {
        ArrayList<MzOfflineDownloadTask> taskList = new ArrayList<>();

        //获取下载图层
        ArrayList<MzWebTileLayer> downloadWebTileLayers = getDownloadWebTileLayers();

        if (downloadWebTileLayers.size() > 0) {
            MzWebTileLayer layer = downloadWebTileLayers.get(0);
            MzOfflineDownloadTask task = getOfflineDownloadTask(layer, selectLevels, downIGeometry);
            taskList.add(task);
        }

        return taskList;
    }

    /**
     * With a hand-entered name, the result is "layer(name)"; if that name is taken, a counter is
     * appended until it is unique. Example: layer "Img", name "A", with "Img(A)" already used,
     * gives "Img(A1)". Otherwise it numbers tasks per layer source key, one above the highest
     * existing index. No earlier tasks gives "Img(任务1)", and a highest index of 2 gives
     * "Img(任务3)".
     */
    private String getDefaultTaskName(MzWebTileLayer webTileLayer) {
        String tileLayerName = webTileLayer.getName();
        //手动填写，任务名称加到影像名称中
        if (!TextUtils.isEmpty(DownloadOfflineView.taskName)) {
            String newTaskName = tileLayerName + "(" + DownloadOfflineView.taskName + ")";
            String frontTaskName = DownloadOfflineView.taskName;
            int i = 0;
            while (hasSameTaskName(newTaskName)) {
                i++;
                newTaskName = tileLayerName + "(" + frontTaskName + i + ")";
            }
            return newTaskName;
        }

        //自动命名，任务加序号
        String sourceKey = webTileLayer.getSourceKey(); //当前图层的唯一标识已存在的相关任务
        ArrayList<MzOfflineDownloadTask> tasks = MzOfflineTaskManager.getInstance().getWebTileLayerTasks(sourceKey);
        int maxIndex = 0;
        for (MzOfflineDownloadTask task : tasks) {
            maxIndex = Math.max(maxIndex, task.getIndex());
        }
        maxIndex += 1;
        tileLayerName = tileLayerName + "(任务" + Integer.toString(maxIndex) + ")";
        return tileLayerName;

    }

    //是否有重名的任务名称
    private boolean hasSameTaskName(String taskNew) {
        return MzOfflineTaskManager.getInstance().hasSameTaskName(taskNew);
    }

    /**
     * Collects what the task needs: a name, the layer's data path and tile schema, and a tile
     * folder made from the offline map path plus the layer's source key.
     */
    private MzOfflineDownloadTask getOfflineDownloadTask(MzWebTileLayer webTileLayer, int[] selectLevels, IGeometry downIGeometry) {
        String defaultTaskName = getDefaultTaskName(webTileLayer);
        TileSchema tileSchema = webTileLayer.getTileSchema();
        TileLayerParameter parameter = webTileLayer.getTileLayerParameter();
        String dataPath = parameter.getDataPath();
        String tilePath = MapzoneConfig.getInstance().getOfflineMapPath() + File.separator + parameter.getSourceKey();
        GeometryType geometryType = downIGeometry.getGeometryType();
        // Polygon and multipolygon geometries go through GeometryUtils extraction with fixed
        // parameters. The return values are discarded, and the task receives downIGeometry itself.
        // Other geometry types are not changed.
        switch (geometryType) {
            case GeometryTypePolygon:
                GeometryUtils.extractPolygon(downIGeometry, 152.87405654296876, 5.0);
                break;

            case GeometryTypeMultiPolygon:
                GeometryUtils.extractMultiPolygon(downIGeometry, 152.87405654296876, 5.0);
                break;
        }

        return new MzOfflineDownloadTask(defaultTaskName, dataPath, parameter.getSourceKey(), tilePath, selectLevels, tileSchema, downIGeometry);
    }


    /**
     * Returns the visible web tile layers in the order the map lists them. The first entry is the
     * layer that both the estimate and the task use.
     */
    private ArrayList<MzWebTileLayer> getDownloadWebTileLayers() {
        ArrayList<MzWebTileLayer> downloadTileLayers = new ArrayList<>();
        List<MzWebTileLayer> webTileLayers = mapControl.getGeoMap().getWebTileLayers();
        for (MzWebTileLayer webTileLayer : webTileLayers) {
            if (webTileLayer.getLayerVisible()) {
                downloadTileLayers.add(webTileLayer);
            }
        }
        return downloadTileLayers;
    }

    /**
     * Switches the area-selection mode. It does nothing if the mode is unchanged, except for
     * district mode, which always runs again so the division list reopens. Switching first calls
     * clearLastState, which undoes the previous tool, highlight, division fragment and manual task
     * name.
     */
    public void setActionType(int actionType) {
        if (actionType != this.actionType || actionType == ACTION_TYPE_SELECT_DISTRICT) {
            clearLastState();
            this.actionType = actionType;
            setCurrentMovement("download");
            if (actionType == ACTION_TYPE_HAND_PAINTED) {
                tvHandPainted.setBackgroundResource(R.color.gps_blue);
                openHandPainted();
                //显示级别fragment
                showMaplevelFg();
            } else if (actionType == ACTION_TYPE_SELECT_FEATURE) {
                tvFeature.setBackgroundResource(R.color.gps_blue);
                openSelectTool(false);
                //显示级别fragment
                showMaplevelFg();
            } else if (actionType == ACTION_TYPE_SELECT_DISTRICT) {
                tvAdministrativeDivision.setBackgroundResource(R.color.gps_blue);
                // 弹出行政区划对话框
                showSelectDialog();
            }
        }
    }

    /**
     * Shows the level-picking fragment in the popup container, in landscape only; portrait uses
     * the level grid in the panel. The context must be a FragmentActivity.
     */
    private void showMaplevelFg() {
        //横屏
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            MapLevelFragment maplevelFg = new MapLevelFragment();
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_show_popup_window_download_offline, maplevelFg).commitAllowingStateLoss();
        }
    }

    /**
     * Shows the division list in the popup container. In portrait it also makes the surrounding
     * layout visible first. When the user locates a division, the listener calls updateView so the
     * estimate follows the new geometry.
     */
    private void showSelectDialog() {
        //横屏
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            politacalDivisionFragment = new PoliticalDivisionFragment();
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_show_popup_window_download_offline, politacalDivisionFragment).commitAllowingStateLoss();
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            politacalDivisionFragment = new PoliticalDivisionFragment();
            ((BaseMainActivity)context).findViewById(R.id.ll_show_popup_window_download_offline).setVisibility(View.VISIBLE);
            FragmentManager fragmentManager = ((BaseMainActivity)context).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_show_popup_window_download_offline, politacalDivisionFragment).commitAllowingStateLoss();
        }
        politacalDivisionFragment.setOnLocationListen(new PoliticalDivisionFragment.OnLocationListen() {

            @Override
            public void onLocation() {
                updateView();
            }
        });

    }

    // 清空上一个选择界面的状态
    @Override
    public void clearLastState() {
        tvHandPainted.setBackgroundResource(0);
        tvFeature.setBackgroundResource(0);
        tvAdministrativeDivision.setBackgroundResource(0);
        DownloadOfflineView.taskName="";
        closeHandPainted();
        closeSelectState();

        closeSelectZQ();
        mapControl.setCurrentTool(null);
        mapControl.invalidate();
    }

    /**
     * Removes the division fragment and clears the field, so later calls do nothing until
     * showSelectDialog creates a new one.
     */
    private void closeSelectZQ() {
        if (politacalDivisionFragment != null ) {
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(politacalDivisionFragment).commitAllowingStateLoss();
            politacalDivisionFragment = null;
        }
    }

    @Override
    protected ViewGroup onCreateView(Context context, ViewGroup uniBottomBar) {
        initScreenHW();
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_download_offline_pager, uniBottomBar, false);
        // 设置按钮事件
        int[] ids = new int[]{
                R.id.tv_canel_clip_pager, R.id.tv_selected_feature_download_offline,
                R.id.tv_dowload_clip_pager, R.id.tv_hand_painted_download_offline,
                R.id.tv_selected_administrative_division_download_offline};
        ViewUtils.findViewAndSetListen(contentView, ids, buttonListen);

        tvHandPainted = (TextView) contentView.findViewById(R.id.tv_hand_painted_download_offline);
        tvFeature = (TextView) contentView.findViewById(R.id.tv_selected_feature_download_offline);
        tvAdministrativeDivision = (TextView) contentView.findViewById(R.id
                .tv_selected_administrative_division_download_offline);

        tvTitleCount = (TextView) contentView.findViewById(R.id.tv_title_count_download_offline_pager);
        tvTitleSize = (TextView) contentView.findViewById(R.id.tv_title_size_download_offline_pager);
        initGridView();
        initHeight(contentView);
        ArrayList<MzWebTileLayer> downloadWebTileLayers = getDownloadWebTileLayers();
        downloadLevels = getDownloadLevels(downloadWebTileLayers);
        levelsAdapter.setData(downloadLevels);

        setActionType(ACTION_TYPE_SELECT_FEATURE);

        return contentView;
    }

    /**
     * Works out how many level cells fit per row and spreads the leftover width into column
     * spacing. Landscape uses a fixed panel width minus 16dp. Portrait uses the screen width minus
     * 90dp. Cells are 45dp wide. Example in portrait: a 1080 px screen at density 3 gives (1080 −
     * 270) / 135 = 6 columns. There is no leftover, so the spacing is just the 5dp, which is 15
     * px.
     */
    private void initGridView() {
        gvSelectLevel = (GridView) contentView.findViewById(R.id.gv_select_level_download_offline_pager);
        float cha = 90;
        float lineHeight = 45;
        float spaceV = 5;
        float density = context.getResources().getDisplayMetrics().density;
        //非竖屏
        if (ori != Configuration.ORIENTATION_PORTRAIT) {
            cha = context.getResources().getDimension(R.dimen.landscape_mapdownload_width);
            lineHeight = 45;
            spaceV = 5;
            int countC = (int) ((cha - 16 * density) / (lineHeight * density));
            float spaceN = (cha - 16 * density - countC * lineHeight * density) / (countC - 1);
            gvSelectLevel.setNumColumns(countC);
            gvSelectLevel.setHorizontalSpacing((int) (spaceN + spaceV * density));
        } else {
            cha = 90;
            lineHeight = 45;
            spaceV = 5;
            int countC = (int) ((screenWidthPixels - cha * density) / (lineHeight * density));
            float spaceN = (screenWidthPixels - cha * density - countC * lineHeight * density) / (countC - 1);
            gvSelectLevel.setNumColumns(countC);
            gvSelectLevel.setHorizontalSpacing((int) (spaceN + spaceV * density));
        }

        levelsAdapter = new LevelsAdapter(context);
        levelsAdapter.setItemListen(levelsItemListen);
        gvSelectLevel.setAdapter(levelsAdapter);
    }

    /**
     * Reads the screen size in pixels and the current orientation once. Later layout decisions use
     * these stored values.
     */
    private void initScreenHW() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeightPixels = dm.heightPixels;
        screenWidthPixels = dm.widthPixels;
        mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        ori = mConfiguration.orientation; //获取屏幕方向
    }

    //竖屏时下载界面占比超过屏幕三分之一则缩小级别格子
    private void initHeight(ViewGroup contentView) {
        //竖屏
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            View bottom_view = contentView.findViewById(R.id.ll_bottom_bar_download_offline);

            contentView.measure(0, 0);
            gvSelectLevel.measure(0, 0);
            int height1 = gvSelectLevel.getMeasuredHeight();
            bottom_view.measure(0, 0);
            int height2 = bottom_view.getMeasuredHeight();
            if (height1 + height2 > screenHeightPixels / 3) {
                // Static and shared. This method only sets it to true and never clears it. The
                // adapter is also told, so it can render smaller cells.
                downloadViewLargeProportion = true;
                //下载界面占比过大，设定大小为固定大小
                float density = context.getResources().getDisplayMetrics().density;
                LinearLayout download_title_ll = (LinearLayout)contentView.findViewById(R.id.download_title_ll);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (35*density));
                download_title_ll.setLayoutParams(layoutParams);

                float cha = 90;
                float lineHeight = 35;
                float spaceV = 5;
                // Same column calculation as in initGridView's portrait case, using 35dp cells
                // instead of 45dp.
                int countC = (int) ((screenWidthPixels - cha * density) / (lineHeight * density));
                float spaceN = (screenWidthPixels - cha * density - countC * lineHeight * density) / (countC - 1);
                gvSelectLevel.setNumColumns(countC);
                gvSelectLevel.setHorizontalSpacing((int) (spaceN + spaceV * density));

                if (downloadViewLargeProportion) {
                    gvSelectLevel.setVerticalSpacing((int) (4 * density));
                    levelsAdapter.setDownloadViewLargeProportion(downloadViewLargeProportion);
                }

                levelsAdapter.notifyDataSetChanged();
                bottom_view = contentView.findViewById(R.id.ll_bottom_bar_download_offline);
                bottom_view.invalidate();

            }
        }
    }

    /**
     * Offers levels from at least 10 up to the highest maximum of the visible layers' schemas, all
     * unticked. Because minLevel starts at 0, the schemas' minimums do not raise the lower bound.
     * Example: schemas 0–18 and 1–20 give levels 10..20, which is 11 entries. With no visible
     * layers the list is empty.
     */
    private List<Level> getDownloadLevels(ArrayList<MzWebTileLayer> downloadWebTileLayers) {
        int minLevel = 0;
        int maxLevel = 0;
        for (MzWebTileLayer layer : downloadWebTileLayers) {
            TileSchema tileSchema = layer.getTileSchema();
            int min = tileSchema.getMinLevel();
            int max = tileSchema.getMaxLevel();
            minLevel = Math.min(min, minLevel);
            maxLevel = Math.max(max, maxLevel);
        }
        minLevel = Math.max(10, minLevel);
        ArrayList<Level> downLevels = new ArrayList<>();
        for (int i = minLevel; i <= maxLevel; i++) {
            downLevels.add(new Level(i, false));
        }
        return downLevels;
    }

    /**
     * Returns the area chosen in the current mode. It may be null, and both updateView and
     * download handle that case.
     */
    public IGeometry getDownloadOffGeometry() {
        return downloadOfflineLayer.getSelectGeometry();
    }

    /**
     * Recomputes the estimate, because the selected geometry may have changed while the view was
     * away.
     */
    public void onResume() {
        updateView();
    }

    @Override
    public boolean back() {
        if (getCreatToolFragment() != null && getCreatToolFragment().getButtons().get("完成").isEnabled()) {
            getCreatToolFragment().clearPoints();
            return false;
        } else if (isInTheLocation) {
            setActionType(ACTION_TYPE_SELECT_DISTRICT);
            isInTheLocation = false;
            mapControl.refreshAll();
        } else {
            return super.back();
        }
        return false;
    }

    public boolean isLogin() {
        return LoginCAS.getInstance().isLogin();
    }
}
