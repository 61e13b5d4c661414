/*
 * Shows the properties of one web tile layer passed in the launching intent and lets the user
 * delete its offline tile cache. onCreate reads the intent extra and the storage path first, then
 * binds the views and fills them, so the view code can rely on those fields. The clear button
 * opens a confirmation dialog. Confirming looks up the matching tile layer on the main map,
 * deletes the cache file and its journal, shows the outcome in a toast and refreshes the cache
 * size display.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.WebTileTypeObject;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;

import com.calvira.dradavo.utils.MZLog;

import java.util.Iterator;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class LayerPropertyActivity extends BaseActivity {

    /**
     * Intent extra key under which callers put the serialized WebTileTypeObject that initData
     * reads.
     */
    public static final String INTENT_KEY_WEBTITLE = "webTile";
    private TextView tvLayerName;
    private TextView tvLayerType;
    private TextView tvStorageLocation;
    private TextView tvCoordinateSystem;
    private TextView tvCacheSize;
    private LinearLayout llCacheInfo;
    private TextView tvNoCacheWarning;
    private Button btnClearCache;
    private WebTileTypeObject webTileType;
    /**
     * Path of the cache database file. It is shown as the storage location, measured for the cache
     * size and deleted on clear.
     */
    private String dbPath = "";

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layer_property);
        setTitle("图层属性");
        MZLog.MZStabilityLog("LayerPropertyActivity，图层属性");

        // initData must run first, because initView ends in fillData, which reads webTileType and
        // dbPath.
        initData();
        initView();
    }

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showClearDialog();
        }
    };

    private void showClearDialog() {
        // Ask before clearing the offline map cache
        String content = "确定清除" + webTileType.getName() + "的离线地图?";
        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, content, false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                dialog.dismiss();
                // The dialog is dismissed on every button, and any view other than the cancel
                // button counts as confirmation.
                if (v.getId() != R.id.dialog_cancel) {
                    clearCacheDB();
                }
            }
        });
    }

    private void clearCacheDB() {
        String mapId = webTileType.getMapId();
        closeWebTileLayerOffLine(mapId);
        // The toast reports only whether the main database file was deleted; the journal removal
        // below does not change the message.
        boolean isSqliteClosed = FileUtils.deleteFile(dbPath);
        if (isSqliteClosed) {
            Toast.makeText(this, "离线地图清除完成", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "离线地图清除失败", Toast.LENGTH_LONG).show();
        }
        // Also removes the SQLite rollback journal, which sits beside the database under the same
        // name plus "-journal".
        FileUtils.deleteFile(dbPath + "-journal");
        // Re-reads the file size so the cache panel reflects the delete.
        initCache();
    }

    private MzWebTileLayer closeWebTileLayerOffLine(String mapId) {
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        if (mapControl == null) {
            return null;
        }
        // Matching is case-insensitive because both sides are upper-cased, so a map id "abc"
        // matches a source key "ABC". The first matching layer that is an MzWebTileLayer is
        // returned. Null comes back when there is no main map control or no match.
        mapId = mapId.toUpperCase();
        List<ILayer> layers = mapControl.getTileLayerManager().getLayers();
        for (ILayer layer : layers) {
            if (mapId.equals(layer.getSourceKey().toUpperCase()) && layer instanceof MzWebTileLayer) {
                return (MzWebTileLayer) layer;
            }
        }
        return null;
    }

    private void initView() {
        LinearLayout llLayerInfo = findViewById(R.id.main_content_layer_property_setting);
        tvLayerName = llLayerInfo.findViewById(R.id.tv_layer_property_name_layer_property_activity);
        tvLayerType = llLayerInfo.findViewById(R.id.tv_layer_property_type_layer_property_activity);
        tvStorageLocation = llLayerInfo.findViewById(R.id.tv_storage_location_layer_property_activity);
        tvCoordinateSystem = llLayerInfo.findViewById(R.id.tv_coordinate_system_layer_property_activity);
        tvCacheSize = llLayerInfo.findViewById(R.id.tv_cache_size_layer_property_activity);
        llCacheInfo = llLayerInfo.findViewById(R.id.ll_cache_info_bar_layer_property_activity);
        tvNoCacheWarning = llLayerInfo.findViewById(R.id.tv_no_cache_view_layer_property_activity);
        btnClearCache = llLayerInfo.findViewById(R.id.btn_clear_cache_layer_property_activity);
        btnClearCache.setOnClickListener(viewListen);

        fillData();
    }

    private void fillData() {
        // Without the intent extra, the labels keep their layout text and the cache size is never
        // read.
        if (webTileType == null) {
            return;
        }
        tvLayerName.setText(webTileType.getName());
        tvLayerType.setText(getLayerType());
        tvStorageLocation.setText(dbPath);
        tvCoordinateSystem.setText(getCoordinateSystem());

        initCache();
    }

    private void initCache() {
        long fileSize = FileUtils.getFileSize(dbPath);
        // -1 marks a size that could not be read. In that case the size bar is hidden and the
        // no-cache warning shown instead; nothing in this class makes the bar visible again.
        if (fileSize != -1) {
            String strFileSize = FileUtils.formetFileSize(fileSize);
            tvCacheSize.setText(strFileSize);
        } else {
            llCacheInfo.setVisibility(View.GONE);
            tvNoCacheWarning.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    private String getCoordinateSystem() {
        return "Web墨卡托";
    }

    private String getStroageLocation() {
        return "";
    }

    private String getLayerType() {
        return "在线影像";
    }

    private void initData() {
        // Cast of the Serializable extra, which is null when the launching intent carried no such
        // extra.
        webTileType = (WebTileTypeObject) getIntent().getSerializableExtra(INTENT_KEY_WEBTITLE);
        dbPath = getStroageLocation();
    }
}
