/*
 * Shows one row per auto-filled field: the field's display name, the value before the update, an
 * arrow, and the value after. Each data item is an AutoFillFieldValueBean that supplies only a
 * field name; both values are read from the two DataRows passed to setDataRow. setDataRow must be
 * called before the list binds, because getMyView reads both rows directly. Clicks on rows do
 * nothing.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

/**
 * 图层修改自动填充属性明细：列出修改的字段、修改前的值、修改后的值
 * */
public class DetailUpdateAutoFillFieldsAdapter extends MListAdapter {
	private Table table;
	DataRow oldDataRow;
	DataRow newDataRow;

	public DetailUpdateAutoFillFieldsAdapter(Context context, List data) {
		super(context, data);
		setState(STATE_SELECT);
		useCheckBox = false;

	}

	/**
	 * The table is looked up by the old row's table name and used only to turn field names into
	 * display labels.
	 */
	public void setDataRow(DataRow oldDataRow, DataRow newDataRow) {
		this.oldDataRow = oldDataRow;
		this.newDataRow = newDataRow;
		// May be null when the table is not found; getFieldALiasName then falls back to the raw
		// name.
		table = DataManager.getInstance().getTable(oldDataRow.getTableName());
	}

	@Override
	protected View getMyView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_update_auto_fill_fileds_item,
					parent, false);
			holder = new ViewHolder();

			holder.tv_field_name = convertView.findViewById(R.id.tv_field_name);
			holder.tv_field_old_value = convertView.findViewById(R.id.tv_field_old_value);
			holder.tv_field_sign = convertView.findViewById(R.id.tv_field_sign);
			holder.tv_field_new_value = convertView.findViewById(R.id.tv_field_new_value);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The item contributes only the field name; both values shown are taken from the old and
		// new rows through getValueName.
		AutoFillFieldValueBean bean = (AutoFillFieldValueBean) data.get(position);
		String fieldName = bean.getFieldName();
		holder.tv_field_name.setText(getFieldALiasName(fieldName));
		holder.tv_field_sign.setText("===>");
		holder.tv_field_old_value.setText(oldDataRow.getValueName(fieldName));
		holder.tv_field_new_value.setText(newDataRow.getValueName(fieldName));
		return convertView;
	}

	/**
	 * Display label for a field: the StructField's toString when the table was found, otherwise
	 * the field name unchanged.
	 */
	private String getFieldALiasName(String fieldName) {
		if (table != null) {
			StructField sf = table.getStructField(fieldName);
			return sf.toString();
		} else {
			return fieldName;
		}
	}

	@Override
	protected void onMClick(View v, int position) {

	}

	@Override
	protected void onMContainerClick(View v, int positon) {

	}

	class ViewHolder {
		private TextView tv_field_name;
		private TextView tv_field_old_value;
		private TextView tv_field_sign;
		private TextView tv_field_new_value;
	}
}
