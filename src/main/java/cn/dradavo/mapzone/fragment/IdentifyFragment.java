package cn.dradavo.mapzone.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.FeatureLayerAdvancedSettingItem_new;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.view.MeasureSettingPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.NumberFormat;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.java.com.mz_map_adjunct.AdjunctManager;

public class IdentifyFragment extends Fragment implements View.OnClickListener {
    /**
     * Action of the local broadcast that carries a new description expression in the extra
     * "INTENTLAYERADVANCESEVALUE".
     */
    public static final String CUSTORM_SETTING_ACTION = "custorm_setting";

    protected View iSearchView;
    /**
     * Feature shown in the panel. It can be set through setData before or after the view exists.
     */
    protected MapSelectedObject selectObject;
    // 当前查询的图层
    FeatureLayer featureLayer;

    /**
     * Name of the selected layer's feature class. initData uses it to find the Table, and it is
     * passed to the settings activity as "TableName".
     */
    public String tableName;

    // 记录服务，用于存档、获取附件的Id
    private AdjunctManager adjunctManager;
    public static final int GET_IMAGE_VIA_CAMERA = 1;
    public static final int TAKE_PICTURE = 2;

    // 将查询结果显示到地图中所需要的数据对象MapControl
    private MapControl mapControl;
    MapzoneApplication appLication;

    // UI控件
    private TextView identfy_title;// 要素标题
    private TextView identfy_message;// 查询信息
    /**
     * Shown in place of the message when a feature has no description. Clicking it opens the same
     * description editor as identfy_custom.
     */
    private View tvCustomNoMessage;
    private TextView identfy_custom;
    private TextView identfy_area;// 面积
    private TextView identfy_length;// 周长

    // 几何对象
    double length;// 周长
    /**
     * Stays 0 for line and other non-area geometries, and setMeasureAreaAndLength relies on that
     * to show only the length.
     */
    double area;// 面积

    /**
     * True from the end of onCreateView until onDestroy. setData uses it to refresh the panel only
     * while the views exist.
     */
    public boolean isRunning = false;
    /**
     * Table structure of the selected layer. It is null when the container is not a FeatureLayer
     * or its table is missing, and the editor click and the broadcast receiver then do nothing.
     */
    private Struct struct;

