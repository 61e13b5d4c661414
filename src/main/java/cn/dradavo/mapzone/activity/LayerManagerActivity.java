/*
 * Hosts two tabs, vector layers and tile imagery, and switches them through a RadioGroup that
 * replaces the content fragment. A menu offers online imagery management, clearing the tile disk
 * cache, starting an imagery download on the home screen, and creating a layer. Fragments are
 * created on first use and reused afterwards. An int extra picks the tab shown first. The map
 * configuration is saved to XML on back and before finishing, and onDestroy refreshes the map when
 * a web-layer change was flagged.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.LayerManagerFragment;
import cn.dradavo.mapzone.fragment.TileFragment;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.wiget.offline.ui.OfflineMapActivity;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzLocalTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.MapTileCache;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 图层管理界面
 */
public class LayerManagerActivity extends BaseActivity {

    /**
     * The fragment currently shown; onActivityResult checks its type before refreshing.
     */
    private Fragment contentFragmnet;

    // 矢量数据可视化树列表
    private LayerManagerFragment layerManagerFragment;
    private TileFragment tileFragment;

    public static final int INIT_FIRST_PAGER_VECTOR = 1;
    public static final int INIT_FIRST_PAGER_WEB = 2;
    public static final int REQUEST_CREATELAYER = 3;

    private View vectorData;
    private View tiles;

    private RadioGroup rgMapType;
    private boolean iswebLayerChange = false;// web层是否被改变的标志
    private int init_pager = INIT_FIRST_PAGER_VECTOR;// 默认进来打开的界面-矢量数据界面
    /**
     * Stays -1 until the first tab is initialised, then holds the id of the shown tab.
     */
    private int currenteSelectId = -1;// -1:切换页面id没有被改变，id值：当前选中项id


