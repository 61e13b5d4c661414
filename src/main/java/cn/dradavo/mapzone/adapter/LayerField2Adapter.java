/*
 * Shows a table's struct fields as rows of name, type alias, length and dictionary info, and lets
 * the user reorder them by dragging or mark several in a bulk mode. A drop moves the field in this
 * adapter's list and in the table's in-memory struct info. It then rewrites the I_FIELDID ordering
 * in FL_SYS_TABLEMETADATA through the table's data provider. In bulk mode each row's selection box
 * toggles its position in clickPoints, which getView reads back to draw the selected or normal
 * icon. Tapping a row's right-hand part opens StructFieldActivity for that field.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.StructFieldActivity;
import cn.dradavo.mapzone.wiget.OnItemDragDropListener;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;

import java.util.ArrayList;

/**
 * Serves as its own click listener for the right-hand part of every row and as the drag-drop
 * callback for the list.
 */
public class LayerField2Adapter extends BaseAdapter implements OnItemDragDropListener, View.OnClickListener {

    private Context mContext;

    private ArrayList<StructField> structFields;
    /**
     * Resolved once in a constructor; onItemDrop edits its struct info and metadata.
     */
    private Table table;

    /**
     * Switches rows between the drag-handle layout and the selection-box layout; changed through
     * setBulkOrder.
     */
    private boolean isBulkOrder = false;

    /**
     * Takes the table name from the first field, so data must not be empty here.
     */
    public LayerField2Adapter(Context context, ArrayList<StructField> data) {
        this.mContext = context;
        this.structFields = data;
        this.table = DataManager.getInstance().getTable(structFields.get(0).dbTableName);
    }

    public LayerField2Adapter(Context context, ArrayList<StructField> data, String tableName) {
        this.mContext = context;
        this.structFields = data;
        this.table = DataManager.getInstance().getTable(tableName);
    }

    @Override
    public int getCount() {
        return structFields.size();
    }

    @Override
    public Object getItem(int position) {
        return structFields.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.layer_filed_item, null);
            viewHolder = new ViewHolder();
            viewHolder.field_name = (TextView) view.findViewById(R.id.field_name);
            viewHolder.field_type = (TextView) view.findViewById(R.id.field_type);
            viewHolder.field_length = (TextView) view.findViewById(R.id.field_length);
            viewHolder.field_dictionary = (TextView) view.findViewById(R.id.field_dictionary);
            viewHolder.field_selected = (ImageView) view.findViewById(R.id.field_selected);
            viewHolder.field_move = (ImageView) view.findViewById(R.id.field_move);
            viewHolder.right_field_ll = (LinearLayout) view.findViewById(R.id.right_field_ll);
            viewHolder.left_image_ll = (LinearLayout) view.findViewById(R.id.left_image_ll);
            viewHolder.left_imageselected_ll = (LinearLayout) view.findViewById(R.id.left_imageselected_ll);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        StructField structField = structFields.get(position);
        // The tag carries the row index for onClick and is refreshed on every bind, so recycled
        // rows stay correct.
        viewHolder.right_field_ll.setTag(position);
        viewHolder.right_field_ll.setOnClickListener(this);

        if (isBulkOrder) {

            // A new listener per bind; the tag set below supplies the index it toggles.
            viewHolder.left_imageselected_ll.setOnClickListener(new MZFieldSelectedListener());
            viewHolder.left_imageselected_ll.setVisibility(View.VISIBLE);
            viewHolder.left_image_ll.setVisibility(View.GONE);
            viewHolder.left_imageselected_ll.setTag(position);
            // Positions are kept as strings, so membership is checked with the string form of the
            // index.
            if (clickPoints.contains("" + position)) {
                viewHolder.field_selected.setBackgroundResource(R.drawable.btn_shortcut_item_selected);
            } else {
                viewHolder.field_selected.setBackgroundResource(R.drawable.btn_shortcut_item_normal);
            }

        } else {
            viewHolder.left_image_ll.setVisibility(View.VISIBLE);
            viewHolder.left_imageselected_ll.setVisibility(View.GONE);
        }
        initData(viewHolder, structField);


