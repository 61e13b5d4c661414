/*
 * Plain BaseAdapter that shows one text line per StructField, using each field's toString as the
 * label. The list starts empty and is replaced wholesale by setData. setData does not notify, so
 * the caller has to refresh the list afterwards.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;
import java.util.List;

public class CrossLayerFieldsAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Starts as an empty list, so getCount returns 0 and the list draws nothing until setData is
	 * called.
	 */
	private List<StructField> data = new ArrayList<StructField>();
	
	public CrossLayerFieldsAdapter(Context context) {
		mContext = context;
	}
	public void setData(List<StructField> data) {
		// Keeps the caller's list reference itself, so later changes to that list show up after
		// the next refresh.
		this.data = data;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public StructField getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only missing views are inflated; createItemView always attaches a holder, so the getTag
		// below always finds one.
		if(convertView==null){
			convertView=createItemView(parent);
		}
		ViewHolder holder=(ViewHolder) convertView.getTag();
		initItemData(position,holder);
		return convertView;
	}
	private void initItemData(int position, ViewHolder holder) {
		StructField item = getItem(position);
		// The row label is the field's toString.
		holder.tvText.setText(item.toString());
	}
	private View createItemView(ViewGroup parent) {
		View itemView=LayoutInflater.from(mContext).inflate(R.layout.item_layout_listview_cross_layer_fields, parent,false);
		ViewHolder holder=new ViewHolder();
		holder.tvText = (TextView) itemView.findViewById(R.id.tv_field_name_cross_layer);
		itemView.setTag(holder);
		return itemView;
	}

	private class ViewHolder{
		private TextView tvText;
	}
}
