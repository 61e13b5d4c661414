/*
 * Slides a full-height panel in from the right of the main activity, listing the map's web tile
 * layers in two grids. Layers whose name is one of three fixed names go to the base-map grid, and
 * all others go to the theme grid. Each showShortcutLayerPop call rebuilds the content and a new
 * PopupWindow, dims the activity window, and restores it on dismiss. dismiss and
 * refreshKuaiJieTuCengGridAdapter use objects created by showShortcutLayerPop, so they must be
 * called only after it.
 */
package cn.dradavo.mapzone.view;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.adapter.GSMMKuaiJieTuCengGridAdapter;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class GSMMShortcutLayerManagerPopupWindow {

    /**
     * All web tile layers read from the map, re-split into the two lists below on each show.
     */
    private List<MzWebTileLayer> allWebTileLayer;
    private List<MzWebTileLayer> webTileLayers;
    private List<MzWebTileLayer> themeLayers;

    private BaseMainActivity mainActivity;
    private PopupWindow shortcutPopup;
    private View contentView;

    private GSMMKuaiJieTuCengGridAdapter baseMapGridAdapter;
    private GSMMKuaiJieTuCengGridAdapter themeMapGridAdapter;

    private TextView tvBaseMapTitle;


    private MapControl mapControl;
    @SuppressWarnings("unused")
    public GSMMShortcutLayerManagerPopupWindow(BaseMainActivity activity, MapControl mapControl) {
        this.mainActivity = activity;
        this.mapControl = mapControl;
    }


    /**
     * Content is built first because the PopupWindow constructor takes it.
     */
    public void showShortcutLayerPop() {
        contentView = createContentView();
        int width = mainActivity.getResources().getDimensionPixelSize(R.dimen.shortcut_pop_width);
        // Before Lollipop the height is set explicitly to the display height minus the status bar;
        // from Lollipop on, MATCH_PARENT is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            shortcutPopup = new PopupWindow(contentView, width, mainActivity.getWindowManager().getDefaultDisplay().getHeight()
                    - mainActivity.getStatusBarHeight());
        } else {
            shortcutPopup = new PopupWindow(contentView, width, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        shortcutPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        shortcutPopup.setFocusable(true);
        // The background drawable is paired with outside-touchable so that a tap outside the panel
        // dismisses it.
        shortcutPopup.setBackgroundDrawable(new BitmapDrawable());
        shortcutPopup.setOutsideTouchable(true);
        shortcutPopup.setAnimationStyle(R.style.PopupAnimation2);
        // Undoes the dimming set just below, whichever way the popup is closed.
        shortcutPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });

        setBackgroundAlpha(0.6f);
        View activityView = mainActivity.getWindow().getDecorView();
        // Right and top gravity with zero offsets pins the panel to the top-right corner of the
        // decor view.
        shortcutPopup.showAtLocation(activityView, Gravity.RIGHT | Gravity.TOP, 0, 0);
    }

    private View createContentView() {
        MZLog.MZStabilityLog("");
        View contentView = View.inflate(mainActivity, R.layout.kuaijeituceng, null);
        this.allWebTileLayer = getWebTileLayers();
        //分成天地图和在线影像
        this.webTileLayers = new ArrayList<>();
        this.themeLayers = new ArrayList<>();
        // Names are compared exactly; a layer whose name differs in any character goes to the
        // theme grid.
        for (MzWebTileLayer webTileLayer : allWebTileLayer) {
            if (webTileLayer.getName().equals("天地图影像")
                    || webTileLayer.getName().equals("天地图标注")
                    || webTileLayer.getName().equals("标准图")) {
                this.webTileLayers.add(webTileLayer);
            } else {
                this.themeLayers.add(webTileLayer);
            }
        }
        tvBaseMapTitle = (TextView) contentView.findViewById(R.id.shortcut_ditu_net);
        GridView gvBaseMapNet = (GridView) contentView.findViewById(R.id.kuaijietuceg_gv_net);
        GridView gvBaseMaptheme = (GridView) contentView.findViewById(R.id.kuaijietuceg_gv_theme);
        baseMapGridAdapter = new GSMMKuaiJieTuCengGridAdapter(mainActivity, webTileLayers, this);
        themeMapGridAdapter = new GSMMKuaiJieTuCengGridAdapter(mainActivity, themeLayers, this);
        gvBaseMapNet.setAdapter(baseMapGridAdapter);
        gvBaseMaptheme.setAdapter(themeMapGridAdapter);
        // Runs only after both adapters exist, because it writes to them.
        initState(contentView);

        return contentView;
    }

    @NonNull
    private List<MzWebTileLayer> getWebTileLayers() {
        return mapControl.getGeoMap().getUniWebTileLayers();
    }

    private void initState(View contentView) {
        MZLog.MZStabilityLog("");

        // The title carries the base-map layer count; three matching layers put 3 in the brackets.
        tvBaseMapTitle.setText("在线影像(" + webTileLayers.size() + ")");
        // setData passes the same lists the adapters were built with, then both grids are notified
        // to redraw.
        baseMapGridAdapter.setData(webTileLayers);
        baseMapGridAdapter.notifyDataSetChanged();
        themeMapGridAdapter.setData(themeLayers);
        themeMapGridAdapter.notifyDataSetChanged();
    }

    private boolean isOpenData() {
        return DataManager.getInstance().isLoadData();
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 0.0f,1.0f
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Alpha fades the activity's own window. DIM_BEHIND is added for any value other than
        // exactly 1 and cleared at 1, so 0.6 dims and 1.0 restores; none of this takes effect
        // until setAttributes writes lp back.
        Window window = mainActivity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        if (bgAlpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

    public void dismiss() {
        shortcutPopup.dismiss();
    }

    public void refreshKuaiJieTuCengGridAdapter() {
        // Redraws both grids from their current lists without rereading layers from the map.
        baseMapGridAdapter.notifyDataSetChanged();
        themeMapGridAdapter.notifyDataSetChanged();
    }
}
