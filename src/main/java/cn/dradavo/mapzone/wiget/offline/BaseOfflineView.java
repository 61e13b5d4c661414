/*
 * Drives an offline-download screen on the map: it adds a DownloadOfflineLayer overlay, fills it
 * with the saved download-task areas for sourceKey, and lets the user either sketch a freehand
 * polygon or tap an existing area or feature, which becomes the layer's highlighted selection.
 * Subclasses build the panel in onCreateView, refresh it in updateView and reset their own state
 * in clearLastState. Screen orientation is read once in the constructor and decides where the
 * panel and the sketch toolbar fragment are placed. The expected order is show, then
 * openHandPainted or openSelectTool, the matching close method, and finally closeView, which
 * detaches the panel and removes the overlay.
 */
package cn.dradavo.mapzone.wiget.offline;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.MainActivity;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.fragment.CreateToolFragment;
import cn.dradavo.mapzone.fragment.IdentifyFragment;
import cn.dradavo.mapzone.wiget.ImageTextView;

import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskManager;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public abstract class BaseOfflineView
{
    protected MapControl mapControl;
    
    protected Context context;
    
    /**
     * Overlay created and added to the map in the constructor and removed in closeView; it holds
     * both the task areas and the current selection.
     */
    protected DownloadOfflineLayer downloadOfflineLayer;
    
    protected DownloadOfflineSelectTool offlineSelectTool;
    
    protected String sourceKey;
    
    /**
     * Non-null only between openHandPainted and closeHandPainted; sketchFinish and the 完成 handler
     * check it before use.
     */
    private SketchTool sketchTool;
    
    /**
     * Sketch toolbar fragment, replaced on every openHandPainted call; sketchFinish and the click
     * listener look up its buttons by their text.
     */
    private CreateToolFragment fragment;
    
    /**
     * Built once by onCreateView on the first show and reused afterwards; in portrait the toolbar
     * container is also looked up inside it.
     */
    private ViewGroup contentView;
    
    private IdentifyFragment identifyFragment;

    /**
     * Orientation captured at construction; every layout decision in this class uses this value
     * rather than the current configuration.
     */
    private final int ori;
	private final Configuration mConfiguration;

    public BaseOfflineView(Context context,MapControl mapControl,String sourceKey)
    {
    	this.context = context;
    	this.sourceKey = sourceKey;
    	this.mapControl = mapControl;
    	CoordinateSystem coordinateSystem = mapControl.getGeoMap().getCoordinateSystem();
    	// The layer reports the map's coordinate system as its own, and geometries added to it are
    	// converted into the map's system.
    	downloadOfflineLayer = new DownloadOfflineLayer(mapControl,coordinateSystem);
    	mapControl.addOverlayLayer(downloadOfflineLayer);
		mConfiguration = context.getResources().getConfiguration();
		ori = mConfiguration.orientation;// 获取屏幕方向
    }

    public void show()
    {
    	ViewGroup parent = null;
		// Landscape shows the panel in the pop container; portrait puts it in the main content
		// frame.
		if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
			parent = (ViewGroup) ((Activity) context).findViewById(R.id.download_offline_pop_ll);
		} else {
			parent = (ViewGroup) ((Activity) context).findViewById(R.id.fl_main_content_main_activity);
		}
		parent.setVisibility(View.VISIBLE);
		// Created only on the first show; closeView removes it from its parent so this same view
		// can be added again later.
		if (contentView == null) {
			contentView = onCreateView(context, parent);
		}
		parent.addView(contentView);
        // Task areas are loaded before the redraw so they appear at once.
        initDownloadOfflineLayer();
        mapControl.refreshByCache();
    }

    protected abstract ViewGroup onCreateView(Context context, ViewGroup parent);

    /**
     * Adds the geometry of every saved download task for sourceKey to the overlay; addIGeometry
     * converts each into the map's coordinate system. The layer is not cleared first, so each call
     * appends.
     */
    protected void initDownloadOfflineLayer()
    {
        ArrayList<MzOfflineDownloadTask> layerTasks = MzOfflineTaskManager.getInstance().getWebTileLayerTasks(sourceKey);
        for(MzOfflineDownloadTask task : layerTasks){
            downloadOfflineLayer.addIGeometry(task.getGeometry());
        }
    }

    /**
     * Starts a new freehand sketch: a fresh SketchTool becomes the map's current tool and a new
     * CreateToolFragment wired to sketchListen is shown as its toolbar. GPS sampling thresholds
     * come from MapzoneConfig, defaulting to 3 for distancespace and 0.1 for timespace.
     */
    public void openHandPainted()
    {
        sketchTool = new SketchTool("SketchTool", "图形采集");
        MapzoneConfig config = MapzoneConfig.getInstance(context);
        sketchTool.setMinDistanceGpsChange(config.getFloatValue("distancespace", 3f));
        sketchTool.setMinTimeGpsChange(config.getFloatValue("timespace", 0.1f));
        sketchTool.doSubCommand("CommandClearPoints");
        mapControl.setCurrentTool(sketchTool);
        sketchTool.start(new DownloadSketchHandler());
        // The freehand-point sub-command is issued only after start has attached the handler.
        sketchTool.doSubCommand("CommandFreehandPoint");
        fragment = new CreateToolFragment();
        MainPageStateBiz.getInstance().setCurrentLayerName("offlineLayer");
        fragment.setDownloadOffline(true);
        fragment.setCustomListen(sketchListen);
        fragment.setSketchTool(sketchTool);
        
		// Landscape: with the "download" movement the fragment goes into the shared bottom tool
		// area through uniBottomFragmentManager, otherwise into the activity's offline toolbar
		// container when the layout has one. Portrait hides the download popup and uses the
		// container inside contentView, so show must have run first.
		if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
			if(currentMovement.equals("download")){
				((BaseMainActivity)context).findViewById(R.id.fl_bottom_bar_main_activity).setVisibility(View.VISIBLE);  
				((BaseMainActivity)context).findViewById(R.id.main_bottom_uni_tool_fragment).setVisibility(View.VISIBLE);  
				MainActivity.uniBottomFragmentManager.setUniBottomFragment(fragment, (BaseMainActivity)context);
			}else{
				View fl_handle_tool_bar_download_offline = ((BaseMainActivity)context).findViewById(R.id.fl_handle_tool_bar_download_offline);
				if(fl_handle_tool_bar_download_offline != null){
					fl_handle_tool_bar_download_offline.setVisibility(View.VISIBLE);
	                FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
	    			FragmentTransaction ft = fm.beginTransaction();
	    			// commitAllowingStateLoss lets the transaction go through even after the
	    			// activity state was saved, at the cost of it not being restored.
	    			ft.replace(R.id.fl_handle_tool_bar_download_offline, fragment).commitAllowingStateLoss();
				}
			}
		} else {
			View ll_show_popup_window_download_offline = ((BaseMainActivity)context).findViewById(R.id.ll_show_popup_window_download_offline);
			if(ll_show_popup_window_download_offline != null){
				ll_show_popup_window_download_offline.setVisibility(View.INVISIBLE);
			}
			int id = R.id.fl_handle_tool_bar_download_offline;
			contentView.findViewById(id).setVisibility(View.VISIBLE);
	        FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(id, fragment).commitAllowingStateLoss();
		}
    }

    /**
     * Handles toolbar clicks by button text and returns true only when it handled 完成 or a 清除 that
     * found a selection; for any other button it returns false.
     */
    private CreateToolFragment.OnClickListener sketchListen = new CreateToolFragment.OnClickListener()
    {

        @Override
        public boolean onClick(View v)
        {
            ImageTextView textView = ((ImageTextView)v);
            String text = textView.getText();
            boolean isFinish = false;
            if(text.equals("完成"))
            {
                // Checked before sketchFinish, which clears the sketch points; with fewer than 3
                // points sketchFinish does nothing and the button stays enabled.
                boolean canFinish = sketchTool != null && sketchTool.getPoints().size() >= 3;
                isFinish = true;
                sketchFinish();
                // Only a finished sketch disables the button, posted so that this happens after
                // the current click has finished processing.
                if(canFinish) v.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        fragment.getButtons().get("完成").setEnabled(false);
                    }
                });
                updateView();
            }
            else if(text.equals("清除"))
            {
                // 清除 acts only when a selection exists: it drops it, lets the subclass reset,
                // calls initCurrentFragment on the shared bottom manager and starts a fresh
                // sketch.
                IGeometry selectGeometry = downloadOfflineLayer.getSelectGeometry();
                if(selectGeometry != null)
                {
                    isFinish = true;
                    downloadOfflineLayer.setSelectGeometry(null);
                    clearLastState();

                    MainActivity.uniBottomFragmentManager.initCurrentFragment();
                    openHandPainted();
                    mapControl.refreshByCache();
                    updateView();
                }

            }
            return isFinish;
        }
    };
    
    /**
     * Switches the map to tap selection. With isSelectOffline true, taps pick one of the overlay's
     * task areas; otherwise they pick the first hit feature of a selectable visible feature layer,
     * which is also shown in the identify panel.
     */
    public void openSelectTool(final boolean isSelectOffline)
    {
		if (ori == mConfiguration.ORIENTATION_PORTRAIT) {
            LinearLayout ll_show_popup_window_download_offline = (LinearLayout)((BaseMainActivity) context).
                    findViewById(R.id.ll_show_popup_window_download_offline);
            if(ll_show_popup_window_download_offline != null)
                ll_show_popup_window_download_offline.setVisibility(View.INVISIBLE);
        }

        offlineSelectTool = new DownloadOfflineSelectTool(downloadOfflineLayer);
        offlineSelectTool.setSelectListen(new DownloadOfflineSelectTool.OnSelectListen() {
            @Override
            public boolean onSelectGeometry(IGeometry geometry, MapSelectedObject selectedObject) {
                // The tapped geometry becomes the highlighted selection; in offline mode
                // selectedObject is null, so no identify panel opens.
                downloadOfflineLayer.setSelectGeometry(geometry);
                mapControl.refreshByCache();
                if(selectedObject != null){
                    iSearch(selectedObject);
                }
				updateView();
                // The select tool ignores this return value.
                return false;
            }
        });
        offlineSelectTool.setSelectOfflineFeature(isSelectOffline);
        mapControl.setCurrentTool(offlineSelectTool);
    }

    /**
     * Reuses the identify fragment while it is running and only feeds it new data; otherwise
     * creates one, makes the top area visible and places it in the top center pager.
     */
    private void iSearch(MapSelectedObject selectedObject) {
        if(identifyFragment != null && identifyFragment.isRunning()){
            identifyFragment.setData(selectedObject);
        }else{
            identifyFragment = new IdentifyFragment();
            identifyFragment.setData(selectedObject);
            ((BaseMainActivity)context).findViewById(R.id.rl_top_area_main_content).setVisibility(View.VISIBLE);
            ((BaseMainActivity)context).findViewById(R.id.fl_top_center_pager_main_activity).setVisibility(View.VISIBLE);
            FragmentManager fragmentManager = ((BaseMainActivity)context).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_top_center_pager_main_activity,identifyFragment).commitAllowingStateLoss();
        }

    }

    /**
     * Clears the sketch, unsets the current tool and removes the toolbar fragment; the selection
     * is cleared even when no sketch was active.
     */
    public void closeHandPainted()
    {
        if(sketchTool != null)
        {
            sketchTool.doSubCommand("CommandClearPoints");
            mapControl.setCurrentTool(null);
            closeSketchTool();
            sketchTool = null;
        }
        downloadOfflineLayer.setSelectGeometry(null);
    }

    /**
     * Clears the selection and removes the identify fragment if one was shown; the select tool
     * stays the current tool.
     */
    public void closeSelectState()
    {
    	downloadOfflineLayer.setSelectGeometry(null);
        if(identifyFragment != null)
        {
            FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(identifyFragment).commitAllowingStateLoss();
            identifyFragment = null;
        }
    }

    /**
     * Hides the toolbar container inside contentView and removes the sketch fragment, relying on
     * contentView and fragment set by show and openHandPainted.
     */
    private void closeSketchTool()
    {
    	int id = R.id.fl_handle_tool_bar_download_offline;
		contentView.findViewById(id).setVisibility(View.GONE);
        FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fragment).commitAllowingStateLoss();
    }

    protected abstract void updateView();

    /**
     * Turns a sketch of at least 3 points into a polygon, ends sketching by clearing the points
     * and unsetting the tool, and makes the polygon the selection. The polygon is built before the
     * points are cleared. Afterwards the 反向, 回退 and 完成 buttons are disabled.
     */
    public void sketchFinish()
    {
        if(sketchTool != null)
        {
            List<GeoPoint> points = sketchTool.getPoints();
            if(points.size() >= 3)
            {
                GeoPolygon handGeoPolygon = pointToGeoPolygon(points);
                sketchTool.doSubCommand("CommandClearPoints");
                mapControl.setCurrentTool(null);

                downloadOfflineLayer.setSelectGeometry(handGeoPolygon);
                mapControl.refreshByCache();
                HashMap<String, ImageTextView> buttons = fragment.getButtons();
                buttons.get("反向").setEnabled(false);
                buttons.get("回退").setEnabled(false);
                buttons.get("完成").setEnabled(false);
            }
        }
    }

    /**
     * Builds a single-ring polygon from the points in order, or returns null for null or at most 2
     * points. For example, 4 points give a ring of 4 vertices whose SRID, like the polygon's,
     * comes from the 4th point; ReCalBound then updates the polygon's bounds.
     */
    @Nullable
    public GeoPolygon pointToGeoPolygon(List<GeoPoint> points)
    {
        GeoPolygon handGeoPolygon = null;
        if(points != null && points.size() > 2)
        {
            mzRing ring = new mzRing();
            mzPolygon mzpolygon = new mzPolygon();

            // the coordinate system is taken from the last point
            GeoPoint geoPoint = null;
            for(int i = 0; i < points.size();i++){
                geoPoint = points.get(i);
                ring.AddPoint(geoPoint.getX(),geoPoint.getY());
            }
            int srid = geoPoint.getCoordinateSystem().getSrid();
            ring.setSrid(srid);
            mzpolygon.setSrid(srid);
            mzpolygon.AddRing(ring);
            mzpolygon.ReCalBound();
            handGeoPolygon = new GeoPolygon(geoPoint.getCoordinateSystem(), mzpolygon);
        }
        return handGeoPolygon;
    }

    /**
     * Shows or hides the main activity's bottom, right, left, top and menu areas together;
     * closeView restores them to VISIBLE.
     */
    public void setOtherViewVisible(int visibility)
    {
        Activity activity = (Activity)context;
        activity.findViewById(R.id.fl_bottom_bar_main_activity).setVisibility(visibility);
        activity.findViewById(R.id.rl_right_bar_main_activity).setVisibility(visibility);
        activity.findViewById(R.id.rl_left_bar_main_activity).setVisibility(visibility);
        activity.findViewById(R.id.rl_top_area_main_content).setVisibility(visibility);
        activity.findViewById(R.id.fl_menu_main_activity).setVisibility(visibility);
    }


    public boolean back()
    {
        return close();
    }

    /**
     * Only switches the main page state back to MAP_STATE_SELECT and reports the event handled;
     * the panel, tools and overlay stay in place.
     */
    public boolean close()
    {
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
        return true;
    }

    protected abstract void clearLastState();

    /**
     * clearLastState runs before anything is detached. Landscape also hides the pop container and
     * both bottom areas; portrait only detaches the panel. The overlay is removed from the map
     * last.
     */
    public void closeView()
    {
    	clearLastState();
		if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
			ViewGroup parent = (ViewGroup) ((Activity) context).findViewById(R.id.download_offline_pop_ll);
			if (parent != null) {
				parent.removeView(contentView);
				parent.setVisibility(View.GONE);
				((Activity) context).findViewById(R.id.main_bottom_uni_tool_fragment).setVisibility(View.GONE);
				((Activity) context).findViewById(R.id.fl_bottom_bar_main_activity).setVisibility(View.GONE);
			}
		} else {
			ViewGroup parent = (ViewGroup) ((Activity) context).findViewById(R.id.fl_main_content_main_activity);
			if (parent != null) {
				parent.removeView(contentView);
			}
		}
    	setOtherViewVisible(View.VISIBLE);
        mapControl.removeOverlayLayer(downloadOfflineLayer);
        mapControl.refreshByCache();
    }
    
    public void setCurrentMovement(String currentMovement) {
		this.currentMovement = currentMovement;
	}
    /**
     * Decides where openHandPainted puts the toolbar in landscape; only the value "download" uses
     * the shared bottom area.
     */
    private String currentMovement = "download";
	public CreateToolFragment getCreatToolFragment() {
		return fragment;
	}

}
