/*
 * Runs an on-screen map registration (地图配准) panel: the user collects pairs of points, with the
 * source point taken from a vector layer and the target point from the top tile layer, each read
 * from the map centre. The pairs then become ellipsoid transformation parameters.
 * startParameterCalculation must run first, because it inflates contentView and binds
 * parameterBeans to the list owned by the map's GPS parameter calculation layer. The shared click
 * listener and every helper read those two fields. On finish, the points are reprojected into
 * matching 3-degree zoned projections and passed to mzCoordinate.CalculateByXY. The result is
 * stored in MapzoneConfig and registered as a transformer, then the panel is removed and the
 * shared pair list is cleared.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.bean.ShortcutToolBoxBean;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.view.ShowEditableLayersPopupWindow;
import cn.dradavo.mapzone.wiget.TextIconButton;

import com.lorvetec.api.coordinate.mzCoordinate;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.GPSParameterCalculationBean;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystemHelper;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.EllipsoidTransParamType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 地图配准
 */
public class ParameterCalculationLayout {
    /**
     * Cast from the constructor's Context, which must be a FragmentActivity or the cast throws
     * ClassCastException; startParameterCalculation also casts it to BaseActivity for bar heights.
     */
    private FragmentActivity activity;
    /**
     * Inflated panel attached to the window's decor view; inVisibleView removes it again, so the
     * listener and helpers only work between those two calls.
     */
    private View contentView;
    /**
     * 源坐标
     */
    private int fromSrid;
    /**
     * 目标坐标
     */
    private int toSrid;
    /**
     * Layer that source points are taken from; fromSrid is copied from its coordinate system
     * whenever it changes, and stays 0 if no layer is ever chosen.
     */
    private FeatureLayer formLayer;
    private TextView formView;
    /**
     * 两点对
     */
    private List<GPSParameterCalculationBean> parameterBeans;
    /**
     * 当前选中的两点对
     */
    private GPSParameterCalculationBean selectBeans;
    /**
     * Set to true once any start or end point has been placed, which blocks switching the source
     * layer; reset only when the last remaining pair is deleted.
     */
    public boolean isGettingParameterBeans;
    /**
     * Static, so any code can see whether a registration session is open: it is true from the end
     * of startParameterCalculation until inVisibleView.
     */
    public static boolean isCalulatutioning;
    /**
     * 弹出框
     */
    private ShowEditableLayersPopupWindow popupWindow;
    /**
     * 坐标系统计算
     */
    private mzCoordinate mzcoordinate = new mzCoordinate();

    /**
     * Only stores the activity and resets the one-shot parameter check; no views exist until
     * startParameterCalculation runs.
     */
    public ParameterCalculationLayout(Context context) {
        activity = (FragmentActivity) context;
        hasCheckValidParameters = false;
    }

    public void startParameterCalculation() {
        final MapControl controller = MapzoneApplication.getInstance().getMainMapControl();
        ViewGroup activitView = (ViewGroup) activity.getWindow().getDecorView();
        // Inflated against the decor view without attaching, so the layout params that are created
        // suit that parent and can be cast to FrameLayout.LayoutParams before the explicit
        // addView.
        contentView = LayoutInflater.from(activity)
                .inflate(R.layout.parameter_calculation_layout, activitView,
                        false);
        activitView.addView(contentView);

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        param.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // The margins keep the bottom-anchored panel clear of the status bar and navigation bar.
        param.topMargin = ((BaseActivity) activity).getStatusBarHeight();
        param.bottomMargin = ((BaseActivity) activity).getNavigationBarHeight();
        contentView.setLayoutParams(param);

        // This is the layer's own list, not a copy made here, so pairs added or removed through
        // parameterBeans are the same objects the layer holds, and reflushState clears it through
        // the layer.
        parameterBeans = controller.getGeoMap().getGpsParameterCalculationLayer()
                .getGpsParameterCalculationBeans();
        contentView.findViewById(R.id.parameter_calculation_layout).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.parameter_calculation_coordinate_layout).setVisibility(
                View.VISIBLE
        );
        // The container is optional in the layout; when present it is sized to half the screen
        // width, e.g. a 1080 px wide display gives 540 px.
        View parentView = contentView.findViewById(R.id.parameter_calculation_pareant);
        if (parentView != null) {
            parentView.setVisibility(View.VISIBLE);
            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            ViewGroup.LayoutParams params = parentView.getLayoutParams();
            Point point = new Point();
            defaultDisplay.getSize(point);
            params.width = point.x / 2;
        }

        TextView text = (TextView) contentView.findViewById(R.id.parameter_index);
        text.setText("");
        text.setOnClickListener(listener);

        // The order of these entries must match the id order in viewGroup, because the loop below
        // pairs them by the shared counter i; the labels are add, previous, next, vector point,
        // image point and delete.
        List<ShortcutToolBoxBean> data = new ArrayList<ShortcutToolBoxBean>();
        data.add(new ShortcutToolBoxBean(R.drawable.parameter_add_normal, "添加", 0));
        data.add(new ShortcutToolBoxBean(R.drawable.parameter_back_normal, "上一个", 0));
        data.add(new ShortcutToolBoxBean(R.drawable.parameter_next_normal, "下一个", 0));
        data.add(new ShortcutToolBoxBean(R.drawable.parameter_point_normal, "矢量点", 0));
        data.add(new ShortcutToolBoxBean(R.drawable.parameter_point_normal, "影像点", 0));
        data.add(new ShortcutToolBoxBean(R.drawable.parameter_del_normal, "删除", 0));
        int viewGroup[] = new int[]{R.id.parameter_add,
                R.id.parameter_back,
                R.id.parameter_next,
                R.id.parameter_set_s,
                R.id.parameter_set_e,
                R.id.parameter_del};

