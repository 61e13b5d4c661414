/*
 * Lists layers by name with an icon for their geometry type, for multiple selection. A container
 * tap toggles the tapped position in the base adapter's selectIndex and refreshes the list. Unlike
 * ExportDataConfigAdapter, every entry can be selected. Taps on the row's own click target do
 * nothing.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import java.util.ArrayList;

public class ExportShapeAdapter extends MListAdapter {



	public ExportShapeAdapter(Context context, ArrayList<StatusLayerBean> data) {
		super(context, data);
		setState(STATE_SELECT);
		useCheckBox = false;
	}

	@Override
	protected View getMyView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.export_shape_item, parent, false);
			holder = new ViewHolder();
			holder.layer_type = (ImageView) convertView.findViewById(R.id.layer_type);
			holder.layer_name = (TextView) convertView.findViewById(R.id.layer_name);
			holder.layer_item_cbshow = (ImageButton) convertView.findViewById(R.id.layer_item_cbshow);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row layout's show button is hidden again on every bind, since recycled views go
		// through this path as well.
		holder.layer_item_cbshow.setVisibility(View.GONE);
		StatusLayerBean bean = (StatusLayerBean) data.get(position);

		holder.layer_name.setText(bean.getName());

		// ViewUtils.getBackgroundResource maps the layer's geometry type to the icon resource.
		holder.layer_type.setImageResource(ViewUtils.getBackgroundResource(bean.getGeometryType()));

		return convertView;
	}

	@Override
	protected void onMClick(View v, int positon) {

	}

	@Override
	protected void onMContainerClick(View v, int position) {

		// Same toggle as the config adapter: a selected position is removed from selectIndex, and
		// an unselected one is stored as true.
		boolean isChecked = false;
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
		private ImageView layer_type;
		private TextView layer_name;
		private ImageButton layer_item_cbshow;
	}
}
