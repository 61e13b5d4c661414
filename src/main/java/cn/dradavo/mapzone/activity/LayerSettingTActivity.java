/*
 * Shows and edits the properties of either a map feature layer or a plain attribute table, both
 * looked up by the table name passed in the "FeatureLayerName" extra. initData resolves that name
 * to a FeatureLayer on the application's map or, failing that, to a Table. initView fills the
 * property views, and for a table that holds features it first wraps the table's feature class in
 * a new FeatureLayer. The user can pick a visible-scale preset from a dialog and adjust
 * transparency with a seek bar or step buttons; tvAlphyValue's tag carries the raw alpha that the
 * seek bar mirrors as 255 minus alpha. On the back key, finishSave writes the scale range, edit
 * visibility and alpha back to the layer, refreshes the main map and saves the map XML.
 */
package cn.dradavo.mapzone.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.LayerToolBoxAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ShortcutToolBoxBean;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.groupingstatistics.GroupingStatisticsActivity;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.view.LongClickButton;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.MapDocumentOperateEvent;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LayerSettingTActivity extends BaseActivity {

    /**
     * Upper bound of both the seek bar and the raw alpha value, so a progress maps one-to-one onto
     * an alpha as 255 minus progress.
     */
    private static final int SEEKBAR_MAX_VALUE = 255;

    private String layerName;
    /**
     * Non-null when the name matched a layer on the map, or after initView wraps a feature table;
     * stays null only for a plain attribute table.
     */
    private FeatureLayer featureLayer;
    /**
     * Set only when no map layer matched the name, so a non-null table with a null featureLayer
     * marks the attribute-table path before initView runs.
     */
    private Table table;
    private TextView tvLayerName;
    private TextView tvLayerType;
    private TextView tvStorageLocation;
    private TextView tvCoordinateSystem;
    private TextView tvRecordSize;
    private TextView tvDataRange;
    private EditText etZoomOut;
    private EditText etZoomIn;
    private TextView tvLayerTableName;
    /**
     * Text shows the transparency percentage, while the tag holds the raw alpha 0 to 255 that
     * finishSave reads back as an int.
     */
    private TextView tvAlphyValue;
    private SeekBar seekBarAlphy;

    @Override
    protected boolean keycodeBack() {
        // Unregisters before saving; onDestroy checks isRegistered so it does not unregister a
        // second time after this.
        EventBus.getDefault().unregister(this);
        finishSave();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layer_setting);
        MZLog.MZStabilityLog("LayerSettingTActivity，工程属性界面包含属性表");
        // initData must run first because initView, initMenu and fillData all read featureLayer,
        // table or tableName that it sets.
        initData();
        initView();
        initMenu();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void initMenu() {
        final ArrayList<Integer> image = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        initDefaultMenus(image, data);
        // The more button is added only when initDefaultMenus produced at least one entry; image
        // and data are parallel lists captured by the listener.
        if (!data.isEmpty()) {
            addMenuButton(R.drawable.icon_more_bg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopMenu(view, image, data);
                }
            });
        }
    }

    private void initDefaultMenus(ArrayList<Integer> image, ArrayList<String> data) {
        // Uses the tableName resolved in initData; the grouping statistics entry appears only for
        // a table holding features when the configuration flag is on.
        boolean featureLayer = DataManager.getInstance().getTable(tableName).isFeatureLayer();
        if (featureLayer && APPConfiguration.LayerSettings.isShowMoreGroupStatisticsButton) {
            image.add(R.drawable.ic_add_menu);
            data.add("分组统计");
        }
    }

    private void showPopMenu(View view, final ArrayList<Integer> image, final ArrayList<String> data) {
        new MListPopupWindow(this, view, image, data, false, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the only entry initDefaultMenus can add; it is shown only for
                // feature tables, for which initView has already set featureLayer.
                switch (i) {
                    case 0:
                        Intent intentGroup = new Intent(LayerSettingTActivity.this, GroupingStatisticsActivity.class);
                        intentGroup.putExtra("grouping_statistics_table_name", featureLayer.getFeatureClass().getName());
                        startActivity(intentGroup);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initData() {
        layerName = getIntent().getStringExtra("FeatureLayerName");
        setTitle("图层属性");

        // The extra is matched against layer table names; a null result means the name belongs to
        // a table that is not on the map.
        featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(layerName);
        if (featureLayer == null) {// 说明点击了属性表
            table = DataManager.getInstance().getTable(layerName);
            tableName = table.getTableName();
        } else {
            tableName = featureLayer.getTable().getTableName();
        }
    }

    private void initView() {
        // featurelayer != null -> 图层
        if (featureLayer != null || (featureLayer == null && table != null && table.isFeatureLayer())) {

            // A feature table not on the map gets a fresh FeatureLayer over its feature class, so
            // fillData and finishSave can treat it like a map layer.
            if (featureLayer == null && table != null && table.isFeatureLayer()) {
                featureLayer = new FeatureLayer((IFeatureClass) table.getBaseFeatureClass());
            }

            initViews();
        }
        // Plain attribute tables reuse the same views but hide the coordinate, data range and
        // transparency sections, which have no meaning without geometry.
        if (table != null && table.isFeatureLayer() == false) {
            initViews();
            findViewById(R.id.coordinate_message_lv).setVisibility(View.GONE);
            findViewById(R.id.data_locate).setVisibility(View.GONE);
            findViewById(R.id.show_bili_alpha).setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // Built before the views are read because, with no toolbox entries, it hides the first
        // four children of the content layout.
        initGridView();
        LinearLayout contentView = (LinearLayout) findViewById(R.id.main_content_layer_setting);
        this.tvLayerName = (TextView) contentView.findViewById(R.id.tv_layer_name_layer_activity);
        this.tvLayerTableName = (TextView) contentView.findViewById(R.id.tv_layer_property_table_name);
        this.tvLayerType = (TextView) contentView.findViewById(R.id.tv_layer_type_layer_activity);
        this.tvStorageLocation = (TextView) contentView.findViewById(R.id.tv_storage_location_layer_activity);
        this.tvCoordinateSystem = (TextView) contentView.findViewById(R.id.tv_coordinate_system_layer_activity);
        this.tvRecordSize = (TextView) contentView.findViewById(R.id.tv_record_size_layer_activity);
        this.tvDataRange = (TextView) contentView.findViewById(R.id.tv_data_range_layer_activity);
        this.etZoomOut = (EditText) contentView.findViewById(R.id.et_zoom_out_layer_activity);
        this.etZoomIn = (EditText) contentView.findViewById(R.id.et_zoom_in_layer_activity);
        View btnZoomSetting = contentView.findViewById(R.id.btn_setting_zoom_layer_activity);
        btnZoomSetting.setOnClickListener(viewListen);
        LongClickButton btnAlphyJian = (LongClickButton) contentView.findViewById(R.id.btn_alphy_jian);
        LongClickButton btnAlphyJia = (LongClickButton) contentView.findViewById(R.id.btn_alphy_jia);

        this.tvAlphyValue = (TextView) contentView.findViewById(R.id.tv_alphy_value);
        this.seekBarAlphy = (SeekBar) contentView.findViewById(R.id.seekbar_alphy);
        seekBarAlphy.setMax(SEEKBAR_MAX_VALUE);
        btnZoomSetting.setOnClickListener(viewListen);

        // Runs before the seek bar listener is attached, so fillData's setProgress does not fire
        // setAlphaValueAndTag; fillData sets the tag and text itself.
        fillData();

        seekBarAlphy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for the progress set by the step buttons, keeping the
                // tag and the percentage text in step with the bar.
                setAlphaValueAndTag(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        /*以下点击实现透明度调整*/
        btnAlphyJian.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                setAlphyJian();
            }
        }, 30L);
        // The plus button raises the transparency percentage, the minus button lowers it; holding
        // either repeats the same step that a single click performs.
        btnAlphyJia.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                setAlphyJia();
            }
        }, 30L);

        btnAlphyJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlphyJian();
            }
        });

        btnAlphyJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlphyJia();
            }
        });

    }

    private void fillData() {
        if (featureLayer != null) {
            tvLayerName.setText(featureLayer.getName());
            tvLayerTableName.setText(featureLayer.getFeatureClass().getName());
            tvLayerType.setText(getLayerType());
            tvStorageLocation.setText(getStroageLocation());
            tvCoordinateSystem.setText(featureLayer.getCoordinateSystem().getName());
            // The count comes from a SQL count on the feature class table, not from loading the
            // records.
            tvRecordSize.setText("" + Integer.toString(getRecordSize()));
            // Scale denominators are truncated to int for editing; 0 means no limit on that side.
            etZoomOut.setText("" + (int) featureLayer.getMinVisibleScale());
            etZoomIn.setText("" + (int) featureLayer.getMaxVisibleScale());
            DecimalFormat format;
            // Geographic systems keep seven decimals since coordinates are in degrees; projected
            // ones keep two.
            if (featureLayer.getCoordinateSystem().isGeographicCoordinateSystem()) {
                format = new DecimalFormat("0.#######");
            } else {
                format = new DecimalFormat("0.##");
            }
            Envelope envelope = featureLayer.getEnvelope();
            // An XMin of exactly 0 is taken as bounds not yet computed: ReCalcBounds is run on the
            // dataset and the envelope is read again; the cast requires a ZDBFeatureClass.
            if (envelope.getXMin() != 0) {
                tvDataRange.setText("左:" + format.format(envelope.getXMin()) + "  右:" + format.format(envelope.getXMax())
                        + "\n下:" + format.format(envelope.getYMin()) + "  上:" + format.format(envelope.getYMax()));
            } else {
                ZDBFeatureClass zdbFeatureClass = (ZDBFeatureClass) featureLayer.getFeatureClass();
                zdbFeatureClass.getDatasetVector().ReCalcBounds();
                Envelope tempEnvelope = featureLayer.getEnvelope();
                tvDataRange.setText("左:" + format.format(tempEnvelope.getXMin()) + "  右:" + format.format(tempEnvelope.getXMax())
                        + "\n下:" + format.format(tempEnvelope.getYMin()) + "  上:" + format.format(tempEnvelope.getYMax()));
            }

            //设置透明度相关信息
            int noAlpha = featureLayer.getFeatureAlpha();
            // Example: alpha 51 gives (255 - 51) / 255 * 100 = 80, shown as "80%", with seek bar
            // progress 255 - 51 = 204.
            int alphaValuePer = getAlphaValue(noAlpha);
            //tag为真实透明度
            tvAlphyValue.setTag(noAlpha);
            tvAlphyValue.setText(getAlphaPer(alphaValuePer));
            seekBarAlphy.setProgress(SEEKBAR_MAX_VALUE - noAlpha);

        } else if (table != null && table.isFeatureLayer() == false) {// 属性表
            tvLayerName.setText(table.getTableAliasName());
            tvLayerTableName.setText(table.getTableId());
            tvLayerType.setText("属性表");
            tvStorageLocation.setText(getStroageLocation());
            // For an attribute table the count is the size of a full query with no filter, which
            // loads every row.
            RecordSet recordSet = table.Query("*", "");
            tvRecordSize.setText(recordSet.size() + "");
        }

    }

    private int getRecordSize() {
        // Uses the layer table's provider; the bracketed name is the feature class name, and a
        // count query returns one row whose first column is the total.
        IDataProvider dataProvider = featureLayer.getTable().getDataProvider();
        RecordSet recordSet = dataProvider.rawQuery("select count (pk_uid) from [" + featureLayer.getFeatureClass().getName() + "]");
        DataRow dataRow = recordSet.get(0);
        return (int) dataRow.getIntValue(0);
    }

    private String getStroageLocation() {
        // Every layer and table reports the same application data path, not a per-table location.
        return MapzoneConfig.getInstance().getMZDataPath();
    }

    private String getLayerType() {
        String type;
        // Single and multi variants of each geometry share a label; any other type falls back to
        // "未知类型".
        switch (featureLayer.getGeometryType()) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                type = "点";
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                type = "线";
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                type = "面";
                break;
            default:
                type = "未知类型";
                break;
        }
        return type;
    }

    private void initGridView() {
        GridView gridView = (GridView) findViewById(R.id.gv_tool_layer_setting);
        final ArrayList<ShortcutToolBoxBean> data = new ArrayList<>();

        /*配置*/
        if (APPConfiguration.LayerSettings.isShowFieldSetting) {
            data.add(new ShortcutToolBoxBean(R.drawable.ic_field_pressed, "字段", 1));
        }
        if (APPConfiguration.LayerSettings.isShowLabelSetting && featureLayer != null) {
            data.add(new ShortcutToolBoxBean(R.drawable.ic_label_pressed, "标注", 0));
        }
        if (APPConfiguration.LayerSettings.isShowSymbolSetting && featureLayer != null) {
            data.add(new ShortcutToolBoxBean(R.drawable.ic_class_symbol_pressed, "分类符号", 0));
        }
        if (APPConfiguration.LayerSettings.isShowAdvanceSetting) {
            data.add(new ShortcutToolBoxBean(R.drawable.ic_advanced_setting_pressed, "高级设置", 0));
        }

        if (data.isEmpty()) {
            ViewGroup contentView = (ViewGroup) findViewById(R.id.main_content_layer_setting);
            // With no entries the first four child views of the content layout are hidden.
            for (int i = 0; i < 4; i++) {
                contentView.getChildAt(i).setVisibility(View.GONE);
            }
        } else {
            LayerToolBoxAdapter adapter = new LayerToolBoxAdapter(this, data);
            gridView.setAdapter(adapter);

            adapter.setItemOnClickListener(itemListen);
        }
    }

    /**
     * A visible-scale preset: zoomOut is the larger denominator, used as the minimum visible
     * scale, and zoomIn the smaller, used as the maximum; 0 means unbounded.
     */
    private class ZoomBean {
        public int zoomOut;
        public int zoomIn;
        public String name;

        public ZoomBean(String name, int zoomOut, int zoomIn) {
            this.zoomOut = zoomOut;
            this.zoomIn = zoomIn;
            this.name = name;
        }

        public String formatScale(int scale) {
            String s;
            // Below 10000 the denominator prints as is; otherwise it is divided by 10000 with one
            // decimal, e.g. 250000 gives "25.0万".
            if (scale < 10000)
                s = String.valueOf(scale);
            else
                s = String.format("%.1f万", scale / 10000.0);
            return s;
        }

        @Override
        public String toString() {
            String smin = "";
            if (zoomOut == 0) {
                smin = "不限";
            } else {
                smin = "1:" + formatScale(zoomOut);
            }

            String smax = "";
            if (zoomIn == 0) {
                smax = "不限";
            } else {
                smax = "1:" + formatScale(zoomIn);
            }

            // The zoomIn bound comes first, e.g. ("村级", 250000, 25000) gives "村级[1:2.5万-1:25.0万]".
            return this.name + "[" + smax + "-" + smin + "]";
        }
    }

    private void showDialog() {
        // The dialog rows keep the order of zoomList, so a clicked position indexes the same
        // preset.
        final ArrayList<ZoomBean> zoomList = getZoomList();
        String[] zoomArray = zoomListToStringArray(zoomList);

        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_content_listview, null);
        ListView listview_dialog_content = (ListView) view
                .findViewById(R.id.listview_dialog_content);
        listview_dialog_content.setDivider(null);
        listview_dialog_content.setPadding(64, 0, 64, 0);

        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(context, R.layout.dialog_tv_item, zoomArray);
        listview_dialog_content.setAdapter(arrayAdapter);
        final AlertDialog dialog = AlertDialogs.getInstance().showCustomViewDialog(this, view, true);
        listview_dialog_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only fills the two edit fields; the layer is changed when finishSave runs on
                // leaving.
                setZoomView(zoomList.get(position));
                dialog.dismiss();
            }
        });
    }

    private String[] zoomListToStringArray(ArrayList<ZoomBean> zoomList) {
        String[] zoomArray = new String[zoomList.size()];

        for (int i = 0; i < zoomArray.length; i++) {
            zoomArray[i] = zoomList.get(i).toString();

        }
        return zoomArray;
    }

    private void setZoomView(ZoomBean bean) {
        // zoomOut goes to the field finishSave reads as minimum visible scale, zoomIn to the
        // maximum.
        etZoomOut.setText(String.valueOf(bean.zoomOut));
        etZoomIn.setText(String.valueOf(bean.zoomIn));
    }

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog();

        }
    };

    private View.OnClickListener itemListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Casts the clicked view to TextView and matches its text against the labels added in
            // initGridView.
            String toolName = ((TextView) v).getText().toString();

            switch (toolName) {
                case "字段":
                    if (featureLayer != null) {
                        Intent intent = new Intent(context, LayerFieldActivity.class);
                        intent.putExtra("TableName", featureLayer.getFeatureClass().getName());
                        intent.putExtra("FeatureLayerName", featureLayer.getName());
                        startActivity(intent);
                    } else if (table != null) {
                        Intent intent = new Intent(context, LayerFieldActivity.class);
                        intent.putExtra("TableName", table.getTableId());
                        intent.putExtra("FeatureLayerName", table.getTableAliasName());
                        startActivity(intent);
                    }
                    break;
                // These two entries exist only when featureLayer is non-null, so it is
                // dereferenced without a check.
                case "标注":
                    Intent intent = new Intent(context, FeatureLayerLabelActivity.class);
                    intent.putExtra("FeatureLayerName", featureLayer.getName());
                    startActivity(intent);
                    break;
                case "分类符号":
                    Intent intentSymbol = new Intent(context, FeatureLayerRendererActivity.class);
                    intentSymbol.putExtra("FeatureLayerName", featureLayer.getName());
                    startActivity(intentSymbol);
                    break;
                case "高级设置":
                    if (featureLayer != null) {
                        Intent intent2 = new Intent(context, FeatureLayerAdvancedSetting_new.class);
                        intent2.putExtra("FeatureLayerName", featureLayer.getName());
                        // Passes the feature class name that fillData placed in tvLayerTableName.
                        intent2.putExtra("TableName", tvLayerTableName.getText() + "");//ZD表名
                        startActivity(intent2);
                    } else {
                        // Reached only with a null featureLayer, where initData has set table.
                        Intent intent2 = new Intent(LayerSettingTActivity.this, FeatureLayerAdvancedSetting_new.class);
                        intent2.putExtra("FeatureLayerName", table.getTableAliasName());// 表名称
                        intent2.putExtra("TableName", table.getTableId() + "");
                        startActivity(intent2);
                    }
                    break;
            }

        }
    };

    private void setAlphaValueAndTag(int seekBarProgress) {
        // Example: progress 204 stores alpha 51 in the tag and shows "80%".
        tvAlphyValue.setTag(SEEKBAR_MAX_VALUE - seekBarProgress);//tag_tv中存的是真实的值０-255
        tvAlphyValue.setText(getAlphaPer((getAlphaValue(SEEKBAR_MAX_VALUE - seekBarProgress))) + "");
    }

    private String getAlphaPer(int progress) {
        return progress + "%";
    }

    private int getAlphaValue(int noAlaphValue) {

        if (noAlaphValue == 0) {
            // The endpoints are fixed explicitly; between them the result is truncated, e.g. 128
            // gives 127 / 255 * 100 = 49.8, shown as 49.
            return 100;
        } else if (noAlaphValue == 255) {
            return 0;
        } else {
            return (int) (((SEEKBAR_MAX_VALUE - noAlaphValue + 0F) / SEEKBAR_MAX_VALUE * 100));
        }

    }

    private int getNoAlphaValue(int progress) {
        // Converts a percentage back to a 0 to 255 progress, clamping at both ends; e.g. 80 gives
        // 204.
        if (progress <= 0) {
            return 0;
        } else if (progress >= 100) {
            return 255;
        }
        //0-100的值转成0-255之间的值
        return (int) (1F * progress / 100 * 255);
    }

    private void setAlphyJia() {
        // Steps from the displayed percentage, not the bar, so the text must stay an integer
        // followed by "%" or parseInt throws.
        int progress = seekBarAlphy.getProgress();
        if (progress >= 255) {
            seekBarAlphy.setProgress(255);
        } else {
            String alphaValue = tvAlphyValue.getText().toString().replace("%", "");
            int preValue = Integer.parseInt(alphaValue);
            // Example: "80%" becomes 85, then (int)(0.85 * 255) = 216; the listener then shows 216
            // / 255 * 100 truncated, "84%".
            progress = getNoAlphaValue(preValue + 5);
            if (progress > 255) {
                progress = 255;
            }
            seekBarAlphy.setProgress(progress);
        }
    }

    private void setAlphyJian() {
        int progress = seekBarAlphy.getProgress();
        if (progress < 0) {
            seekBarAlphy.setProgress(0);
        } else {
            String alphaValue = tvAlphyValue.getText().toString().replace("%", "");
            int preValue = Integer.parseInt(alphaValue);
            // At "0%" this asks for -5, which getNoAlphaValue clamps to 0.
            progress = getNoAlphaValue(preValue - 5);
            if (progress < 0) {
                progress = 0;
            }
            seekBarAlphy.setProgress(progress);
        }
    }

    /*保存配置*/
    public void finishSave() {
        // Reads both scale fields, parses them with FileUtils and stores them on the layer before
        // setting edit visibility and alpha.
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        if (featureLayer != null) {
            String minVisible = etZoomOut.getText().toString();
            String maxVisible = etZoomIn.getText().toString();
            double minVisibleDouble = FileUtils.parseStringToDouble(minVisible);
            double maxVisibleDouble = FileUtils.parseStringToDouble(maxVisible);
            featureLayer.setMinVisibleScale(minVisibleDouble);
            featureLayer.setMaxVisibleScale(maxVisibleDouble);

            // Edit visibility is on only when both bounds are 0, as with the "保持显示" preset; any
            // bound turns it off.
            if (minVisibleDouble == 0 && maxVisibleDouble == 0) {
                featureLayer.setEditVisible(true);
            } else {
                featureLayer.setEditVisible(false);
            }

            /*保存透明度*/
            int alphyValueInt = (int) tvAlphyValue.getTag();
            // The tag was set as an int by fillData or the seek bar listener, so the cast unboxes
            // the raw alpha.
            featureLayer.setFeatureAlpha(alphyValueInt);
            Log.e("TAG", "SETTING");
        }

        // Refresh and XML save also run for attribute tables, where no layer values were written.
        mapControl.getGeoMap().refreshAsync();
        XmlMapManager.getInstance(this).saveXml(mapControl);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void receiveMessageOnMainThread(MapDocumentOperateEvent messageEvent) {
        // Only event code 2 is handled, showing the event description in an alert titled with the
        // application name.
        switch (messageEvent.eventCode) {
            case 2:
                AlertDialogs.getInstance().showAlertDialog(LayerSettingTActivity.this, getResources().getString(R.string.app_name),
                        messageEvent.eventDescription);
                break;
        }
    }

    @NonNull
    private ArrayList<ZoomBean> getZoomList() {
        ArrayList<ZoomBean> zoomList;
        zoomList = new ArrayList<ZoomBean>();
        // "保持显示" has both bounds 0, so choosing it makes finishSave keep the layer always visible
        // and editable.
        zoomList.add(new ZoomBean("保持显示", 0, 0));
        zoomList.add(new ZoomBean("地块", 50000, 0));
        zoomList.add(new ZoomBean("村级", 250000, 25000));
        zoomList.add(new ZoomBean("乡级", 500000, 100000));
        zoomList.add(new ZoomBean("县级", 1000000, 250000));
        zoomList.add(new ZoomBean("市级", 0, 500000));
        return zoomList;
    }

}
