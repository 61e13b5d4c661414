/*
 * Binds a grid of shortcut basemap entries in which offline tile layer groups come first and
 * single tile layers follow, so a grid position maps first into allTileLayerGroups and then,
 * offset by the group count, into allTileLayers. For each cell, getView looks up the matching
 * layer in the main map control's tile layer manager and picks a preview drawable by name. It
 * shows the tick only when that layer is visible, and stores the position in the item container's
 * tag. Tapping a cell reads that tag back and flips the visibility of the single layer or of every
 * layer in the group. It then saves the map session when data is loaded and asks the owning popup
 * window to refresh. While the parameter-calculation flag is set, taps change nothing and only
 * show a warning dialog.
 */
package cn.dradavo.mapzone.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.ParameterCalculationLayout;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.ShortcutLayerManagerPopupWindow;
import cn.dradavo.mapzone.wiget.localtile.TileLayerBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerGroupBean;

import com.draderio.mapzone.data.core.DataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * Adapter for the shortcut basemap grid; the popup window passed in is the object asked to refresh
 * after each toggle.
 */
public class KuaiJieTuCengGridAdapter2 extends BaseAdapter {
    private BaseMainActivity mainActivity;
    private ShortcutLayerManagerPopupWindow container;
    private ArrayList<TileLayerBean> allTileLayers;
    /**
     * Group entries; when this list is empty, every position indexes allTileLayers directly.
     */
    private ArrayList<TileLayerGroupBean> allTileLayerGroups;

    /**
     * Filled only through setData and read only by getItem; the grid's count and cells come from
     * the two bean lists instead.
     */
    private List<MzWebTileLayer> layers;

    public KuaiJieTuCengGridAdapter2(BaseMainActivity mainActivity,
            ShortcutLayerManagerPopupWindow container,
            ArrayList<TileLayerBean> allTileLayers,
            ArrayList<TileLayerGroupBean> allTileLayerGroups) {
        this.mainActivity = mainActivity;
        this.container = container;
        this.allTileLayers = allTileLayers;
        this.allTileLayerGroups = allTileLayerGroups;
    }

    public void setData(List<MzWebTileLayer> layers) {
        this.layers = layers;
    }

