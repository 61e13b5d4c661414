/*
 * Shows a table's fields, minus four system fields, in a drag-and-drop list. Users can add fields
 * through StructFieldActivity or enter a bulk-order mode that moves selected rows to the top or
 * bottom. Saving writes the new order into FL_SYS_TABLEMETADATA with a single CASE update. The
 * activity and its adapter share the structFields list: initData must fill it before initView
 * builds the adapter over it. onResume reloads it from DataManager, so fields added in
 * StructFieldActivity appear on return.
 */
package cn.dradavo.mapzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.LayerField2Adapter;
import cn.dradavo.mapzone.wiget.ButtonBar;
import cn.dradavo.mapzone.wiget.DragDropListView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.utils.MListPopWindow.MListPopupWindow;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

/**
 * 图层字段界面
 * 
 * @function 显示图层字段列表
 */
public class LayerFieldActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_layer_name;
    private DragDropListView lv_layer_field;
    private LayerField2Adapter layerFieldAdapter;

    private ButtonBar buttonBar;
    private String layerName;
    private String tableName;

    /**
     * Working list of visible fields; adapter row positions index into it, and bulk-order edits
     * change it in place until save or cancel reloads it.
     */
    public ArrayList<StructField> structFields;

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_layer_field);
        setTitle("图层字段");
        MZLog.MZStabilityLog("LayerFieldActivity，图层字段");

        // initData runs first because initView's adapter is built over the structFields and
        // tableName it loads.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        // The adapter is null when no table name arrived; otherwise the list is reloaded on every
        // resume, including the first one after onCreate.
        if (layerFieldAdapter != null) {
            layerFieldAdapter.setData(getStructField());
            layerFieldAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    private ArrayList<StructField> getStructField() {
        Table table = DataManager.getInstance().getTableByName(tableName);
        // If the table is not found, structFields keeps its previous value, which is null on the
        // first load.
        if (table != null) {
            structFields = getStructFields(table);
        }
        return structFields;
    }

    private void initData() {
        Intent intent = getIntent();
        layerName = intent.getStringExtra("FeatureLayerName");
        tableName = intent.getStringExtra("TableName");
        getStructField();

        addMenuButton(R.drawable.icon_more_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePop(v);
            }
        });
    }

    private void showMorePop(View view) {
        ArrayList<Integer> image = new ArrayList<Integer>();
        image.add(R.drawable.ic_add_menu);
        image.add(R.drawable.sort_feature);

        ArrayList<String> memuStrs = new ArrayList<String>();
        memuStrs.add("添加字段");
        memuStrs.add("字段排序");

        new MListPopupWindow(this, view, image, memuStrs, false, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the two lists built above: 0 adds a field, 1
                // enters bulk ordering.
                switch (position) {
                    case 0:
                        addStructField();
                        break;
                    case 1:
                        sortFields();
                        break;
                }
            }
        });
    }

    // 字段排序
    private void sortFields() {
        TextView bulkorder_zhiding;
        TextView bulkorder_zhidi;
        TextView bulkorder_cancel;
        TextView bulkorder_save;

        // Swaps the layer-name row for the bulk-order toolbar; cancel and save swap them back.
        findViewById(R.id.ll_feature_name).setVisibility(View.GONE);
        findViewById(R.id.ll_bulkorder).setVisibility(View.VISIBLE);

        bulkorder_zhiding = (TextView) findViewById(R.id.bulkorder_zhiding);
        bulkorder_zhidi = (TextView) findViewById(R.id.bulkorder_zhidi);
        bulkorder_cancel = (TextView) findViewById(R.id.bulkorder_cancel);
        bulkorder_save = (TextView) findViewById(R.id.bulkorder_save);

        bulkorder_zhiding.setOnClickListener(this);
        bulkorder_zhidi.setOnClickListener(this);
        bulkorder_cancel.setOnClickListener(this);
        bulkorder_save.setOnClickListener(this);

        // Puts the adapter into bulk-order mode; the rows selected there come back through
        // getClickPoints in onClick.
        layerFieldAdapter.setBulkOrder(true);
        layerFieldAdapter.notifyDataSetChanged();
    }

    // 添加字段
    private void addStructField() {
        Intent intent = new Intent(LayerFieldActivity.this, StructFieldActivity.class);
        // The new field is not passed back; onResume picks it up by reloading the table.
        intent.putExtra("openStatus", 1);
        intent.putExtra("tableName", tableName);
        startActivity(intent);
    }

    // SQL 字符串常量中的单引号转义
    private static String escapeSqlLiteral(String value) {
        // Doubling each quote keeps it inside a SQL string literal, e.g. O'B becomes O''B; null
        // becomes an empty string.
        return value == null ? "" : value.replace("'", "''");
    }

    // 获取字段列表
    private ArrayList<StructField> getStructFields(Table table) {
        // Commas around every name make only whole names match: "AREA" searches for ",AREA," and
        // is not filtered even though MZAREA contains it. Upper-casing makes the match
        // case-insensitive.
        String filterField = ",MZAREA,MZLENGTH,PK_UID,MZGUID,";
        // 过滤的字段值
        ArrayList<StructField> showFields = new ArrayList<StructField>();
        ArrayList<StructField> structFields = table.getStructFields();
        // 循环遍历过滤的字段，从表所有字段中过滤掉这是字段
        for (StructField sf : structFields) {
            // 判断是否是过滤的字段值中，有就是要过滤掉的
            if (filterField.contains("," + sf.sFieldName.toUpperCase() + ",")) {
                continue;
            }
            // 都区域之外的字段值就是要显示的字段值
            showFields.add(sf);
        }
        return showFields;
    }

    private void initView() {
        lv_layer_field = (DragDropListView) findViewById(R.id.lv_layer_field);
        if (!TextUtils.isEmpty(tableName)) {
            // Without a table name no adapter is created, so the later adapter calls must not be
            // reached in that case.
            layerFieldAdapter = new LayerField2Adapter(this, structFields, tableName);
            lv_layer_field.setDragDropAdapter(layerFieldAdapter);
        } else {
            Toast.makeText(this, "没有获取到表名", Toast.LENGTH_LONG).show();
        }
        tv_layer_name = (TextView) findViewById(R.id.tv_layer_name);
        tv_layer_name.setText(layerName);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bulkorder_zhiding) {
            // Selected positions arrive as strings; the objects are collected before any removal
            // so that shifting indices cannot change which field a position refers to.
            ArrayList<String> clickPoints = layerFieldAdapter.getClickPoints();
            ArrayList<StructField> clickStructField = new ArrayList<StructField>();
            int size = clickPoints.size();
            for (int i = 0; i < size; i++) {
                String po = clickPoints.get(i);
                StructField structField = structFields.get(Integer.parseInt(po));
                clickStructField.add(structField);
            }
            int size1 = clickStructField.size();
            for (int i = 0; i < size1; i++) {
                StructField structField = clickStructField.get(i);
                // Removes by equality, then re-inserts at 0,1,... to keep the selection order at
                // the top, e.g. [A,B,C,D] with "2","3" selected becomes [C,D,A,B].
                structFields.remove(structField);
            }
            for (int i = 0; i < size1; i++) {
                StructField structField = clickStructField.get(i);
                structFields.add(i, structField);
            }
            layerFieldAdapter.setData(structFields);
            layerFieldAdapter.resetClickPoints();
            layerFieldAdapter.notifyDataSetChanged();
        } else if (id == R.id.bulkorder_zhidi) {
            ArrayList<String> clickPoints = layerFieldAdapter.getClickPoints();
            ArrayList<StructField> clickStructField = new ArrayList<StructField>();
            int size = clickPoints.size();
            for (int i = 0; i < size; i++) {
                String po = clickPoints.get(i);
                StructField structField = structFields.get(Integer.parseInt(po));
                clickStructField.add(structField);
            }
            int size1 = clickStructField.size();
            for (int i = 0; i < size1; i++) {
                StructField structField = clickStructField.get(i);
                // Same collection as above, but appended, e.g. [A,B,C,D] with "0","2" selected
                // becomes [B,D,A,C].
                structFields.remove(structField);
            }
            for (int i = 0; i < size1; i++) {
                StructField structField = clickStructField.get(i);
                structFields.add(structField);
            }
            layerFieldAdapter.setData(structFields);
            layerFieldAdapter.resetClickPoints();
            layerFieldAdapter.notifyDataSetChanged();
        } else if (id == R.id.bulkorder_cancel) {
            findViewById(R.id.ll_feature_name).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bulkorder).setVisibility(View.GONE);
            // Cancel reloads from DataManager, discarding any unsaved reordering.
            structFields = getStructField();
            layerFieldAdapter.setData(structFields);
            layerFieldAdapter.resetClickPoints();
            layerFieldAdapter.setBulkOrder(false);
            layerFieldAdapter.notifyDataSetChanged();
        } else if (id == R.id.bulkorder_save) {
            Table table = DataManager.getInstance().getTable(tableName);
            int size = structFields.size();
            for (int i = 0; i < size; i++) {
                StructField structField = structFields.get(i);
                // Removing each shown field and re-adding it in list order reorders the table's
                // in-memory field list. Filtered system fields are never removed, so they end up
                // ahead of the re-added ones.
                table.getStructInfo().getStructFields().remove(structField);
            }
            String sqlContont = "";
            for (int i = 0; i < size; i++) {
                StructField structField = structFields.get(i);
                String sFieldName = escapeSqlLiteral(structField.sFieldName.toUpperCase());
                table.getStructInfo().getStructFields().add(structField);
                if (TextUtils.isEmpty(sqlContont)) {
                    // Each field's list index becomes its I_FIELDID, e.g. [NAME, CODE] gives WHEN
                    // S_FIELDNAME = 'NAME' THEN '0' WHEN S_FIELDNAME = 'CODE' THEN '1'.
                    sqlContont = " WHEN S_FIELDNAME = '" + sFieldName + "' THEN  '" + i + "'";
                } else {
                    sqlContont = sqlContont + "  WHEN S_FIELDNAME = '" + sFieldName + "' THEN  '" + i
                            + "'";
                }
            }

            if (!TextUtils.isEmpty(sqlContont)) {
                // ELSE I_FIELDID leaves unlisted rows, such as the filtered system fields,
                // unchanged; the WHERE clause limits the update to this table's metadata rows.
                sqlContont = "UPDATE FL_SYS_TABLEMETADATA "
                        + " SET  I_FIELDID  =  CASE  "
                        + sqlContont
                        + "  ELSE  I_FIELDID END WHERE S_TABLEID =  '"
                        + escapeSqlLiteral(table.getTableId()) + "'";
            }

            IDataProvider dataProvider = table.getDataProvider();
            dataProvider.execSql(sqlContont);

            findViewById(R.id.ll_feature_name).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bulkorder).setVisibility(View.GONE);
            // Reloads after saving so the list shows the order as now stored.
            structFields = getStructField();
            layerFieldAdapter.setData(structFields);
            layerFieldAdapter.resetClickPoints();
            layerFieldAdapter.setBulkOrder(false);
            layerFieldAdapter.notifyDataSetChanged();
        }
    }
}