    private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //选中id和切换页面id不同时，切换页面
            if (currenteSelectId == -1 || currenteSelectId != checkedId) {
                initFragment(checkedId);
            }
        }
    };

    @Override
    protected boolean keycodeBack() {
        // Saves the main map control's layers to XML so changes made here persist when leaving by
        // back.
        XmlMapManager.getInstance(this).saveXml(MapzoneApplication.getInstance().getMainMapControl());
        return  false;
    }

    @Override
    public boolean beforeActivityFinish() {
        XmlMapManager.getInstance(this).saveXml(MapzoneApplication.getInstance().getMainMapControl());
        return super.beforeActivityFinish();
    }

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_layermanager_new);
        setTitle("图层管理");
        MZLog.MZStabilityLog("LayerManagerActivity，图层管理");
        //初始化fragment的 R.id.fragment_realtab_content
        setFragmentId(R.id.fragment_realtab_content);
        initView();
    }

    /**
     * 初始化碎片
     * @param checkedId 选中id
     */
    private void initFragment(int checkedId) {
        //根据按钮id，确定展示的碎片
        if (checkedId == R.id.tv_vector_data){
            // Created once and kept, so switching back to a tab reuses the same fragment instance.
            if (layerManagerFragment ==null){
                layerManagerFragment = new LayerManagerFragment();
            }

            contentFragmnet = layerManagerFragment;

        }else if (checkedId ==R.id.tv_tile_Imager) {
            if (tileFragment ==null){
                tileFragment = new TileFragment();
            }
            contentFragmnet = tileFragment;
        }
        // Recorded before the replace so the change listener can compare later ids against it.
        currenteSelectId = checkedId;
        repaceFragment(contentFragmnet);
    }

    /**
     * 初始化页面
     */
    private void initView() {
        // Defaults to the vector tab; any other value, such as INIT_FIRST_PAGER_WEB, opens the
        // tile tab.
        init_pager = getIntExtra(INIT_FIRST_PAGER_VECTOR);

        rgMapType = (RadioGroup) findViewById(R.id.layermanage_tab);

        int firstCheckedId = init_pager ==INIT_FIRST_PAGER_VECTOR ?
                R.id.tv_vector_data :
                R.id.tv_tile_Imager;
        // The listener is attached only after the programmatic check, so the first fragment is
        // shown by the explicit initFragment call and not a second time.
        rgMapType.check(firstCheckedId);
        initFragment(firstCheckedId);
        rgMapType.setOnCheckedChangeListener(this.listen);

        addMenuButton(R.drawable.icon_more_bg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopWindow_basemap(view);
            }
        });
    }

    private void showPopWindow_basemap(View view) {
        ArrayList<Integer> image = new ArrayList<>();
        image.add( R.drawable.ic_online_image_pressed);
        image.add( R.drawable.ic_select_clear);
        image.add( R.drawable.ic_shortcut_downloadmap_pressed);
        image.add( R.drawable.ic_shortcut_createlayer_pressed);
        ArrayList<String> data = new ArrayList<>();
        data.add("在线影像管理");
        data.add("清除影像缓存");
        data.add("下载影像");
        data.add("创建图层");

        new MListPopupWindow(this, view, image, data, false, new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Indices match the order of the icon and label lists built above.
                switch (i)
                {
                    case 0://在线影像管理
                        startActivity(new Intent(LayerManagerActivity.this,OfflineMapActivity.class));
                        break;
                    case 1://清除影像缓存
                        showClearDialog();
                        break;
                    case 2://下载影像
                        dowloadOfflineMap();
                        break;
                    case 3:
                        createLayer();
                        break;

                }
            }
        });
    }



    private void showClearDialog() {
        AlertDialogs.getInstance().showCustomViewDialog(LayerManagerActivity.this, Constances.app_name, "确定清除浏览影像时产生的缓存？", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, final Dialog dialog) {
                // The dialog closes for either button; only the confirm button goes on to delete.
                dialog.dismiss();
                if (v.getId() == R.id.dialog_cancel) {
                    return;
                }
                // Deletion runs off the UI thread; onPostExecute shows the completion toast back
                // on the UI thread.
                new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        File diskCache = MapTileCache.getDiskCachePath(getBaseContext());
                        return deleteDir(diskCache);
                    }

                    // Depth-first: children are deleted before their directory because a directory
                    // must be empty to delete. The cache root itself is removed as well.
                    private boolean deleteDir(File dir) {
                        if (dir.isDirectory()) {
                            File[] children = dir.listFiles();
                            for (int i = 0; i < children.length; i++) {
                                deleteDir(children[i]);
                            }
                        }
                        return dir.delete();
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        Toast.makeText(getBaseContext(), "影像缓存清除完成", Toast.LENGTH_LONG).show();
                    }
                }.execute();
            }
        });

    }

    private void createLayer() {
        Intent intent = new Intent(LayerManagerActivity.this, CreateLayerActivity.class);
        intent.putExtra("zdbpath", MapzoneConfig.getInstance().getString("ZDBPATH"));
        // Passes the configured ZDBPATH and the SRID of the main map's origin coordinate system to
        // the layer creator.
        intent.putExtra("coorsric", MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getOriginCoordinateSystem().getSrid());
        startActivityForResult(intent, REQUEST_CREATELAYER);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CREATELAYER:  //图层创建或编辑成功刷新图层管理界面
                //判断是否为矢量界面的fragment
                if (contentFragmnet instanceof LayerManagerFragment && data != null && data.getBooleanExtra("isedited", false)) {
                    layerManagerFragment.refreshView();
                    break;
                }
                break;
        }
    }


    private void dowloadOfflineMap() {
        // Takes the first visible tile layer, which may be local or online.
        ILayer layer = getVisibleWebTileLayer();

        if (layer == null) {
            Toast.makeText(getBaseContext(), "当前没有选中的底图，请选择底图后下载影像！", Toast.LENGTH_SHORT).show();
        } else if (layer instanceof MzLocalTileLayer) {
            Toast.makeText(getBaseContext(), "请选择一个在线影像，本地影像不需要下载！", Toast.LENGTH_SHORT).show();
        } else {
            boolean taskInQueue = checkTaskInDowloadQueue();
            if (taskInQueue == true) {
                Toast.makeText(getBaseContext(), "当前影像已在下载队列中，请稍后下载", Toast.LENGTH_SHORT).show();
            } else {
                //进入主界面
                Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
                intent.putExtra("intentFlag", BaseMainActivity.INTENT_FLAG_VALUE_DOWLOAD_OFFLINE_MAP);
                sendBroadcast(intent);
                MapzoneApplication.getInstance().returnHomePage();
            }
        }
    }

    private boolean checkTaskInDowloadQueue() {
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        // 影像图层
        List<ILayer> backLayers = mapControl.getTileLayerManager().getLayers();
        for (ILayer layer : backLayers) {
            if (layer.getLayerVisible() && layer instanceof MzWebTileLayer) {
                layer.getSourceKey().toLowerCase();
            }
        }
        return false;
    }


    /**
     * Walks the tile layer manager's layers in order and returns the first visible one, or null
     * when none is visible. Static so it can be called without an instance.
     */
    public static ILayer getVisibleWebTileLayer() {
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        // 影像图层
        List<ILayer> backLayers = mapControl.getTileLayerManager().getLayers();
        for (ILayer layer : backLayers) {
            if (layer.getLayerVisible()) {
                return layer;
            }
        }

        return null;
    }

    /**
     * Gives the same two warning toasts as dowloadOfflineMap, but accepts only MzWebTileLayer and
     * rejects every other layer type.
     */
    private boolean isWebTileLayerVisible(ILayer layer) {
        if (layer == null) {
            Toast.makeText(getBaseContext(), "当前没有选中的底图，请选择底图后下载影像！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (layer instanceof MzWebTileLayer) {
            return true;
        } else {
            Toast.makeText(getBaseContext(), "请选择一个在线影像，本地影像不需要下载！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is refreshed asynchronously only when setWebLayerChange(true) was called; the
        // flag defaults to false.
        if (iswebLayerChange) {
            GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
            geoMap.refreshAsync();
        }
    }

    /**
     * Sets the flag that onDestroy reads to decide whether to refresh the map.
     */
    public void setWebLayerChange(boolean iswebLayerChange) {
        this.iswebLayerChange = iswebLayerChange;
    }
}