    @Override
    public int getCount() {
        // Groups and single layers share one index space; for example, 2 groups and 3 layers give
        // 5 cells, with positions 0–1 for groups and 2–4 for layers.
        return allTileLayers.size() + allTileLayerGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return layers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused when given, so every widget state below is set on each call
        // rather than only on first inflate.
        if (convertView == null) {
            convertView = View.inflate(mainActivity,
                    R.layout.shortcut_basemap_item, null);
        }

        TextView tv = (TextView) convertView
                .findViewById(R.id.shortcut_basemap_item_name);
        ImageView ivSelected = (ImageView) convertView
                .findViewById(R.id.shortcut_basemap_item_selected);
        ImageView ivPreView = (ImageView) convertView
                .findViewById(R.id.shortcut_basemap_item_preview);
        // 记录item的下标
        final LinearLayout itemContainer = (LinearLayout) convertView
                .findViewById(R.id.shortcut_basemap_item);

        // The click listener reads this tag rather than the position parameter, so a recycled cell
        // acts on the index it was last bound to.
        itemContainer.setTag(position);
        ILayer layer = null;
        String name;
        // 本地离线：0 为单个图层，1 为图层组
        int localType = 0;
        // With no groups, the position indexes allTileLayers as is.
        if (allTileLayerGroups.size() == 0) {
            TileLayerBean tileLayerBean = allTileLayers.get(position);
            name = tileLayerBean.getName();
            tv.setText(name);
            layer = MapzoneApplication.getInstance().getMainMapControl()
                    .getTileLayerManager().getLayer(name);
        } else {

            if (position < allTileLayerGroups.size()) {
                TileLayerGroupBean tileLayerGroupBean = allTileLayerGroups
                        .get(position);
                name = tileLayerGroupBean.getName();
                tv.setText(name);
                // A group's state is taken from its first member layer, so getTileLayers() must
                // hold at least one entry; localType 1 later selects the group placeholder image.
                layer = MapzoneApplication.getInstance().getMainMapControl()
                        .getTileLayerManager()
                        .getLayer(tileLayerGroupBean.getTileLayers().get(0)
                                .getName());
                localType = 1;
            } else {

                // Single layers sit after the groups, so the group count is subtracted: with 2
                // groups, position 3 reads allTileLayers.get(1).
                TileLayerBean tileLayerBean = allTileLayers
                        .get(position - allTileLayerGroups.size());
                name = tileLayerBean.getName();
                tv.setText(name);
                layer = MapzoneApplication.getInstance().getMainMapControl()
                        .getTileLayerManager().getLayer(name);

            }

        }
        // 设置预览图片
        Map<String, Integer> nameAndmap = Constances.nameAndmap;
        Set<String> keySet = nameAndmap.keySet();
        // If name is a key of Constances.nameAndmap, its mapped drawable is set and the loop
        // stops. Each non-matching key seen before that sets the placeholder chosen by localType,
        // so a name with no key ends on the local or group placeholder.
        for (String str : keySet) {
            if (str.equals(name)) {
                int drawableId = nameAndmap.get(str);
                ivPreView.setBackgroundResource(drawableId);
                break;
            } else {
                if (localType == 0) {
                    ivPreView.setBackgroundResource(
                            R.drawable.ic_local_image);
                } else if (localType == 1) {
                    ivPreView.setBackgroundResource(
                            R.drawable.ic_localgroup_image);
                }

            }
        }
        // 是否选中一个menu
        if (layer != null) {
            // A null layer (name not found in the tile layer manager) hides the tick the same way
            // a hidden layer does.
            if (!layer.getLayerVisible()) {
                ivSelected.setVisibility(View.GONE);
            } else {
                ivSelected.setVisibility(View.VISIBLE);
            }
        } else {
            ivSelected.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind; it captures itemContainer so it can read the
        // current tag at click time.
        itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapControl mainMapControl = MapzoneApplication.getInstance()
                        .getMainMapControl();
                // While this static flag is true, no visibility is changed and nothing is saved or
                // refreshed; only a dialog asking the user not to switch basemaps during map
                // registration is shown.
                if (ParameterCalculationLayout.isCalulatutioning == true) {
                    AlertDialogs.getInstance().showCustomViewDialog(
                            mainActivity, "正在进行地图配准，请不要切换底图");

                } else {
                    // 所点击item的index
                    int position = (int) itemContainer.getTag();
                    ILayer clickMenuLayer = null;
                    String clickMenuName;
                    // 本地离线
                    if (allTileLayerGroups.size() != 0) {
                        if (position < allTileLayerGroups.size()) {
                            String cilckMsgName = allTileLayerGroups
                                    .get(position).getTileLayers().get(0)
                                    .getName();
                            ILayer cilcklayer = mainMapControl
                                    .getTileLayerManager()
                                    .getLayer(cilckMsgName);

                            // The first member's visibility decides the direction for the whole
                            // group: if it is visible, all members are hidden; otherwise all are
                            // shown, so a group whose members disagree ends up uniform.
                            if (cilcklayer.getLayerVisible()) {
                                ArrayList<TileLayerBean> tileLayers = allTileLayerGroups
                                        .get(position).getTileLayers();
                                for (int i = 0; i < tileLayers.size(); i++) {
                                    String name = tileLayers.get(i).getName();
                                    mainMapControl.getTileLayerManager()
                                            .setLayerVisible(name, false);
                                }
                            } else {
                                ArrayList<TileLayerBean> tileLayers = allTileLayerGroups
                                        .get(position).getTileLayers();
                                for (int i = 0; i < tileLayers.size(); i++) {
                                    String name = tileLayers.get(i).getName();
                                    mainMapControl.getTileLayerManager()
                                            .setLayerVisible(name, true);
                                }

                            }
                        } else {
                            // Single layer after the groups; the name must be registered in the
                            // tile layer manager, because the returned layer's visibility is read
                            // directly.
                            TileLayerBean tileLayerBean = allTileLayers.get(
                                    position - allTileLayerGroups.size());
                            clickMenuName = tileLayerBean.getName();
                            clickMenuLayer = mainMapControl.getTileLayerManager()
                                    .getLayer(clickMenuName);
                            if (clickMenuLayer.getLayerVisible()) {
                                mainMapControl.getTileLayerManager()
                                        .setLayerVisible(clickMenuName, false);
                            } else {
                                mainMapControl.getTileLayerManager()
                                        .setLayerVisible(clickMenuName, true);
                            }

                        }

                    } else {
                        // Same toggle as above, with the position used directly because there are
                        // no groups.
                        TileLayerBean tileLayerBean = allTileLayers
                                .get(position);
                        clickMenuName = tileLayerBean.getName();
                        clickMenuLayer = mainMapControl.getTileLayerManager()
                                .getLayer(clickMenuName);
                        if (clickMenuLayer.getLayerVisible()) {
                            mainMapControl.getTileLayerManager()
                                    .setLayerVisible(clickMenuName, false);
                        } else {
                            mainMapControl.getTileLayerManager()
                                    .setLayerVisible(clickMenuName, true);
                        }

                    }
                    // 保存mapSession
                    if (DataManager.getInstance().isLoadData()) {
                        // Persists the new visibility to the map XML only when DataManager reports
                        // loaded data; otherwise the change stays in memory.
                        XmlMapManager.getInstance(mainActivity)
                                .saveXml(mainMapControl);
                    }
                    // Lets the popup rebuild the grid so the ticks reflect the new visibility.
                    container.refreshKuaiJieTuCengGridAdapter();
                }
            }
        });

        return convertView;
    }

}
