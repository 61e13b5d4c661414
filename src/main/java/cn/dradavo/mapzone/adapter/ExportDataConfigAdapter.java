/*
 * Lists export configurations by name for multiple selection. Entries whose file does not exist
 * are drawn grey and ignore taps. Selection is held in the base adapter's selectIndex, keyed by
 * list position. A container tap toggles it and then refreshes the whole list.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.ExportDataConfigBean;

import java.util.ArrayList;

public class ExportDataConfigAdapter extends MListAdapter {

	public ExportDataConfigAdapter(Context context, ArrayList<ExportDataConfigBean> data) {
		super(context, data);
		setState(STATE_SELECT);
		useCheckBox = false;
		customItemListenStatusSelect = true;
	}


	@Override
	protected View getMyView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_export_data_config, parent, false);
			holder = new ViewHolder();
			holder.layer_name = (TextView) convertView.findViewById(R.id.export_config_name_tv);
			// The row's original text colours are saved once per inflated view, so a recycled row
			// that was greyed can be restored for an entry whose file exists.
			holder.defaultColors = holder.layer_name.getTextColors();
			holder.layer_name.setPadding(10, 0, 0, 0);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExportDataConfigBean bean = (ExportDataConfigBean) data.get(position);

		holder.layer_name.setText(bean.getExportName());

		// A colour is set on both branches, so a recycled view never keeps the colour of the entry
		// it showed before.
		if (!bean.isFileExist())
			holder.layer_name.setTextColor(context.getResources().getColor(R.color.text_color_gray));
		else
			holder.layer_name.setTextColor(holder.defaultColors);

		return convertView;
	}

	@Override
	protected void onMClick(View v, int positon) {

	}

	@Override
	protected void onMContainerClick(View v, int position) {
		ExportDataConfigBean bean = (ExportDataConfigBean) data.get(position);
		// Taps on entries without a file return early, so such entries can never become selected.
		if (!bean.isFileExist()) {
			return;
		}

		boolean isChecked = false;
		// Toggle: an unselected position is stored as true, and a selected one is deleted rather
		// than set to false, so selectIndex only ever holds selected positions.
		if (!selectIndex.get(position)) {
			isChecked = true;
		} else {
			isChecked = false;
		}

		if (isChecked) {
			selectIndex.put(position, true);
		} else {
			selectIndex.delete(position);
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView layer_name;
		private CheckBox cbShow;
		private ColorStateList defaultColors;
	}
}