        return view;
    }

    /**
     * Replaces the list without notifying; callers refresh the view themselves.
     */
    public void setData(ArrayList<StructField> structFields) {
        this.structFields = structFields;
    }

    public ArrayList<String> getClickPoints() {
        return clickPoints;
    }

    /**
     * Starts a fresh list rather than clearing, so a list obtained earlier from getClickPoints
     * keeps its contents.
     */
    public void resetClickPoints() {
        clickPoints = new ArrayList<>();
    }


    class ViewHolder {

        TextView field_name;
        TextView field_type;
        TextView field_length;
        TextView field_dictionary;
        ImageView field_selected;
        ImageView field_move;
        LinearLayout left_image_ll;
        LinearLayout left_imageselected_ll;
        LinearLayout right_field_ll;
    }


    private void initData(ViewHolder viewHolder, StructField structField) {

        viewHolder.field_name.setText(structField.toString());
        viewHolder.field_type.setText(structField.getFieldTypeAliasName());
        // Double fields show length and decimal digits, e.g. "(10 , 2)"; other types show only
        // iMaxLen.
        if (DataTypes.DBFieldType.DB_FIELDTYPE_DOUBLE == structField.dbFieldType) {
            viewHolder.field_length.setText("(" + structField.iMaxLen + " , " + structField.iDecimalDigits + ")");
        } else {
            viewHolder.field_length.setText("" + structField.iMaxLen);
        }
        viewHolder.field_dictionary.setText(structField.getDictionaryInfo());

    }

    /**
     * Selected row indexes, stored as decimal strings.
     */
    private ArrayList<String> clickPoints = new ArrayList<>();

    class MZFieldSelectedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int pp = (int) v.getTag();
            String position = "" + pp;

            if (clickPoints.contains(position)) {
                // Passing a String selects List.remove(Object), so the matching entry is removed
                // by value rather than by index.
                clickPoints.remove(position);
            } else {
                clickPoints.add(position);
            }

            // Redraws the rows so the selected and normal icons follow the new set.
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemDrag(ListView parent, View view, int position,
            long id) {

    }

    @Override
    public void onItemDrop(ListView parent, View view, int startPosition, int endPosition, long id) {
        // The target item is fetched before the list changes, because its identity locates the
        // destination in the table's struct list.
        StructField structFieldEnd = structFields.get(endPosition);

        // Worked case: with [a,b,c,d], start 0 and end 2 give [b,c,d] and then [b,c,a,d]. The
        // struct list gets the same result, because endPo is taken as c's index 2 before a is
        // removed.
        StructField clickItem = structFields.remove(startPosition);
        structFields.add(endPosition, clickItem);

        int endPo = table.getStructInfo().getStructFields().indexOf(structFieldEnd);
        table.getStructInfo().getStructFields().remove(clickItem);
        table.getStructInfo().getStructFields().add(endPo, clickItem);


        IDataProvider dataProvider = table.getDataProvider();
        // Rows are ordered by I_FIELDID with PK_UID, MZAREA, MZLENGTH and MZGUID left out. Row
        // indexes are used as adapter positions below, so the two orders are expected to match.
        RecordSet recordSet = dataProvider.rawQuery("SELECT *  FROM  FL_SYS_TABLEMETADATA  WHERE S_TABLEID = '" + table.getTableId() + "'  and " +
                "S_FIELDNAME != \'PK_UID\' and S_FIELDNAME != \'MZAREA\' "
                + " and S_FIELDNAME != \'MZLENGTH\' and S_FIELDNAME != \'MZGUID\' order  by i_fieldid");

        if (recordSet != null && recordSet.size() > 0) {
            String sqlContont = "";
            int start;
            // Moving down: each row after the start up to the end takes one less, and the moved
            // row takes the end row's old id; e.g. ids 10–14 with start 1 and end 3 give 12→11,
            // 13→12 and 11→13. Equal positions run neither branch, so no SQL is sent.
            if (startPosition < endPosition) {
                // 被拖过的字段序号依次减一，拖动的字段取终点的序号
                for (int i = startPosition + 1, size = endPosition + 1; i < size; i++) {
                    start = Integer.parseInt(recordSet.get(i).getValue("I_FIELDID"));
                    if (TextUtils.isEmpty(sqlContont)) {
                        sqlContont = " WHEN I_FIELDID = '" + start + "' THEN '" + (start - 1) + "'";
                    } else {
                        sqlContont = sqlContont + " WHEN I_FIELDID = '" + start + "' THEN '" + (start - 1) + "'";
                    }

                }
                // Both ids come from rows read before the update. The CASE tests each row against
                // its own old I_FIELDID, so shifted values do not match later WHEN branches.
                String i_fieldidStart = recordSet.get(startPosition).getValue("I_FIELDID");
                String i_fieldidEnd = recordSet.get(endPosition).getValue("I_FIELDID");
                if (!TextUtils.isEmpty(sqlContont)) {
                    sqlContont = "UPDATE FL_SYS_TABLEMETADATA  SET  I_FIELDID  =  CASE  "
                            + sqlContont + "  WHEN I_FIELDID = '" + i_fieldidStart + "' THEN  '" + i_fieldidEnd
                            + "' ELSE  I_FIELDID END WHERE S_TABLEID =  '" + table.getTableId() + "'";
                }
                dataProvider.execSql(sqlContont);

            } else if (startPosition > endPosition) {
                // 被拖过的字段序号依次加一，拖动的字段取终点的序号
                for (int i = endPosition, size = startPosition;
                        i < size; i++) {
                    // Moving up: each row from the end up to just before the start takes one more,
                    // and the moved row takes the end row's old id; e.g. ids 10–14 with start 3
                    // and end 1 give 11→12, 12→13 and 13→11.
                    start = Integer.parseInt(recordSet.get(i).getValue("I_FIELDID"));
                    if (TextUtils.isEmpty(sqlContont)) {
                        sqlContont = " WHEN I_FIELDID = '" + start + "' THEN '" + (start + 1) + "'";
                    } else {
                        sqlContont = sqlContont + " WHEN I_FIELDID = '" + start + "' THEN '" + (start + 1) + "'";
                    }

                }
                String i_fieldidStart = recordSet.get(startPosition).getValue("I_FIELDID");
                String i_fieldidEnd = recordSet.get(endPosition).getValue("I_FIELDID");
                if (!TextUtils.isEmpty(sqlContont)) {
                    sqlContont = "UPDATE FL_SYS_TABLEMETADATA  SET  I_FIELDID  =  CASE  "
                            + sqlContont + "  WHEN I_FIELDID = '" + i_fieldidStart + "' THEN  '" + i_fieldidEnd
                            + "' ELSE  I_FIELDID END WHERE S_TABLEID =  '" + table.getTableId() + "'";
                }
                dataProvider.execSql(sqlContont);
            }

        }

    }

    @Override
    public int getDragHandler() {
        // Id of the drag handle view, which getView shows only outside bulk mode.
        return R.id.left_image_ll;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only the right-hand field area is handled; it passes openStatus 2 together with the
        // field's table and field names to StructFieldActivity.
        case R.id.right_field_ll:
            int position = (int) v.getTag();
            StructField structField = structFields.get(position);

            Intent intent = new Intent(mContext, StructFieldActivity.class);
            intent.putExtra("openStatus", 2);
            intent.putExtra("tableName", structField.dbTableName);
            intent.putExtra("fieldName", structField.sFieldName);
            mContext.startActivity(intent);
        }
    }

    /**
     * Takes effect on the next getView, so callers refresh the list after calling it.
     */
    public void setBulkOrder(boolean isBulkOrder) {
        this.isBulkOrder = isBulkOrder;
    }
}