    public void setData(MapSelectedObject selectObject) {
        // Compared by reference, so passing the same object again does not refresh the panel.
        // While the fragment is not running, the object is only stored, and initData picks it up
        // in onCreateView.
        if (selectObject != this.selectObject) {
            this.selectObject = selectObject;
            if (isRunning)
                refreshView();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iSearchView = inflater.inflate(R.layout.pager_identify_layout, container, false);
        // initView must run before initData, because initData writes into the bound TextViews.
        mapControl = MapzoneApplication.getInstance().getMainMapControl();
        initView();
        initData();

        registCustomInfoReceiver();
        isRunning = true;
        MZLog.MZStabilityLog("IdentifyFragment，I键功能");
        return iSearchView;
    }

    private void initView() {
        // 要素标题
        identfy_title = (TextView) iSearchView.findViewById(R.id.identfy_title);
        // 查询信息
        identfy_message = (TextView) iSearchView.findViewById(R.id.identfy_message);
        // 查询信息空数据
        tvCustomNoMessage = iSearchView.findViewById(R.id.identfy_custom_nomessage);
        identfy_custom = (TextView) iSearchView.findViewById(R.id.identfy_custom);
        // 面积
        identfy_area = (TextView) iSearchView.findViewById(R.id.identfy_area);
        // 周长
        identfy_length = (TextView) iSearchView.findViewById(R.id.identfy_length);
        // 关闭悬浮窗事件监听
        iSearchView.findViewById(R.id.fl_close_identify_fragment).setOnClickListener(this);

        identfy_area.setOnClickListener(this);
        identfy_length.setOnClickListener(this);
        identfy_custom.setOnClickListener(this);
        tvCustomNoMessage.setOnClickListener(this);
    }

    public View getiSearchView() {
        return iSearchView;
    }


    /**
     * 返回周长，面积
     *
     * @param geometry
     * @return
     */
    public static double[] getAreaOrLength(IGeometry geometry) {
        // Slot 0 holds the length or perimeter and slot 1 the area, both measured with ZoneType3.
        // Any geometry not checked below, null included, returns {0, 0}.
        double[] result = new double[2];
        if (geometry instanceof GeoLine) {
            GeoLine gm = ((GeoLine) geometry);
            result[0] = gm.getLengthEx(ZoneType.ZoneType3);
        }
        if (geometry instanceof GeoMultiLine) {
            GeoMultiLine gm = (GeoMultiLine) geometry;
            result[0] = gm.getLengthEx(ZoneType.ZoneType3);
        }
        // Polygons fill both slots. Lines fill only the length, so their area stays 0.
        if (geometry instanceof GeoMultiPolygon) {
            GeoMultiPolygon gm = ((GeoMultiPolygon) geometry);
            result[0] = gm.getLengthEx(ZoneType.ZoneType3);
            result[1] = gm.getAreaEx(ZoneType.ZoneType3);
        }
        if (geometry instanceof GeoPolygon) {
            GeoPolygon gm = ((GeoPolygon) geometry);
            result[0] = gm.getLengthEx(ZoneType.ZoneType3);
            result[1] = gm.getAreaEx(ZoneType.ZoneType3);
        }
        return result;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Opens the editor with the current description expression. struct is only non-null after
        // the FeatureLayer branch of initData has run, so featureLayer is set when it is read
        // here.
        if (id == R.id.identfy_custom || id == R.id.identfy_custom_nomessage) {
            if (struct != null) {
                Intent intent = new Intent();
                intent.putExtra("FeatureLayerName", featureLayer.getName());
                intent.putExtra("INTENTLAYERADVANCESEISEDIT", true);
                intent.putExtra("TableName", tableName);
                intent.putExtra("INTENTLAYERADVANCESETITLE", "简要信息定义");
                intent.putExtra("INTENTLAYERADVANCESEVALUE", struct.getDescriptionExpression());
                intent.setClass(getContext(), FeatureLayerAdvancedSettingItem_new.class);
                startActivity(intent);
            }
        } else if (id == R.id.identfy_area || id == R.id.identfy_length) {
            showMoreSetting();
        } else if (id == R.id.fl_close_identify_fragment) {
            // The first close asks through a dialog. Confirming it stores DONTSHOWDIALOGAGAIN, so
            // later closes remove the panel at once.
            boolean noshowdialog = MapzoneConfig.getInstance().getBoolean("DONTSHOWDIALOGAGAIN");

            if (!noshowdialog) {
                showCloseDialog();
            } else {
                close();
            }
        }
    }

    protected void close() {
        // commitAllowingStateLoss lets the panel be removed even after the activity has saved its
        // state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    protected void showCloseDialog() {
        // 回调函数
        AlertDialogs.DialogOnClickListener dialogListener = new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                // The flag is stored before the panel is removed, so the dialog does not come
                // back.
                MapzoneConfig.getInstance().putBoolean("DONTSHOWDIALOGAGAIN", true);
                close();
                dialog.dismiss();
            }
        };
        // 弹出对话框
        AlertDialogs.getInstance().showCustomViewDialog(getActivity(), Constances.app_name,
                "如不需使用I键快捷面板,可以在高级设置中关闭.", true, dialogListener);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        adjunctManager = AdjunctManager.getInstance();
        appLication = MapzoneApplication.getInstance();
        // With no selected object, initData leaves every view as it was.
        if (selectObject != null) {
            // Reset first so a Struct from the previous feature is not kept when the new container
            // is not a FeatureLayer.
            struct = null;
            ILayer iLayer = selectObject.getContainer();
            if (iLayer instanceof FeatureLayer) {
                featureLayer = (FeatureLayer) iLayer;
                tableName = featureLayer.getFeatureClass().getName();
                Table table = DataManager.getInstance().getTable(tableName);
                if (table == null) {
                    MZLog.MZStabilityLog("IdentifyFragment，initData时table不存在" + " tableName ： " + tableName);
                    // Returning here leaves the title, the measurements and the message from the
                    // previous feature on screen.
                    return;
                }
                struct = table.getStructInfo();
            }

            // 要素标题
            identfy_title.setText(selectObject.getContainer().getName());
            // 周长，面积
            IGeometry geometry = selectObject.getGeometry();
            // A feature without geometry shows only its layer title. All measurement and
            // description views are hidden.
            if (geometry == null) {
                tvCustomNoMessage.setVisibility(View.GONE);
                identfy_message.setVisibility(View.GONE);
                identfy_area.setVisibility(View.GONE);
                identfy_length.setVisibility(View.GONE);
                identfy_custom.setVisibility(View.GONE);
                return;
            }
            // Visibility is chosen by geometry type first. The values are then computed and
            // formatted.
            initAreaOrLength(geometry);
            double[] areaOrLength = getAreaOrLength(geometry);
            length = areaOrLength[0];
            area = areaOrLength[1];
            setMeasureAreaAndLength();
            // 查询信息
            identfy_title.setText(selectObject.getContainer().getName());
            // A missing Struct and an empty description both show the placeholder view in place of
            // the message.
            String m_Message = struct != null ? struct.getDescription(selectObject.getDataRow()) : null;
            if (TextUtils.isEmpty(m_Message)) {
                identfy_message.setVisibility(View.GONE);
                tvCustomNoMessage.setVisibility(View.VISIBLE);
                identfy_custom.setVisibility(View.GONE);
            } else {
                identfy_message.setVisibility(View.VISIBLE);
                tvCustomNoMessage.setVisibility(View.GONE);
                identfy_custom.setVisibility(View.VISIBLE);
                identfy_message.setText(m_Message);
            }

        }
    }

    /**
     * Current unit choices: 0 is metres or square metres, 1 is kilometres or mu, and area code 2
     * is hectares. setMeasureAreaAndLength reloads them from config, and showMoreSetting passes
     * them to the popup as the current selection.
     */
    private int areaUnitCode;
    private int lengthUnitCode;

    private void initAreaOrLength(IGeometry geometry) {
        // Polygons show area and perimeter, lines show only length, and any other geometry shows
        // neither.
        if (geometry instanceof GeoMultiPolygon || geometry instanceof GeoPolygon) {
            identfy_area.setVisibility(View.VISIBLE);
            identfy_length.setVisibility(View.VISIBLE);
        } else if (geometry instanceof GeoLine || geometry instanceof GeoMultiLine) {
            identfy_area.setVisibility(View.GONE);
            identfy_length.setVisibility(View.VISIBLE);
        } else {
            identfy_area.setVisibility(View.GONE);
            identfy_length.setVisibility(View.GONE);
        }
    }

    private void showMoreSetting() {

        // The popup is anchored on the length view and opens with the current unit codes selected.
        MeasureSettingPopupWindow settingPop = new MeasureSettingPopupWindow(getActivity(), identfy_length,
                areaUnitCode, lengthUnitCode);
        settingPop.setOnMItemSelectListener(new MeasureSettingPopupWindow.OnMItemSelectListener() {
            @Override
            public void onMItemSelect(int selectType, int selectResult) {
                // selectType 0 changes the length unit and 1 the area unit. The choice is stored
                // in config, and setMeasureAreaAndLength reads it back when it redraws.
                switch (selectType) {
                    case 0:// 长度单位
                        lengthUnitCode = selectResult;
                        MapzoneConfig.getInstance().putInt("lengthuint", lengthUnitCode);
                        break;
                    case 1:// 面积单位
                        areaUnitCode = selectResult;
                        MapzoneConfig.getInstance().putInt("areauint", areaUnitCode);
                        break;
                }
                setMeasureAreaAndLength();
            }
        });
        settingPop.show();
    }

    private void setMeasureAreaAndLength() {
        if (identfy_length != null) {
            // Both codes are read from config with default 0, so a fresh install shows metres and
            // square metres.
            lengthUnitCode = MapzoneConfig.getInstance().getIntValue("lengthuint", 0);
            areaUnitCode = MapzoneConfig.getInstance().getIntValue("areauint", 0);

            String areaStr = null;
            String lengthStr = null;
            switch (lengthUnitCode) {
                case 0:
                    lengthStr = String.format("%s 米", FileUtils.doubleToString(length, 2, true));
                    break;
                case 1:
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setGroupingUsed(false);// 去除千位符
                    // Kilometres use a NumberFormat with no grouping and the default of at most
                    // three fraction digits. For example, 12345.6 m becomes 12.346 公里.
                    String km = nf.format(length / 1000);
                    lengthStr = String.format("%s 公里", km);
                    break;
            }
            // An area of 0 means a line or other non-area shape, so only the length text is
            // updated.
            if (area == 0) {
                identfy_length.setText(lengthStr);// 周长
            } else {
                NumberFormat nf = NumberFormat.getInstance();
                nf.setGroupingUsed(false);// 去除千位符

                switch (areaUnitCode) {
                    case 0:
                        areaStr = String.format("%s 平方米", FileUtils.doubleToString(area, 2, true));
                        break;
                    case 1:
                        // Mu are taken as square metres × 0.0015, so 10000 m² shows as 15 亩.
                        areaStr = String.format("%s 亩", nf.format(area * 0.0015));
                        break;
                    case 2:
                        // Hectares are square metres / 10000, so 25000 m² shows as 2.5 公顷.
                        areaStr = String.format("%s 公顷", nf.format(area / 10000));
                        break;
                }

                identfy_length.setText(lengthStr);// 周长
                identfy_area.setText(areaStr);// 面积
            }
        }

    }

    public void refreshView() {
        initData();
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the panel on resume shows any changes made while it was hidden, such as an
        // edited description.
        refreshView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so that a later setData no longer tries to refresh the views.
        isRunning = false;
        // 清除查询的高亮
        if (mapControl != null) {
            if (mapControl.getIdentifyOverlayLayer() != null) {
                // Removes the identify highlight, and refreshAll then redraws the map without it.
                mapControl.getIdentifyOverlayLayer().clear();
            }
            mapControl.refreshAll();
        }
        // Pairs with the registration made in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localBroadcastReceiver);
    }

    private void registCustomInfoReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CUSTORM_SETTING_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case CUSTORM_SETTING_ACTION:
                        String string = intent.getStringExtra("INTENTLAYERADVANCESEVALUE");
                        if (null != struct) {
                            // A null or empty value is stored as "". The Struct is saved to the
                            // open struct path, and the refresh then rebuilds the description from
                            // the new expression.
                            struct.setDescriptionExpression(TextUtils.isEmpty(string) ? "" : string);
                            struct.saveProperties(FileUtils.getOpenStructPath());
                            refreshView();
                        }
                        break;
                }
            }
        }
    };

    public static String REQUEST_CODE = "requestcode";

    /**
     * 自定义 结构赋值规则
     */
    public static final int CUSTORM_SETTING = 1;
}
