/*
 * Lets the user pick another feature layer on the map, one field of its table and a contain or
 * intersect rule, editing a FieldAutoFillCrossLayer taken from the arguments or created empty.
 * initView fills a layer spinner from the GeoMap's data layers, leaving out the current table and
 * putting a placeholder first. Choosing a layer calls showFieldList, which replaces the rows of
 * the field list. The table and rule are written into fillContent as they change, while the field
 * is read from the list's checked row only when getFillContent runs. isModify calls getFillContent
 * first, so a changed field choice is counted too.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.draderio.mapzone.data.bean.FieldAutoFillCrossLayer;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

public class FragmentCrossLayer extends Fragment {

    public static final String INTENT_KEY_CROSS_LAYER_FILL_FIELD = "crossLayerFill";
    private static final String INTENT_KEY_TABLE_NAME = "tableName";

    private FieldAutoFillCrossLayer fillContent;
    /**
     * Name of the table being edited; getLayerDatas calls equalsIgnoreCase on it, so the arguments
     * must supply it.
     */
    private String tableName;
    private ListView lvFieldList;
    /**
     * Shared by showFieldList, getFieldIndex and getSelectField, so a checked position always
     * indexes into the rows currently loaded.
     */
    private ArrayAdapter<StructField> fieldAdapter;

    // 该对象是否被修改
    private boolean isModify = false;

    public FragmentCrossLayer() {

    }

    /**
     * crossLayerFill may be null; onCreate then creates an empty one.
     */
    public static FragmentCrossLayer newInstance(FieldAutoFillCrossLayer crossLayerFill, String currentTableName) {
        FragmentCrossLayer fragment = new FragmentCrossLayer();
        Bundle args = new Bundle();
        args.putSerializable(INTENT_KEY_CROSS_LAYER_FILL_FIELD, crossLayerFill);
        args.putString(INTENT_KEY_TABLE_NAME, currentTableName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable(INTENT_KEY_CROSS_LAYER_FILL_FIELD);
            tableName = getArguments().getString(INTENT_KEY_TABLE_NAME);
            if (serializable != null && serializable instanceof FieldAutoFillCrossLayer) {
                fillContent = (FieldAutoFillCrossLayer) serializable;
            }

            if (fillContent == null) {
                fillContent = new FieldAutoFillCrossLayer();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_cross_layer_auto_fill_field, container, false);

        initView(contentView);

        MZLog.MZStabilityLog("FragmentCrossLayer，属性自动填写-跨图层获取");

        return contentView;
    }

    private void initView(View contentView) {
        Context context = getContext();
        lvFieldList = (ListView) contentView.findViewById(R.id.lv_field_list_auto_fill_field_value);

        // Starts empty; its rows come only from showFieldList.
        fieldAdapter = new ArrayAdapter<StructField>(
                getContext(),
                R.layout.simple_list_item_single_choice
        );

        lvFieldList.setAdapter(fieldAdapter);

        ArrayList<TableBean> items = getLayerDatas();
        Spinner spTableList = (Spinner) contentView.findViewById(R.id.sp_table_list_auto_fill_field);
        ArrayAdapter<TableBean> adapter = new ArrayAdapter<>(context,
                R.layout.item_spinner_query, items);
        adapter.setDropDownViewResource(R.layout.item_spinner_query);
        spTableList.setAdapter(adapter);

        // 设置选中值
        int index = getTableIndex(items, fillContent.getTableName());
        // An empty stored table, or one missing from the list, yields index 0, the placeholder.
        spTableList.setSelection(index, true);

        spTableList.setOnItemSelectedListener(spinnerListen);

        // 初始化字段列表，并设置选中值
        showFieldList(fillContent.getTableName());
        // showFieldList above leaves isModify alone because the name equals the stored one; the
        // stored field is checked only when found, since getFieldIndex returns -1 otherwise.
        index = getFieldIndex(fillContent.getFieldName());
        if (index != -1) {
            lvFieldList.setItemChecked(index, true);
        }

        RadioGroup rgFillRules = (RadioGroup) contentView.findViewById(R.id.rg_fill_field_rules);
        // Only the contain rule selects the contain button; any other stored rule shows the
        // intersect button.
        rgFillRules.check(fillContent.getFillAttributeRules() == FieldAutoFillCrossLayer.FILL_ATTRIBUTE_RULES_CONTAIN ?
                R.id.rb_contain_fill_field_rules :
                R.id.rb_intersect_max_fill_field_rules);
        rgFillRules.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Intersect is the default, so an unexpected id is stored as intersect.
                int type = FieldAutoFillCrossLayer.FILL_ATTRIBUTE_RULES_INTERSECT;

                if (checkedId == R.id.rb_contain_fill_field_rules) {
                    type = FieldAutoFillCrossLayer.FILL_ATTRIBUTE_RULES_CONTAIN;
                } else if (checkedId == R.id.rb_intersect_max_fill_field_rules) {
                    type = FieldAutoFillCrossLayer.FILL_ATTRIBUTE_RULES_INTERSECT;
                }

                if (type != fillContent.getFillAttributeRules()) {
                    isModify = true;
                }
                fillContent.setFillAttributeRules(type);
            }
        });
    }

    /**
     * Returns the position of the first row whose field name equals fieldName, or -1 for an empty
     * name or no match.
     */
    private int getFieldIndex(String fieldName) {
        int index = -1;
        if (!TextUtils.isEmpty(fieldName)) {
            int count = fieldAdapter.getCount();
            for (int i = 0; i < count; i++) {
                StructField item = fieldAdapter.getItem(i);
                if (item.sFieldName.equals(fieldName)) {
                    index = i;

                    break;
                }
            }
        }
        return index;
    }

    /**
     * Falls back to 0, the placeholder; for example, with layers A and B where B is the current
     * table, the list is [placeholder, A] and a stored "A" yields 1.
     */
    private int getTableIndex(ArrayList<TableBean> items, String tableName) {
        int index = 0;
        if (!TextUtils.isEmpty(tableName)) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                TableBean tableBean = items.get(i);
                if (tableBean.tableName.equals(tableName)) {
                    index = i;

                    break;
                }
            }
        }
        return index;
    }

    private ArrayList<TableBean> getLayerDatas() {
        ArrayList<TableBean> tableList = new ArrayList<>();

        GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
        List<ILayer> dataLayers = geoMap.getDataLayers();

        // Only FeatureLayer entries are offered, and the comparison ignores case, so "Roads" and
        // "ROADS" count as the same table.
        for (ILayer layer : dataLayers) {
            if (layer instanceof FeatureLayer) {
                FeatureLayer featureLayer = (FeatureLayer) layer;
                String layerTableName = featureLayer.getFeatureClass().getName();

                // 不包含自已
                if (!tableName.equalsIgnoreCase(layerTableName)) {
                    tableList.add(new TableBean(layerTableName, layer.getName()));
                }
            }
        }

        // Inserted at position 0 with an empty table name, so choosing it loads an empty field
        // list.
        tableList.add(0, new TableBean("", "选择图层名"));

        return tableList;
    }

    /**
     * A different table marks the content modified, unchecks the row and replaces all field rows.
     * An empty name yields an empty list.
     */
    private void showFieldList(String tableName) {
        // Assumes the stored table name is non-null; clearing the choices stops the old checked
        // position from pointing at a row of the new table.
        if (!fillContent.getTableName().equals(tableName)) {
            isModify = true;
            lvFieldList.clearChoices();
        }

        fillContent.setTableName(tableName);

        ArrayList<StructField> structFields = new ArrayList<>();
        if (!TextUtils.isEmpty(tableName)) {
            Table table = DataManager.getInstance().getTableByName(tableName);
            if (table == null) {
                // A missing table shows a toast and leaves the list empty, but its name is still
                // stored above.
                Toast.makeText(getContext(), tableName + "获取字段失败", Toast.LENGTH_LONG).show();
            } else {
                structFields = table.getStructFields();
            }
        }

        fieldAdapter.clear();
        fieldAdapter.addAll(structFields);
        fieldAdapter.notifyDataSetChanged();
    }

    public IFieldAutoFill getFillContent() {
        String fieldName = getSelectField();
        // The stored field name may be null here, because equals is called on the new name, which
        // is never null.
        if (!fieldName.equals(fillContent.getFieldName())) {
            isModify = true;
        }
        fillContent.setFieldName(fieldName);
        return fillContent;
    }

    private String getSelectField() {
        String fieldName = "";

        // -1 means no row is checked, giving an empty field name.
        int checkedPosition = lvFieldList.getCheckedItemPosition();
        if (checkedPosition != -1) {
            StructField structField = fieldAdapter.getItem(checkedPosition);
            fieldName = structField.sFieldName;
        }

        return fieldName;
    }

    /**
     * 设置内容是否修改
     */
    public boolean isModify() {
        // Called for its side effect of writing the checked field into fillContent and flagging a
        // changed field.
        getFillContent();

        return isModify;
    }

    private AdapterView.OnItemSelectedListener spinnerListen = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Every spinner item is a TableBean, including the placeholder.
            TableBean tableBean = (TableBean) parent.getAdapter().getItem(position);
            showFieldList(tableBean.tableName);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * 图层对应的表名及图层名
     */
    class TableBean {
        public String tableName;
        public String layerName;

        public TableBean(String tableName, String layerName) {
            this.tableName = tableName;
            this.layerName = layerName;
        }

        /**
         * True only for the placeholder row, whose table name is empty.
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(tableName);
        }

        @Override
        public String toString() {
            // The spinner shows the layer name, while tableName is the value that gets stored.
            return layerName;
        }
    }
}