        int normalColor = activity.getResources().getColor(R.color.text_normal);
        int i = 0;
        for (ShortcutToolBoxBean shortcutToolBoxBean : data) {
            TextIconButton button = (TextIconButton) contentView.findViewById(viewGroup[i]);
            button.init(normalColor, shortcutToolBoxBean.getImg(), shortcutToolBoxBean.getMode(), shortcutToolBoxBean.getName());
            button.setOnClickListener(listener);
            i++;
        }
        contentView.findViewById(R.id.parameter_finish).setOnClickListener(listener);
        contentView.findViewById(R.id.parameter_exit).setOnClickListener(listener);

        formView = (TextView) contentView.findViewById(R.id.parameter_form_text);
        // The target system is whatever the topmost visible tile layer uses, and toSrid keeps that
        // value for the whole session.
        toSrid = controller.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem()
                .getSrid();
        List<FeatureLayer> layers = controller.getGeoMap().getFeatureLayers();
        int tileSridtype = ToolBoxHelper
                .getSridtype(CoordinateSystem.create(toSrid).getName());
        // Only feature layers whose srid type differs from the tile layer's are offered; the first
        // visible one among them becomes the default source layer.
        layers = filterFeatureLayers(layers, tileSridtype);
        if (layers.size() != 0) {
            for (int j = 0; j < layers.size(); j++) {
                if (layers.get(j).getLayerVisible()) {
                    formLayer = layers.get(j);
                    break;
                }
            }
            // If no filtered layer is visible, formLayer stays null, the label keeps its layout
            // text and fromSrid keeps its previous value.
            if (formLayer != null) {
                formView.setText("源图层:" + formLayer.getName());
                fromSrid = formLayer.getCoordinateSystem().getSrid();
            }
        }

