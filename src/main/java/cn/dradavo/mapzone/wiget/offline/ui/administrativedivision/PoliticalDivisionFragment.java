/*
 * Shows a tree list of administrative divisions through a ZQListAdapter and, when a row's location
 * control is tapped, fetches that division's shape and places it on the map's offline-download
 * layer. The district-data version setting picks the fetch: version 1 runs ZQHelper.getShape
 * inside a CommonTask with a progress message, and version 2 passes a callback to
 * ZQHelper.getShape2. Both paths end in loadGeometry, which selects and zooms to the shape and
 * then shows a PoliticalFlagFragment, in the download popup in portrait or in the main bottom tool
 * area in landscape. On stop, the list items and first visible row are saved in ZQHelper, so a
 * later instance with setInitState(1) can restore them instead of starting from the root.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.wiget.offline.DownloadOfflineLayer;
import cn.dradavo.mapzone.wiget.offline.DownloadOfflineView;
import cn.dradavo.mapzone.zq.ZQDataProvider;

import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.calvira.dradavo.config.AppSettingsConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class PoliticalDivisionFragment extends Fragment {
    private ZQListAdapter treeAdapter;
    private ListView lvList;
    private OnLocationListen onLocationListen;
    private PoliticalFlagFragment politicalFlagFragment;
    /**
     * Read by initView and getInitTreeList while the view is created, so it has to be set before
     * the fragment is added; 0 starts from ZQHelper's root and 1 reuses the cached items and
     * scroll position.
     */
    private int initState;
    private Configuration mConfiguration;
    /**
     * Orientation captured once in onCreateView; it decides where loadGeometry puts the flag
     * fragment and whether onStop removes it.
     */
    private int ori;

    /**
     * 回到初始化状态还是停止处回到当前区划下方
     * @param state 0 初始化  1保留状态
     */
    public void setInitState(int state){
        this.initState = state;
    }
    public void setOnLocationListen(OnLocationListen onLocationListen) {
        this.onLocationListen = onLocationListen;
    }

    public interface OnLocationListen{
        void onLocation();
    }

    /**
     * Each row carries its ADBean as the clicked view's tag; any version other than 1 or 2 makes
     * the tap do nothing.
     */
    private View.OnClickListener locationListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ADBean node = (ADBean) v.getTag();
            int version = AppSettingsConfig.getInstance().getOffline_get_district_data_version();
            if (version == 1){
                locationShape(v.getContext(),node);
            }else if (version == 2){
                locationShape2(v.getContext(),node);
            }
        }
    };

    /**
     * The callback hands a found shape to loadGeometry and a failure message to a dialog; the
     * context comes from the clicked view and must be a BaseMainActivity, or the cast in
     * onSuccessful throws.
     */
    private void locationShape2(final Context context,final ADBean node) {
        ZQDataProvider.IGetGeometryListen listen = new ZQDataProvider.IGetGeometryListen() {
            @Override
            public void onSuccessful(IGeometry geometry) {
                loadGeometry((BaseMainActivity) context,geometry,node);
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                showError(errorInfo);
            }
        };
        ZQHelper.getInstance().getShape2(context, node, listen);

    }

    /**
     * getShape runs in doingOperate, and its result is handled in resultOperate; an empty failure
     * message is replaced with a fixed text so the dialog is never blank.
     */
    private void locationShape(final Context context,final ADBean node) {
        CommonTask task = new CommonTask(context, "获取政区图形中……", new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                return ZQHelper.getInstance().getShape(node);
            }

            @Override
            public boolean resultOperate(Context context, Object object) {
                Result<IGeometry> result = (Result<IGeometry>) object;
                // Result starts with code -1, so a result that never received a non-null value or
                // a setCode call is handled here as a failure.
                if (result.getCode() == Result.RESULT_CODE_FAILING) {
                    if (TextUtils.isEmpty(result.getErrorInfo())){
                        showError("获取的图形信息为空！");
                    }else{
                        showError(result.getErrorInfo());
                    }
                } else {
                    IGeometry geometry = result.getResult();
                    loadGeometry((BaseMainActivity) context, geometry, node);
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        });
        task.execute();
    }

    /**
     * loadGeometry relies on the isInTheLocation flag that LocationGeometry sets after it has
     * placed the shape; the flag fragment is built only while that flag is set.
     */
    private void loadGeometry(BaseMainActivity context, IGeometry geometry, ADBean node) {
        LocationGeometry(geometry, node);
        if (DownloadOfflineView.isInTheLocation) {
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                politicalFlagFragment = new PoliticalFlagFragment();
                politicalFlagFragment.setLastpolitical(node);
                context.findViewById(R.id.ll_show_popup_window_download_offline).
                        setVisibility(View.VISIBLE);
                FragmentTransaction fm = context.getSupportFragmentManager().beginTransaction();
                fm.replace(R.id.fl_show_popup_window_download_offline, politicalFlagFragment)
                        .commitAllowingStateLoss();

            } else {
                // In landscape the current list is cached before the bottom tool area is replaced,
                // so a later restore-mode list can show the same expanded tree.
                ZQHelper.getInstance().setZQListCache(treeAdapter.getItems());
                politicalFlagFragment = new PoliticalFlagFragment();
                politicalFlagFragment.setLastpolitical(node);
                context.findViewById(R.id.fl_bottom_bar_main_activity).
                        setVisibility(View.VISIBLE);
                context.findViewById(R.id.main_bottom_uni_tool_fragment).
                        setVisibility(View.VISIBLE);
                FragmentTransaction fm = context.getSupportFragmentManager().beginTransaction();
                fm.replace(R.id.main_bottom_uni_tool_fragment, politicalFlagFragment).commitAllowingStateLoss();

            }
        }
    }

    /**
     * Only the topmost overlay layer is used, and only when it is a DownloadOfflineLayer; if it is
     * some other layer type, nothing happens and no message is shown.
     */
    private void LocationGeometry(IGeometry geometry, ADBean node) {
        MapControl mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
        List<ILayer> overlayLayers = mainMapControl.getGeoMap().getOverlayLayers();
        if (overlayLayers != null && overlayLayers.size() > 0) {
            ILayer iLayer = overlayLayers.get(overlayLayers.size() - 1);
            if (iLayer instanceof DownloadOfflineLayer) {

                DownloadOfflineView.taskName = node.getName();
                CoordinateSystem coordinateSystem = mainMapControl.getGeoMap().getCoordinateSystem();

                // The transformer is applied to the fetched geometry itself, and that same object
                // is then selected, zoomed to and redrawn in the map's coordinate system.
                GeoTransformer transformer = CoordinateSystem.getTransformer(geometry.getCoordinateSystem(), coordinateSystem);
                transformer.transform(geometry);

                DownloadOfflineLayer offlineLayer = (DownloadOfflineLayer) iLayer;
                offlineLayer.setSelectGeometry(geometry);
                mainMapControl.getGeoMap().zoomTo(geometry);
                mainMapControl.getGeoMap().refreshAsync();
                // When the list runs in its own PoliticalDivisionActivity, that activity is closed
                // so the map with the selected shape comes back into view.
                if (getActivity() instanceof PoliticalDivisionActivity) {
                    getActivity().finish();
                }
                DownloadOfflineView.isInTheLocation = true;
                if (onLocationListen != null)
                    onLocationListen.onLocation();
            }

        } else {
            // The failure toast appears only when the map has no overlay layers at all.
            Toast.makeText(getContext(), "定位图形失败", Toast.LENGTH_LONG).show();
        }
    }

    private void showError(String errorInfo) {
        AlertDialogs.getInstance().showCustomViewDialog(getContext(), errorInfo);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_political_division_layout, null);
        mConfiguration = getActivity().getResources().getConfiguration();
        ori = mConfiguration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            contentView.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_mini));
        }
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        lvList = contentView.findViewById(R.id.lv_political_division_list);
        treeAdapter = new ZQListAdapter(getActivity());
        treeAdapter.setLocationListen(locationListen);
        ArrayList<Node> treeList = getInitTreeList();
        treeAdapter.setItems(treeList);
        lvList.setAdapter(treeAdapter);
        // In restore mode the list scrolls back to the first visible row that onStop saved.
        if (initState==1){
            int firstPosition = ZQHelper.getInstance().getFirstPosition();
            lvList.setSelection(firstPosition);
        }
    }

    /**
     * Builds a new list, so the adapter never holds the cached list object itself; root mode
     * starts with the single root node.
     */
    private ArrayList<Node> getInitTreeList() {
        ArrayList<Node> treeList = new ArrayList<>();
        if (initState == 0){
            ADBean root = ZQHelper.getInstance().getRoot();
            treeList.add(root);
        }else {
            treeList.addAll(ZQHelper.getInstance().getZQListCache());
        }
        return treeList;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving on every stop lets a restore-mode instance show the same expansion and scroll
        // position; in landscape the flag fragment added by this fragment is also removed and the
        // field cleared.
        ZQHelper.getInstance().setZQListCache(treeAdapter.getItems());
        ZQHelper.getInstance().setFirstPosition(lvList.getFirstVisiblePosition());
        if (ori == Configuration.ORIENTATION_LANDSCAPE && politicalFlagFragment != null) {
            FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
            fm.remove(politicalFlagFragment).commitAllowingStateLoss();
            politicalFlagFragment = null;
        }

    }

}
