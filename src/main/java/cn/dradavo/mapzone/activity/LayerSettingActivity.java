/*
 * Shows and edits the properties of one map feature layer, looked up in the application's geo map
 * by the name passed in the "FeatureLayerName" extra. It fills read-only fields for name, table,
 * geometry type, data path, coordinate system, record count and extent. It also shows an editable
 * visible scale range and a transparency control. The shortcut grid and the overflow menu start
 * other activities for the same layer. Edits stay in the views until the back key calls
 * finishSave, which writes them to the layer, refreshes the main map and saves the map XML.
 */
package cn.dradavo.mapzone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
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
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.groupingstatistics.GroupingStatisticsActivity;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.view.LongClickButton;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class LayerSettingActivity extends BaseActivity {
    private TextView tvLayerName;
    private TextView tvLayerTableName;
    private TextView tvLayerType;
    private TextView tvStorageLocation;
    private TextView tvCoordinateSystem;
    private TextView tvRecordSize;
    private TextView tvDataRange;
    private EditText etZoomOut;
    private EditText etZoomIn;
    /**
     * Shows transparency as a percent. Its tag holds the layer's raw alpha (0 to 255), which
     * finishSave reads back.
     */
    private TextView tvAlphyValue;
    /**
     * Progress runs 0 to 255 and equals 255 minus the raw alpha, so a higher progress means a more
     * transparent layer.
     */
    private SeekBar seekBarAlphy;
    /**
     * Resolved once in initData. Every later read and write goes to this same instance.
     */
    private FeatureLayer featureLayer;
    private String layerName;
    /**
     * Bound to the zoom setting button. It opens the preset scale list rather than free input.
     */
    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog();
        }
    };
    private View.OnClickListener zoomScaleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showInputScaleDialog((TextView) view, view.getId());
        }
    };

    /**
     * 点击Item监听
     */
    private View.OnClickListener itemListen = new View.OnClickListener() {
        // Chooses the target by the clicked TextView's text, so each case label must match a name
        // added in initGridView exactly. Each case passes the layer name, so the started screen
        // can look the layer up again.
        @Override
        public void onClick(View v) {
            String toolName = ((TextView) v).getText().toString();
            switch (toolName) {
                case "标注":
                    Intent intent = new Intent(context, FeatureLayerLabelActivity.class);
                    intent.putExtra("FeatureLayerName", featureLayer.getName());
                    startActivity(intent);
                    break;
                case "分类符号":
                    Intent intent1 = new Intent(context, FeatureLayerRendererActivity.class);
                    intent1.putExtra("FeatureLayerName", featureLayer.getName());
                    startActivity(intent1);
                    break;
                case "字段":
                    Intent intent2 = new Intent(context, LayerFieldActivity.class);
                    intent2.putExtra("TableName", featureLayer.getFeatureClass().getName());
                    intent2.putExtra("FeatureLayerName", featureLayer.getName());
                    startActivity(intent2);
                    break;
                case "高级设置":
                    Intent intent3 = new Intent(context, FeatureLayerAdvancedSetting_new.class);
                    intent3.putExtra("FeatureLayerName", featureLayer.getName());
                    // Reads the table name from the view, which fillData set to the feature class
                    // name, the same value the field case passes directly.
                    intent3.putExtra("TableName", tvLayerTableName.getText() + "");
                    startActivity(intent3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Persists the scale and transparency edits whenever the back key is handled. The false result
     * is passed to BaseActivity as is.
     */
    @Override
    protected boolean keycodeBack() {
        finishSave();
        return false;
    }

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layer_setting);
       MZLog.MZStabilityLog("LayerSettingActivity，工程属性界面");

        // initData must run first, because initView calls fillData, which dereferences
        // featureLayer.
        initData();
        initView();

       initMenu();
    }
    /**
     * 初始化menu
     */
    private void initMenu() {

        ArrayList<Integer> image = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();

        // image and data are filled in parallel, so index i of one matches index i of the other.
        initDefaultMenus(image,  data);

        // The overflow button is added only when at least one entry is enabled. With no entries,
        // no menu appears at all.
        if (!data.isEmpty()) {
            addMenuButton(R.drawable.icon_more_bg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopMenu(view, image,data);
                }
            });
        }
    }

    private void initDefaultMenus(ArrayList<Integer> image, ArrayList<String> data) {
        if (APPConfiguration.LayerSettings.isShowMoreGroupStatisticsButton) {
            image.add(R.drawable.ic_add_menu);
            data.add("分组统计");
        }
    }

    private void showPopMenu(View view,ArrayList<Integer> image, ArrayList<String> data) {

        new MListPopupWindow(this, view, image, data,
                false, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 is the group statistics entry, because initDefaultMenus adds only
                // that one item.
                switch (i) {
                    case 0:
                        Intent intentGroup = new Intent(LayerSettingActivity.this, GroupingStatisticsActivity.class);
                        intentGroup.putExtra("grouping_statistics_table_name", featureLayer.getFeatureClass().getName());
                        startActivity(intentGroup);

                        break;

                    default:
                        break;
                }
            }
        });
    }
    /**
     * 拿数据
     */
    private void initData() {
        layerName = getIntent().getStringExtra("FeatureLayerName");
        setTitle("图层属性");
        // Precondition: a layer with this name exists, since fillData uses the result without a
        // null check.
        featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(layerName);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initGridView();
        LinearLayout contentView = (LinearLayout) findViewById(R.id.main_content_layer_setting);
        tvLayerName = contentView.findViewById(R.id.tv_layer_name_layer_activity);
        tvLayerTableName = contentView.findViewById(R.id.tv_layer_property_table_name);
        tvLayerType = contentView.findViewById(R.id.tv_layer_type_layer_activity);
        tvStorageLocation = contentView.findViewById(R.id.tv_storage_location_layer_activity);
        tvCoordinateSystem = contentView.findViewById(R.id.tv_coordinate_system_layer_activity);
        tvRecordSize = contentView.findViewById(R.id.tv_record_size_layer_activity);
        tvDataRange = contentView.findViewById(R.id.tv_data_range_layer_activity);
        etZoomOut = contentView.findViewById(R.id.et_zoom_out_layer_activity);
        etZoomIn = contentView.findViewById(R.id.et_zoom_in_layer_activity);
        View btnZoomSetting = contentView.findViewById(R.id.btn_setting_zoom_layer_activity);

        btnZoomSetting.setOnClickListener(this.viewListen);

        LongClickButton btnAlphyJian = contentView.findViewById(R.id.btn_alphy_jian);
        LongClickButton btnAlphyJia = contentView.findViewById(R.id.btn_alphy_jia);
        tvAlphyValue = contentView.findViewById(R.id.tv_alphy_value);
        seekBarAlphy = contentView.findViewById(R.id.seekbar_alphy);
        // 255 matches the full alpha range, so progress maps one to one to a raw alpha value.
        seekBarAlphy.setMax(255);


        btnZoomSetting.setOnClickListener(this.viewListen);
        // Runs before the seek bar listener is attached, so setting the initial progress does not
        // go through setAlphaValueAndTag. fillData sets the tag and text itself instead.
        fillData();
        seekBarAlphy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setAlphaValueAndTag(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Holding a button repeats the five-percent step. The click listeners below handle a
        // single tap.
        btnAlphyJian.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                setAlphyJian();
            }
        }, 30);
        btnAlphyJia.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                setAlphyJia();
            }
        }, 30);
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


    /**
     * 显示一个输入比列尺的对话框
     */
    private void showInputScaleDialog(final TextView tvShow, int sourceId) {
        final View contentView = LayoutInflater.from(this).inflate(R.layout.singleline_edittext_layout, null);
        final EditText etValue = (EditText) contentView.findViewById(R.id.singleline_edittext_et);
        TextView tvTilte = (TextView) contentView.findViewById(R.id.tv_name_lable);
        // Allows decimal input, though fillData shows the stored scales truncated to whole
        // numbers.
        etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The title depends on which field opened the dialog: the zoom-out field gets the
        // minimum-scale label, and any other source gets the maximum label.
        tvTilte.setText(sourceId == R.id.et_zoom_out_layer_activity ? "缩小小于1:" : "放大大于1:");
        String s_tv = tvShow.getText().toString().trim();
        if (TextUtils.isEmpty(s_tv)) {
            etValue.setText("");
        } else {
            etValue.setText(s_tv);
        }
        etValue.setSelection(etValue.length());
        AlertDialogs.getInstance().showCustomViewDialog(this, contentView, Constances.app_name, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                String et_value = etValue.getText().toString().trim();
                // An empty entry is stored as "0", which finishSave and ZoomBean treat as no scale
                // limit.
                if (TextUtils.isEmpty(et_value)) {
                    tvShow.setText("0");
                } else {
                    tvShow.setText(et_value);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 填充数据
     */
    private void fillData() {
        tvLayerName.setText(featureLayer.getName());
        tvLayerTableName.setText(featureLayer.getFeatureClass().getName());
        tvLayerType.setText(getLayerType());
        tvStorageLocation.setText(getStroageLocation());
        tvCoordinateSystem.setText(featureLayer.getCoordinateSystem().getName());
        tvRecordSize.setText(getRecordSize() + "");
        // The cast to int drops any fraction, so a stored 2500.7 shows as 2500.
        etZoomOut.setText((int) featureLayer.getMinVisibleScale() + "");
        etZoomIn.setText((int) featureLayer.getMaxVisibleScale() + "");

        DecimalFormat format;
        // Geographic coordinates are degrees and need up to seven decimals. For example,
        // 116.123456789 shows as 116.1234568, while projected values keep at most two decimals.
        if (featureLayer.getCoordinateSystem().isGeographicCoordinateSystem()) {
            format = new DecimalFormat("0.#######");//地理坐标小数点后的位数
        } else {
            format = new DecimalFormat("0.##");
        }

        //获取范围
        Envelope envelope = featureLayer.getEnvelope();
        // An XMin of exactly zero is taken as an extent that was never computed. The dataset
        // bounds are then recalculated and the envelope is read again. The cast requires the
        // feature class to be a ZDBFeatureClass.
        if (envelope.getXMin()!=0) {
            tvDataRange.setText("左:" + format.format(envelope.getXMin())
                    + "  " + "右:" + format.format(envelope.getXMax()) + "\n"
                    + "下:" + format.format(envelope.getYMin())
                    + "  " + "上:" + format.format(envelope.getYMax()));
        } else {
            // 范围为空时先重新计算数据集范围
            ((ZDBFeatureClass)featureLayer.getFeatureClass()).getDatasetVector().ReCalcBounds();
            Envelope envelope1 = featureLayer.getEnvelope();
            tvDataRange.setText("左:" + format.format(envelope1.getXMin())
                    + "  " + "右:" + format.format(envelope1.getXMax()) + "\n"
                    + "下:" + format.format(envelope1.getYMin())
                    + "  " + "上:" + format.format(envelope1.getYMax()));

        }

        // Traced: a raw alpha of 128 gives a tag of 128 and progress 127. The text is
        // (127/255·100) = 49.8, truncated to "49%".
        int noAlpha = featureLayer.getFeatureAlpha();
        int alphaValuePer = getAlphaValue(noAlpha);
        tvAlphyValue.setTag(noAlpha);
        tvAlphyValue.setText(getAlphaPer(alphaValuePer));
        seekBarAlphy.setProgress(255 - noAlpha);
    }

    private int getRecordSize() {
        IDataProvider dataProvider = featureLayer.getTable().getDataProvider();
        // count(pk_uid) counts only rows with a non-null pk_uid. The brackets quote the table name
        // for the SQL dialect.
        RecordSet recordSet = dataProvider.rawQuery("select count (pk_uid) from [" + featureLayer.getFeatureClass().getName() + "]");
        DataRow dataRow = recordSet.get(0);
        // If the query yields no first row, the count is reported as 0.
        if (dataRow != null) {
            return FileUtils.parseStringToInt(dataRow.getValue(0));
        }
        return 0;
    }

    private String getStroageLocation() {
        // Returns the app-wide data path from MapzoneConfig, not a path specific to this layer.
        return MapzoneConfig.getInstance().getMZDataPath();
    }

    private String getLayerType() {
        String type;
        // Single and multi variants share one label. Any other geometry type is shown as unknown.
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

    /**
     * 初始化快捷工具GridView
     */
    private void initGridView() {
        GridView gridView = findViewById(R.id.gv_tool_layer_setting);
        ArrayList<ShortcutToolBoxBean> data = new ArrayList<>();

        // Each entry appears only if its configuration flag is set. The label text is what
        // itemListen matches on.
        if (APPConfiguration.LayerSettings.isShowFieldSetting)
        data.add(new ShortcutToolBoxBean(R.drawable.ic_field_pressed, "字段", 1));
        if (APPConfiguration.LayerSettings.isShowLabelSetting)
        data.add(new ShortcutToolBoxBean(R.drawable.ic_label_pressed, "标注", 0));
        if (APPConfiguration.LayerSettings.isShowSymbolSetting)
        data.add(new ShortcutToolBoxBean(R.drawable.ic_class_symbol_pressed, "分类符号", 0));
        if (APPConfiguration.LayerSettings.isShowAdvanceSetting)
        data.add(new ShortcutToolBoxBean(R.drawable.ic_advanced_setting_pressed, "高级设置", 0));
        if (data.isEmpty()) {
            ViewGroup contentView = (ViewGroup) findViewById(R.id.main_content_layer_setting);
            View view;
            // With no tools enabled, the first four children of the content layout are hidden. The
            // loop assumes the layout has at least four children.
            for (int i = 0; i < 4; i++) {
                view = contentView.getChildAt(i);
                view.setVisibility(View.GONE);

            }
        } else {
            LayerToolBoxAdapter adapter = new LayerToolBoxAdapter(this, data);
            gridView.setAdapter(adapter);
            adapter.setItemOnClickListener(this.itemListen);
        }

    }

    /**
     * 显示对话框
     */
    private void showDialog() {
        // zoomList and zoomArray share order, so a clicked list position indexes the matching
        // preset.
        final ArrayList<ZoomBean> zoomList = getZoomList();
        final String[] zoomArray = zoomListToStringArray(zoomList);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_content_listview,null);
        ListView listview_dialog_content = (ListView)view.findViewById(R.id.listview_dialog_content);
        listview_dialog_content.setDivider(null);
        listview_dialog_content.setPadding(64,0,64,0);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, R.layout.dialog_tv_item,zoomArray);
        listview_dialog_content.setAdapter(arrayAdapter);
        AlertDialog dialog = AlertDialogs.getInstance().showCustomViewDialog(this, view, true);

        listview_dialog_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only copies the preset into the two fields. The layer changes when finishSave
                // runs.
                setZoomView(zoomList.get(position));
                dialog.dismiss();

            }
        });

    }

    private void setZoomView(ZoomBean zoomBean) {
        // zoomOut fills the minimum visible scale field and zoomIn fills the maximum one.
        etZoomOut.setText(String.valueOf(zoomBean.zoomOut));
        etZoomIn.setText(String.valueOf(zoomBean.zoomIn));
    }

    public void finishSave() {
        String minVisible = etZoomOut.getText().toString();
        String maxVisible = etZoomIn.getText().toString();

        double minVisibleDouble = FileUtils.parseStringToDouble(minVisible);
        double maxVisibleDouble = FileUtils.parseStringToDouble(maxVisible);
        featureLayer.setMinVisibleScale(minVisibleDouble);
        featureLayer.setMaxVisibleScale(maxVisibleDouble);
        // Edit visibility is turned on only when both limits are zero, meaning the layer shows at
        // every scale.
        if (minVisibleDouble == 0 && maxVisibleDouble == 0) {
            featureLayer.setEditVisible(true);
        } else {
            featureLayer.setEditVisible(false);
        }

        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        // The tag holds a boxed Integer set by fillData or setAlphaValueAndTag, and the cast
        // unboxes it.
        int alphyValueInt = (int) tvAlphyValue.getTag();

        featureLayer.setFeatureAlpha(alphyValueInt);
        // Refreshes the map held by the main map control, then writes that control's map
        // configuration to XML.
        mapControl.getGeoMap().refreshAsync();
        XmlMapManager.getInstance(this).saveXml(mapControl);
    }

    @NonNull
    private ArrayList<ZoomBean> getZoomList() {
        ArrayList<ZoomBean> zoomList = new ArrayList<>();
        // Each preset is a name, a zoomOut (minimum) scale and a zoomIn (maximum) scale, with 0
        // meaning unlimited. For example, the village preset shows the layer between 1:25000 and
        // 1:250000.
        zoomList.add(new ZoomBean("保持显示", 0, 0));
        zoomList.add(new ZoomBean("地块", 50000, 0));
        zoomList.add(new ZoomBean("村级", 250000, 25000));
        zoomList.add(new ZoomBean("乡级", 500000, 100000));
        zoomList.add(new ZoomBean("县级", 1000000, 250000));
        zoomList.add(new ZoomBean("市级", 0, 500000));
        return zoomList;
    }

    private String[] zoomListToStringArray(ArrayList<ZoomBean> zoomList) {
        int size = zoomList.size();
        String[] zoomArray = new String[size];
        for (int i = 0; i < size; i++) {
            zoomArray[i] = zoomList.get(i).toString();
        }
        return zoomArray;
    }

    /**
     * One preset row in the scale dialog. Its toString text is what the list displays.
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

        /**
         * Scales of 10000 or more are shown in units of ten thousand with one decimal. For
         * example, 25000 gives "2.5万" and 250000 gives "25.0万", while 5000 stays "5000".
         */
        public String formatScale(int scale) {
            String s;
            if (scale < 10000) {
                s = String.valueOf(scale);
            } else {
                double scalew = scale / 10000.0;
                s = String.format("%.1f万", scalew);
            }
            return s;
        }

        /**
         * The zoomIn bound comes first and the zoomOut bound second. For example, the village
         * preset prints "村级[1:2.5万-1:25.0万]" and the parcel preset prints "地块[不限-1:5.0万]".
         */
        @Override
        public String toString() {
            String minScale;
            if (zoomOut == 0) {
                minScale = "不限";
            } else {
                minScale = "1:" + formatScale(zoomOut);
            }
            String s = (zoomIn == 0 ? "不限" : ("1:" + formatScale(zoomIn)));
            return name + "[" + s + "-" + minScale + "]";
        }
    }

    private void setAlphaValueAndTag(int seekBarProgress) {
        // Converts progress back to raw alpha for the tag. For example, progress 51 gives alpha
        // 204 and the text "20%".
        tvAlphyValue.setTag(255 - seekBarProgress);
        tvAlphyValue.setText(getAlphaPer(getAlphaValue(255 - seekBarProgress)));
    }

    private String getAlphaPer(int progress) {
        return progress + "%";
    }

    /**
     * 获得透明度的百分制
     */
    private int getAlphaValue(int noAlaphValue) {
        // Maps raw alpha to percent transparency. The ends are exact (0 gives 100, 255 gives 0),
        // and values in between are truncated toward zero.
        return noAlaphValue == 0 ? 100 : (noAlaphValue == 255 ? 0 : (int) ((255 - noAlaphValue) * 1.f / 255 * 100));
    }

    private int getNoAlphaValue(int progress) {
        // Maps a percent to seek bar progress, clamping at 0 and 255. For example, 25 gives 63.75,
        // truncated to 63.
        return progress <= 0 ? 0 : (progress >= 100 ? 255 : (int) (progress * 1.f / 100 * 255));
    }

    private void setAlphyJia() {
        int progress = seekBarAlphy.getProgress();
        if (progress >= 255) {
            seekBarAlphy.setProgress(255);
        } else {
            // Steps from the displayed percent rather than from the progress. For example, "20%"
            // asks for 25%, which becomes progress 63. The seek bar listener then updates the tag
            // and text.
            int preValue = Integer.parseInt(tvAlphyValue.getText().toString().replace("%", ""));
            progress = getNoAlphaValue(preValue + 5);
            if (progress > 255)
                progress = 255;
            seekBarAlphy.setProgress(progress);
        }
    }

    private void setAlphyJian() {
        int progress = seekBarAlphy.getProgress();
        if (progress < 0) {
            seekBarAlphy.setProgress(0);
        } else {
            int preValue = Integer.parseInt(tvAlphyValue.getText().toString().replace("%", ""));
            // A result at or below zero percent maps to progress 0 through getNoAlphaValue. The
            // check below bounds the value a second time.
            progress = getNoAlphaValue(preValue - 5);
            if (progress < 0)
                progress = 0;
            seekBarAlphy.setProgress(progress);
        }
    }
}