        formView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once points exist, switching layers is refused, since the placed source points
                // belong to the current layer's coordinate system.
                if (isGettingParameterBeans) {
                    AlertDialogs.getInstance()
                            .showCustomViewDialog(
                                    activity, "已存在配准点对，请不要切换源图层");
                } else {
                    showFormPop(formView, formLayer == null ? "" : formLayer.getName());
                }
            }
        });

        // Appends an empty pair and selects it, so the set-point buttons always have a target; the
        // index label is the "position/total" text that the navigation and delete handlers parse.
        parameterBeans.add(new GPSParameterCalculationBean());
        selectBeans = parameterBeans.get(parameterBeans.size() - 1);
        text.setText("1/1");
        changeSAndE();
        isCalulatutioning = true;
    }

    /**
     * Lists the same filtered layers as startParameterCalculation and, on selection, replaces
     * formLayer, the label and fromSrid by looking the layer up by its display name.
     */
    private void showFormPop(View view, String currentLayerName) {
        final MapControl controller = MapzoneApplication.getInstance().getMainMapControl();
        List<FeatureLayer> featureLayers = controller.getGeoMap().getFeatureLayers();
        int tileSridtype = ToolBoxHelper
                .getSridtype(CoordinateSystem.create(toSrid).getName());
        featureLayers = filterFeatureLayers(featureLayers, tileSridtype);
        popupWindow = new ShowEditableLayersPopupWindow(
                activity, currentLayerName, view, featureLayers, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String layerName = popupWindow.getSelectName(position);
                formLayer = controller.getGeoMap().getFeatureLayer(layerName);
                formView.setText("源图层:" + layerName);
                fromSrid = formLayer.getCoordinateSystem().getSrid();
            }
        }

        );
        popupWindow.show();
    }

    /**
     * Returns a new list and leaves the input untouched; an empty input gives an empty result, and
     * layers with the same srid type as the tile layer are dropped.
     */
    private List<FeatureLayer> filterFeatureLayers(List<FeatureLayer> featureLayers,
                                                   int tileSridtype) {
        List<FeatureLayer> newFeatureLayers = new ArrayList<>();
        for (int i = 0; i < featureLayers.size(); i++) {
            if (tileSridtype != ToolBoxHelper.getSridtype(featureLayers.get(i).getCoordinateSystem()
                    .getName())) {
                newFeatureLayers.add(featureLayers.get(i));
            }
        }
        return newFeatureLayers;
    }

    /**
     * One-shot guard for hasValidParameters: after the first call sets it, every later call
     * returns false immediately.
     */
    private boolean hasCheckValidParameters = false;

    /**
     * Checks, on the first call only, whether a stored registration parameter is already selected
     * for this source/target datum pair. If one is, it cancels that choice and installs a zero
     * shift. Each side's name is mapped to a label and a code: 84 for WGS84 or 墨卡托, 2000, 80 for
     * 西安, 54 for 北京, and 0 otherwise.
     */
    private boolean hasValidParameters() {
        if (hasCheckValidParameters) {
            return false;
        }

        String s;
        String y;
        String cs = null;
        String xy = null;
        String s1 = CoordinateSystem.create(fromSrid).getName();
        String s2 = CoordinateSystem.create(toSrid).getName();

        String formCoord = "地图配准_" + MapzoneConfig.getInstance()
                .getDataName();
        int k = 0;
        int z = 0;
        if (s1.contains("WGS84") || s1.contains("墨卡托")) {
            s = "WGS84";
            k = 84;
        } else if (s1.contains("国家2000")) {
            s = "2000参数";
            k = 2000;
        } else if (s1.contains("西安")) {
            s = "80参数";
            k = 80;
        } else if (s1.contains("北京")) {
            s = "54参数";
            k = 54;
        } else {
            s = null;
        }
        if (s2.contains("WGS84") || s2.contains("墨卡托")) {
            y = "WGS84";
            z = 84;
        } else if (s2.contains("国家2000")) {
            y = "2000参数";
            z = 2000;
        } else if (s2.contains("西安")) {
            y = "80参数";
            z = 80;
        } else if (s2.contains("北京")) {
            y = "54参数";
            z = 54;
        } else {
            y = null;
        }

        String paration = "";
        // 参数
        int p_param1;
        int p_param2;
        // WGS84 paired with 54 or 80 uses the single-code key, e.g. source 北京 to target WGS84
        // gives k=54, z=84, and the key is "54参数".
        if ((k == 84 && (z == 54 || z == 80))
                || (z == 84 && (k == 54 || k == 80))) {
            if (k == 84) {
                p_param1 = z;
            } else {
                p_param1 = k;
            }
            cs = p_param1 + "参数";
            paration = MapzoneConfig.getInstance().getString(cs);
        } else {
            // Other pairs try "k-z参数" and then the reversed key, e.g. 国家2000 to 西安 tries
            // "2000-80参数", then "80-2000参数"; these are the keys that
            // selectGPSCoordinateParameterBean writes.
            p_param1 = k;
            p_param2 = z;
            cs = p_param1 + "-" + p_param2 + "参数";
            paration = MapzoneConfig.getInstance().getString(cs);
            if (TextUtils.isEmpty(paration)) {
                p_param1 = z;
                p_param2 = k;
                cs = p_param1 + "-" + p_param2 + "参数";
                paration = MapzoneConfig.getInstance().getString(cs);
            }
        }
        s1 = s;
        xy = y;
        // Set before the result is known, so a failed check is never retried either.
        hasCheckValidParameters = true;
        boolean hasValidParams = false;
        if (TextUtils.isEmpty(paration)) {
        } else {
            // The stored value counts as matching only when it contains both side labels, e.g.
            // "80参数" and "WGS84".
            if (paration.contains(s1) && paration.contains(xy)) {
                hasValidParams = true;
            }
        }

        if (hasValidParams) {
            // Clearing the key deselects the stored parameter, and registering a 3-parameter
            // transform of zero shifts makes the map draw this datum pair without an offset until
            // a new result is saved.
            MapzoneConfig.getInstance().putString(cs, "");

            CoordinateSystem.registTransformer(
                    CoordinateSystem.create(fromSrid), CoordinateSystem.create(toSrid),
                    EllipsoidTransParamType.EllipsoidTrans3,
                    new double[]{0, 0, 0});
            MapzoneApplication.getInstance().getGeoMap().refreshAsync();
        }
        return hasValidParams;
    }

    /**
     * 内部监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        // Dispatches every panel button by view id; the current position is always read back from
        // the "position/total" text of parameter_index, not kept in a separate field.
        @Override
        public void onClick(View v) {
            final MapControl controller = MapzoneApplication.getInstance().getMainMapControl();
            final TextView text = (TextView) contentView.findViewById(R.id.parameter_index);
            int id = v.getId();
            if (id == R.id.parameter_index) {
                // Tapping the index label recentres the map on the selected pair without changing
                // the selection.
                locationSelectBean();

            } else if (id == R.id.parameter_back) {
                //上一个
                String current = text.getText().toString().split("/")[0];
                if (!TextUtils.isEmpty(current)) {
                    if (Integer.parseInt(current) != 1) {
                        // current is 1-based, so the previous pair is at current-2. For example, "3/5"
                        // selects get(1) and shows "2/5". At position 1 nothing happens.
                        selectBeans = parameterBeans.get(Integer.parseInt(current) - 2);
                        text.setText((Integer.parseInt(current) - 1) + "/" + parameterBeans.size());
                        locationSelectBean();
                        changeSAndE();
                    }
                }

            } else if (id == R.id.parameter_next) {
                //下一个
                String current = text.getText().toString().split("/")[0];
                if (!TextUtils.isEmpty(current)) {
                    if (Integer.parseInt(current) != parameterBeans.size()) {
                        // current as a 0-based index is the next pair. For example, "2/5" selects
                        // get(2) and shows "3/5". At the last position nothing happens.
                        selectBeans = parameterBeans.get(Integer.parseInt(current));
                        text.setText((Integer.parseInt(current) + 1) + "/" + parameterBeans.size());
                        locationSelectBean();
                        changeSAndE();
                    }
                }

            } else if (id == R.id.parameter_add) {
                //添加
                selectBeans = new GPSParameterCalculationBean();
                // The new empty pair goes at the end and becomes the selection, so the label
                // becomes "total/total", e.g. "4/4" after adding to three pairs.
                parameterBeans.add(selectBeans);
                text.setText(parameterBeans.size() + "/" + parameterBeans.size());
                changeSAndE();

            } else if (id == R.id.parameter_del) {
                //删除
                AlertDialogs.getInstance()
                        .showCustomViewDialog(activity,
                                Constances.app_name, "是否删除当前选择的起点和终点",
                                false,
                                new AlertDialogs.DialogOnClickListener() {
                                    @Override
                                    public void onClickListener(View v, Dialog dialog) {
                                        // The dialog is dismissed for either button; only the
                                        // confirm button deletes.
                                        dialog.dismiss();
                                        if (v.getId() == R.id.dialog_sure) {
                                            String current = text.getText().toString().split("/")[0];
                                            if (!TextUtils.isEmpty(current)) {
                                                // The label is 1-based, so "3/4" deletes get(2).
                                                int index = Integer.parseInt(current) - 1;
                                                // With one pair left, it is replaced by a fresh
                                                // empty pair instead of leaving the list empty, and
                                                // the source layer is unlocked again.
                                                if (parameterBeans.size() > 1) {
                                                    parameterBeans.remove(index);
                                                } else {
                                                    isGettingParameterBeans = false;
                                                    parameterBeans.remove(index);
                                                    parameterBeans.add(new GPSParameterCalculationBean());
                                                }
                                                if (parameterBeans.size() == 0) {
                                                    selectBeans = null;
                                                    text.setText("0/0");
                                                } else {
                                                    if (parameterBeans.size() == 1) {
                                                        selectBeans = parameterBeans.get(0);
                                                        text.setText("1/" + parameterBeans
                                                                .size());
                                                    } else {
                                                        // 选中前一个，删除的是第一个时选中新的第一个
                                                        int selectIndex = Math.max(index - 1, 0);
                                                        selectBeans = parameterBeans
                                                                .get(selectIndex);
                                                        // Example: deleting the pair at "3/4" leaves three
                                                        // pairs, selects get(1) and shows "2/3"; deleting at
                                                        // "1/4" selects get(0) and shows "1/3".
                                                        text.setText((selectIndex + 1) + "/" + parameterBeans.size());
                                                    }
                                                }
                                                // Redraws from cache so the removed pair's points
                                                // disappear before the button highlights are
                                                // updated.
                                                controller.refreshByCache();
                                                changeSAndE();
                                            }
                                        }
                                    }
                                }
                        );

            } else if (id == R.id.parameter_set_s) {
                // The first press of either set-point button may only cancel a selected stored
                // parameter and return; because the check is one-shot, the next press places the
                // point.
                if (hasValidParameters()) {
                    AlertDialogs.getInstance().showCustomViewDialog(
                            activity, "正在使用配准参数，该参数会被取消使用");
                    return;
                }
                if (selectBeans != null) {
                    // An existing start point is only replaced after confirmation; a first
                    // placement needs none.
                    if (selectBeans.getFormGeoPoints() != null) {
                        AlertDialogs.getInstance()
                                .showCustomViewDialog(activity,
                                        Constances.app_name, "起点已经设置，是否替换"
                                        , false,
                                        new AlertDialogs.DialogOnClickListener() {
                                            @Override
                                            public void onClickListener(View v, Dialog dialog) {
                                                dialog.dismiss();
                                                if (v.getId() == R.id.dialog_sure) {
                                                    selectBeans.setFormGeoPoints(controller.getCenterPoint());
                                                    controller.refreshByCache();
                                                    changeSAndE();
                                                }
                                            }
                                        }
                                );
                    } else {
                        if (!isGettingParameterBeans) {
                            isGettingParameterBeans = true;
                        }
                        // The start point is the current map centre, in whatever coordinate system
                        // getCenterPoint returns; changeFormGeoPoints converts it into fromSrid
                        // when the result is generated.
                        selectBeans.setFormGeoPoints(controller.getCenterPoint());
                        controller.refreshByCache();
                        changeSAndE();
                    }
                }

            } else if (id == R.id.parameter_set_e) {
                if (hasValidParameters()) {
                    AlertDialogs.getInstance().showCustomViewDialog(
                            activity, "正在使用配准参数，该参数会被取消使用");
                    return;
                }
                if (selectBeans != null) {
                    // Same flow as the start point, but for the target point of the selected pair.
                    if (selectBeans.getToGeoPoints() != null) {
                        AlertDialogs.getInstance()
                                .showCustomViewDialog(activity,
                                        Constances.app_name, "终点已经设置，是否替换",
                                        false,
                                        new AlertDialogs.DialogOnClickListener() {
                                            @Override
                                            public void onClickListener(View v, Dialog dialog) {
                                                dialog.dismiss();
                                                if (v.getId() == R.id.dialog_sure) {
                                                    selectBeans.setToGeoPoints(controller.getCenterPoint());
                                                    controller.refreshByCache();
                                                    changeSAndE();
                                                }
                                            }
                                        }
                                );
                    } else {
                        if (!isGettingParameterBeans) {
                            isGettingParameterBeans = true;
                        }
                        selectBeans.setToGeoPoints(controller.getCenterPoint());
                        controller.refreshByCache();
                        changeSAndE();
                    }
                }

            } else if (id == R.id.parameter_finish) {
                //生成配准
                int count = 0;
                // Holds an x coordinate of the source points, which is later used to choose the
                // 3-degree zone.
                double formX = 0.0;
                CoordinateSystem formCoord = CoordinateSystem.create(fromSrid);
                CoordinateSystem toCoord = CoordinateSystem.create(toSrid);

                // Ellipsoid constants come from the original source and target names, before any
                // reprojection below changes the systems in use.
                double[] parameters1 = getSemimajorAxisAndFlattening(fromSrid);
                double[] parameters2 = getSemimajorAxisAndFlattening(toSrid);

                // Only pairs with both points count; count sizes the arrays passed to the
                // calculation.
                for (GPSParameterCalculationBean bean : parameterBeans) {
                    GeoPoint formGeoPoints = bean.getFormGeoPoints();
                    GeoPoint toGeoPoints = bean.getToGeoPoints();

                    if (formGeoPoints != null && toGeoPoints != null) {
                        formX = formGeoPoints.getX();
                        count++;
                    }
                }

                if (count == 0) {
                    AlertDialogs.getInstance().showCustomViewDialog(
                            activity,
                            Constances.app_name, "设置的起点或终点不完整，请重新设置");
                } else {
                    // Must run before the zone handling below, which assumes the source points are
                    // already in fromSrid.
                    changeFormGeoPoints();
                    for (GPSParameterCalculationBean bean : parameterBeans) {
                        GeoPoint formGeoPoints = bean.getFormGeoPoints();
                        // The zone x is taken from the first pair with a start point, even when
                        // that pair has no end point.
                        if (formGeoPoints != null) {
                            formX = formGeoPoints.getX();
                            break;
                        }
                    }

                    String formCoordString = formCoord.getName();
                    // Names containing "北京地方" first move the source points to srid 4214 and
                    // re-read the x value from the converted coordinates.
                    if (formCoordString.contains("北京地方")) {
                        changeGeoPoints(true, 4214);
                        formCoord = CoordinateSystem.create(4214);
                        for (GPSParameterCalculationBean bean : parameterBeans) {
                            GeoPoint formGeoPoints = bean.getFormGeoPoints();
                            if (formGeoPoints != null) {
                                formX = formGeoPoints.getX();
                                break;
                            }
                        }
                    }
                    // A 墨卡托 source is moved to srid 4326 first, so the geographic branch below
                    // works with longitude-latitude values.
                    if (formCoordString.contains("墨卡托")) {
                        changeGeoPoints(true, 4326);
                        formCoord = CoordinateSystem.create(4326);
                        for (GPSParameterCalculationBean bean : parameterBeans) {
                            GeoPoint formGeoPoints = bean.getFormGeoPoints();
                            if (formGeoPoints != null) {
                                formX = formGeoPoints.getX();
                                break;
                            }
                        }
                    }

                    // For a non-projected source, a 3-degree zone code is derived from the x
                    // value, and the points are reprojected into the matching "3度分带…带(加带号)" system
                    // looked up by name.
                    if (!formCoord.isProjectCoordinateSystem()) {
                        int zoneCodebyZone = CoordinateSystemHelper
                                .getZoneCodebyZone(formX, 3);

                        formCoordString = formCoord.getName();
                        if (formCoordString.contains("北京")) {
                            formCoordString = "北京54坐标系3度分带" + zoneCodebyZone + "带(加带号)";
                        } else if (formCoordString.contains("墨卡托") || formCoordString.contains("WGS84")) {
                            formCoordString = "WGS84高斯投影坐标系3度分带" + zoneCodebyZone + "带(加带号)";
                        } else if (formCoordString.contains("西安")) {
                            formCoordString = "西安80坐标系3度分带" + zoneCodebyZone + "带(加带号)";
                        } else if (formCoordString.contains("国家2000")) {
                            formCoordString = "国家2000坐标系3度分带" + zoneCodebyZone + "带(加带号)";
                        }
                        int coorSrid = CoordinateSystemHelper.GetCoorSrid(formCoordString);
                        changeGeoPoints(true, coorSrid);
                        formCoord = CoordinateSystem.create(coorSrid);
                    } else {
                        formCoordString = formCoord.getName();
                        // A projected source named "不加带号" is swapped for its "加带号" counterpart,
                        // and the points are reprojected, so source coordinates always carry the
                        // zone prefix.
                        if (formCoordString.contains("不加带号")) {
                            formCoordString = formCoordString.replace("不加带号", "加带号");
                            int coorSrid = CoordinateSystemHelper.GetCoorSrid(formCoordString);
                            changeGeoPoints(true, coorSrid);
                            formCoord = CoordinateSystem.create(coorSrid);
                        }
                    }

                    String formCoordName = formCoord.getName();

                    String[] splitWidth = formCoordName.split("坐标系");
                    // Example: "西安80坐标系3度分带39带(加带号)" splits into "西安80" and "3度分带39带(加带号)", giving
                    // width 3 from char 0 and zone 39 from chars 4–5, so this relies on a
                    // two-digit zone code.
                    int width = Integer.parseInt(splitWidth[1].substring(0, 1));
                    int zoom = Integer.parseInt(splitWidth[1].substring(4, 6));
                    String xyz = "";
                    String toName = toCoord.getName();
                    // The target system reuses the source's zone suffix with the target datum's
                    // prefix, e.g. "国家2000坐标系" + "3度分带39带(加带号)".
                    if (toName.contains("北京地方")) {
                        xyz = "北京54坐标系" + splitWidth[1];
                    } else if (toName.contains("墨卡托")) {
                        changeGeoPoints(false, 4326);
                        xyz = "WGS84高斯投影坐标系" + splitWidth[1];
                    } else {
                        String[] splitName = toCoord.getName().split("坐标系");
                        if (splitName[0].contains("WGS84")) {
                            splitName[0] = "WGS84高斯投影";
                        }
                        xyz = splitName[0] + "坐标系" + splitWidth[1];
                    }
                    int coorSrid3 = CoordinateSystemHelper.GetCoorSrid(xyz);
                    // The target points are reprojected into the same zone as the source points,
                    // so both sides of each pair share one projection.
                    changeGeoPoints(false, coorSrid3);

                    int i = 0;
                    // Each complete pair contributes an (x, y, 0) triple, so two pairs give cd1 =
                    // {x1, y1, 0, x2, y2, 0}; incomplete pairs are skipped, which keeps the length
                    // at exactly 3 * count.
                    double[] cd1 = new double[3 * count];
                    double[] cd2 = new double[3 * count];
                    for (GPSParameterCalculationBean bean : parameterBeans) {
                        GeoPoint formGeoPoints = bean.getFormGeoPoints();
                        GeoPoint toGeoPoints = bean.getToGeoPoints();

                        if (formGeoPoints != null && toGeoPoints != null) {
                            cd1[i] = formGeoPoints.getX();
                            cd2[i] = toGeoPoints.getX();
                            i++;
                            cd1[i] = formGeoPoints.getY();
                            cd2[i] = toGeoPoints.getY();
                            i++;
                            cd1[i] = 0.0;
                            cd2[i] = 0.0;
                            i++;
                        }
                    }
                    mzcoordinate.Password(658103178L, 1621125211L);
                    // Each ellipsoid is passed as its two constants, together with the zone width
                    // and zone number parsed above; the returned array is saved and registered as
                    // the new parameter set.
                    double[] dXYZ = mzcoordinate.CalculateByXY(
                            cd1, cd2, count,
                            parameters1[0], parameters1[1],
                            parameters2[0], parameters2[1],
                            width, zoom);
                    saveGPSCoordinateParameter(dXYZ);
                    // Exits without the confirmation dialog, so the saved result is applied and
                    // the panel closes at once.
                    exit(false);
                }

            } else if (id == R.id.parameter_exit) {
                // The exit button asks first, and nothing is saved on this path.
                exit(true);
            }
        }
    };

    /**
     * Restyles the two set-point buttons for the selected pair: a placed point gets the select
     * icon and text colour #FFB90F, an empty one gets the normal icon in black; with no selection
     * both are normal.
     */
    private void changeSAndE() {
        TextIconButton viewGroupS = (TextIconButton) contentView.findViewById(R.id.parameter_set_s);
        TextIconButton viewGroupE = (TextIconButton) contentView.findViewById(R.id.parameter_set_e);
        int pressColor = activity.getResources().getColor(R.color.gps_blue);

        if (selectBeans == null) {
            int normalcolor = Color.parseColor("#000000");
            viewGroupS
                    .setIconSelector(R.drawable.parameter_point_normal, R.drawable.parameter_point_pressed);
            viewGroupS.setTextSelector(normalcolor, pressColor);
            viewGroupE
                    .setIconSelector(R.drawable.parameter_point_normal, R.drawable.parameter_point_pressed);
            viewGroupE.setTextSelector(normalcolor, pressColor);
        } else {
            int selectcolor, normalcolor;
            if (selectBeans.getFormGeoPoints() != null) {
                selectcolor = Color.parseColor("#FFB90F");
                viewGroupS
                        .setIconSelector(
                                R.drawable.parameter_point_select_normal, R.drawable.parameter_point_select_pressed);
                viewGroupS.setTextSelector(selectcolor, pressColor);
                viewGroupS.setSelectState(false);
            } else {
                normalcolor = Color.parseColor("#000000");
                viewGroupS
                        .setIconSelector(R.drawable.parameter_point_normal, R.drawable.parameter_point_pressed);
                viewGroupS.setTextSelector(normalcolor, pressColor);
                viewGroupS.setSelectState(false);
            }

            if (selectBeans.getToGeoPoints() != null) {
                selectcolor = Color.parseColor("#FFB90F");
                viewGroupE
                        .setIconSelector(
                                R.drawable.parameter_point_select_normal, R.drawable.parameter_point_select_pressed);
                viewGroupE.setTextSelector(selectcolor, pressColor);
                viewGroupE.setSelectState(false);
            } else {
                normalcolor = Color.parseColor("#000000");
                viewGroupE
                        .setIconSelector(R.drawable.parameter_point_normal, R.drawable.parameter_point_pressed);
                viewGroupE.setTextSelector(normalcolor, pressColor);
                viewGroupE.setSelectState(false);
            }
        }
    }

    /**
     * Centres on the start point if the selected pair has one, otherwise on its end point; a pair
     * with neither point leaves the map unchanged.
     */
    private void locationSelectBean() {
        if (selectBeans != null) {
            GeoPoint geoPoint = null;
            if (selectBeans.getFormGeoPoints() != null) {
                geoPoint = selectBeans.getFormGeoPoints();
            } else if (selectBeans.getToGeoPoints() != null) {
                geoPoint = selectBeans.getToGeoPoints();
            }
            if (geoPoint != null) {
                final MapControl controller = MapzoneApplication.getInstance().getMainMapControl();
                controller.getGeoMap().SetMapCenter(geoPoint);
            }
        }
    }

    /**
     * Wraps the calculated values in a registration-sourced parameter bean and stores it under its
     * field name. Each system name is mapped to an srid string and a label: WGS84/墨卡托 to "4326",
     * 国家2000 to "4490", 西安 to "4610", 北京 to "4214". The direction is then normalised so that every
     * saved bean matches one of the keys in selectGPSCoordinateParameterBean.
     */
    private void saveGPSCoordinateParameter(double[] canshu) {
        GPSCoordinateParameterBean bean =
                new GPSCoordinateParameterBean(GPSCoordinateParameterBean.ParameterSourceType.ParameterFromRegistration);
        CoordinateSystem formCoord = CoordinateSystem.create(fromSrid);
        CoordinateSystem toCoord = CoordinateSystem.create(toSrid);
        String sourceSrid = null;
        String targetSrid = null;
        String s = formCoord.getName();
        String y = toCoord.getName();
        String cs = null;
        String xy = null;
        if (s.contains("WGS84") || s.contains("墨卡托")) {
            sourceSrid = "4326";
            cs = "WGS84";
        } else if (s.contains("国家2000")) {
            sourceSrid = "4490";
            cs = "2000参数";
        } else if (s.contains("西安")) {
            sourceSrid = "4610";
            cs = "80参数";
        } else if (s.contains("北京")) {
            sourceSrid = "4214";
            cs = "54参数";
        }
        if (y.contains("WGS84") || y.contains("墨卡托")) {
            targetSrid = "4326";
            xy = "WGS84";
        } else if (y.contains("国家2000")) {
            targetSrid = "4490";
            xy = "2000参数";
        } else if (y.contains("西安")) {
            targetSrid = "4610";
            xy = "80参数";
        } else if (y.contains("北京")) {
            targetSrid = "4214";
            xy = "54参数";
        }
        // These five directions are saved reversed with every value negated, e.g. WGS84 to 西安 is
        // stored as 4610 to 4326, with a dx of 12.5 saved as -12.5.
        if ((sourceSrid.equals("4326") && targetSrid.equals("4610"))
                || (sourceSrid.equals("4610") && targetSrid.equals("4214"))
                || (sourceSrid.equals("4490") && targetSrid.equals("4214"))
                || (sourceSrid.equals("4490") && targetSrid.equals("4610"))
                || (sourceSrid.equals("4326") && targetSrid.equals("4214"))) {
            // 方向反转保存，参数取反
            for (int i = 0; i < canshu.length; i++) {
                canshu[i] = -canshu[i];
            }
            bean.setData(targetSrid,
                    sourceSrid,
                    xy,
                    cs,
                    "五参数",
                    canshu,
                    "地图配准_" + MapzoneConfig.getInstance()
                            .getDataName()
            );
        } else if ((sourceSrid.equals("4610") && targetSrid.equals("4326"))
                || (sourceSrid.equals("4214") && targetSrid.equals("4610"))
                || (sourceSrid.equals("4214") && targetSrid.equals("4490"))
                || (sourceSrid.equals("4610") && targetSrid.equals("4490"))
                || (sourceSrid.equals("4214") && targetSrid.equals("4326"))) {
            bean.setData(sourceSrid,
                    targetSrid,
                    cs, xy,
                    "五参数",
                    canshu,
                    "地图配准_" + MapzoneConfig.getInstance()
                            .getDataName()
            );
        }

        // GPSCANSHUSETTINGNAME is a colon-joined list of saved parameter names, e.g. "a:b" becomes
        // "a:b:c"; a name is appended only when no value is stored under it yet and it is not
        // already in the list.
        String gpscanshusettingname = MapzoneConfig.getInstance()
                .getString("GPSCANSHUSETTINGNAME", "");
        if (TextUtils.isEmpty(gpscanshusettingname)) {
            MapzoneConfig.getInstance()
                    .putString("GPSCANSHUSETTINGNAME", bean.getFieldName());
        } else {
            if (TextUtils.isEmpty(MapzoneConfig.getInstance()
                    .getString(bean.getFieldName()))) {
                boolean ishaveSameName = false;
                String[] split = gpscanshusettingname.split(":");
                for (int i = 0; i < split.length; i++) {
                    if (split[i].equals(bean.getFieldName())) {
                        ishaveSameName = true;
                        break;
                    }
                }
                if (!ishaveSameName) {
                    MapzoneConfig.getInstance()
                            .putString("GPSCANSHUSETTINGNAME", gpscanshusettingname + ":" + bean.getFieldName());
                }
            }
        }

        // The serialized bean always overwrites any earlier parameter with the same field name,
        // and is then made the active choice.
        MapzoneConfig.getInstance()
                .putString(bean.getFieldName(), bean.toString());
        selectGPSCoordinateParameterBean(bean);
    }

    /**
     * Makes the bean the active parameter for its datum pair by writing its name under the key
     * that hasValidParameters reads, then registers a 3-parameter transform from its dx, dy, dz
     * and redraws the map.
     */
    private void selectGPSCoordinateParameterBean(GPSCoordinateParameterBean bean) {
        String sSrid = bean.getSourceSrid();
        String tSrid = bean.getTargetSrid();

        MapzoneConfig config = MapzoneConfig.getInstance();
        // Concatenating with "" turns a null srid into the text "null", so these comparisons
        // cannot throw; each of the five normalised directions has its own key.
        if (("" + sSrid).equals("4610") && ("" + tSrid).equals("4326")) {
            config.putString("80参数", bean.getFieldName());
        } else if (("" + sSrid).equals("4214") && ("" + tSrid).equals("4610")) {
            config.putString("54-80参数", bean.getFieldName());
        } else if (("" + sSrid).equals("4214") && ("" + tSrid).equals("4490")) {
            config.putString("54-2000参数", bean.getFieldName());
        } else if ((sSrid + "").equals("4610") && ("" + tSrid).equals("4490")) {
            config.putString("80-2000参数", bean.getFieldName());
        } else if (("" + sSrid).equals("4214") && ("" + tSrid).equals("4326")) {
            config.putString("54参数", bean.getFieldName());
        }
        CoordinateSystem.registTransformer(
                CoordinateSystem.create(Integer.parseInt(sSrid)),
                CoordinateSystem.create(Integer.parseInt(tSrid)),
                EllipsoidTransParamType.EllipsoidTrans3,
                new double[]{bean.getDx(),
                        bean.getDy(),
                        bean.getDz()}
        );
        MapzoneApplication.getInstance().getGeoMap().refreshAsync();
    }

    /**
     * Converts every stored start point into fromSrid; datum-shift parameters are switched off
     * during the projection and back on afterwards, so the conversion ignores any registered
     * transform, including one being replaced.
     */
    private void changeFormGeoPoints() {
        CoordinateSystem.setAllGeoCoordTransParamsEnable(false);
        for (int i = 0; i < parameterBeans.size(); i++) {
            GeoPoint formGeoPoint = parameterBeans.get(i).getFormGeoPoints();
            if (formGeoPoint != null) {
                GeoPoint newFormGeoPoint = new GeoPoint(
                        CoordinateSystem
                                .create(fromSrid),
                        0, 0);
                CoordinateSystem.projectPoint(formGeoPoint, newFormGeoPoint);
                parameterBeans.get(i).setFormGeoPoints(newFormGeoPoint);
            }
        }
        CoordinateSystem.setAllGeoCoordTransParamsEnable(true);
    }

    /**
     * Same conversion as changeFormGeoPoints but for any target srid, applied to start points when
     * isForm is true and to end points otherwise; pairs missing that point are skipped.
     */
    private void changeGeoPoints(boolean isForm, int srid) {
        CoordinateSystem.setAllGeoCoordTransParamsEnable(false);
        for (int i = 0; i < parameterBeans.size(); i++) {
            GeoPoint geoPoint;
            if (isForm) {
                geoPoint = parameterBeans.get(i).getFormGeoPoints();
            } else {
                geoPoint = parameterBeans.get(i).getToGeoPoints();
            }
            if (geoPoint != null) {
                GeoPoint newGeoPoint = new GeoPoint(
                        CoordinateSystem
                                .create(srid),
                        0, 0);
                CoordinateSystem.projectPoint(geoPoint, newGeoPoint);
                if (isForm) {
                    parameterBeans.get(i).setFormGeoPoints(newGeoPoint);
                } else {
                    parameterBeans.get(i).setToGeoPoints(newGeoPoint);
                }
            }
        }
        CoordinateSystem.setAllGeoCoordTransParamsEnable(true);
    }

    // 获取长半轴和扁率
    private double[] getSemimajorAxisAndFlattening(int srid) {
        // Returns {semi-major axis, second ellipsoid constant} chosen by name; a name that matches
        // none of the four cases gives {0.0, 0.0}.
        double[] parameters = new double[2];
        CoordinateSystem coord = CoordinateSystem.create(srid);
        String coordName = coord.getName();
        if (coordName.contains("WGS84") || coordName.contains("墨卡托")) {
            parameters[0] = 6378137;
            parameters[1] = 298.25722356;
        } else if (coordName.contains("国家2000")) {
            parameters[0] = 6378137;
            parameters[1] = 298.2572221;

        } else if (coordName.contains("西安")) {
            parameters[0] = 6378140;
            parameters[1] = 298.257;
        } else if (coordName.contains("北京")) {
            parameters[0] = 6378245;
            parameters[1] = 298.3;
        }
        return parameters;
    }

    /**
     * 退出
     *
     * @param isNeedDialog 是否需要对话框
     */
    public void exit(boolean isNeedDialog) {
        // With a dialog, the panel closes only on confirm; without one, it closes at once.
        if (isNeedDialog) {
            AlertDialogs.getInstance()
                    .showCustomViewDialog(activity,
                            Constances.app_name, "是否退出地图配准?",
                            false,
                            new AlertDialogs.DialogOnClickListener() {
                                @Override
                                public void onClickListener(View v, Dialog dialog) {
                                    dialog.dismiss();
                                    if (v.getId() == R.id.dialog_sure) {
                                        reflushState();
                                    }
                                }
                            }
                    );
        } else {
            reflushState();
        }
    }

    /**
     * Removes the panel, redraws, clears the layer's pair list and returns the main page to the
     * select state.
     */
    private void reflushState() {
        inVisibleView();
        final MapControl controller = MapzoneApplication.getInstance().getMainMapControl();
        controller.refreshByCache();
        controller.getGeoMap()
                .getGpsParameterCalculationLayer()
                .getGpsParameterCalculationBeans()
                .clear();
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
    }

    public void inVisibleView() {
        // Public, so the panel can also be torn down from outside; it clears the shared pair list,
        // which removes the pairs from the layer as well.
        isCalulatutioning = false;
        ((ViewGroup)activity.getWindow().getDecorView()).removeView(contentView);
        parameterBeans.clear();
    }
}
