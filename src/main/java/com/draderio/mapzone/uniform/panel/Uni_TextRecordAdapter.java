/*
 * Adapts a list of strings to a ListView: one inflated row per string, whose text view shows the
 * string in a fixed color. Rows are recycled through a ViewHolder kept as the row's tag. When a
 * click listener is passed in, the first row also shows a time label that takes its text from
 * setTimeStr and calls that listener; other rows hide it. Each method that changes the data calls
 * notifyDataSetChanged so the list redraws.
 */
package com.draderio.mapzone.uniform.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.uniform.panel.utils.Uni_ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class Uni_TextRecordAdapter extends BaseAdapter {
	private List<String> mData;
	private String selectedItem = null;
	private Context context;
	private LayoutInflater inflater;
	private final View.OnClickListener timeListen ;
	private String timeStr;
	public Uni_TextRecordAdapter(Context context, List<String> data,
			int resource, View.OnClickListener timeListen) {
		super();
		// The caller's list is held by reference, so deleteItem changes it too, until clearItems
		// or refreshTextList swap in another list.
		this.mData = data;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.timeListen = timeListen;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void deleteItem(String data) {
		// Removes only the first string equal to data.
		mData.remove(data);
		notifyDataSetChanged();
	}

	/**
	 * 清除除最前面一条数据之外的所有数据
	 */
	public void clearItems() {
		List<String> newdata = new ArrayList<String>();
		// Needs at least one item; for example, [a, b, c] becomes [a]. Clearing mData before the
		// swap also empties the list the caller passed in.
		newdata.add(mData.get(0));
		this.mData.clear();
		this.mData = newdata;
		notifyDataSetChanged();
	}


	//设置选中ITEM项
	public void setSelectedItem(int position) {
		selectedItem = mData.get(position).toString();
		notifyDataSetChanged();
	}

	public void refreshTextList(List<String> data) {
		this.mData = data;
		notifyDataSetChanged();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(Uni_ResourceUtil.getLayoutId(context, "uni_text_record_item"), parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(Uni_ResourceUtil.getId(context, "history_record_item"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Without a listener, the row's time view is left as inflated.
		if(timeListen!=null){
			setDateTimeItem(position,convertView);
		}
		final String text = mData.get(position).toString();
		holder.textView.setText(text);
		holder.textView.setTextColor(convertView.getResources().getColor(R.color.uni_panel_text_bg));
		return convertView;
	}

	private void setDateTimeItem(int position, View convertView) {
		TextView tvTime =(TextView) convertView.findViewById(R.id.tv_time_history_record_item);
		// Both branches set visibility, because a recycled row may come from position 0 with the
		// label still shown.
		if(position==0){
			tvTime.setVisibility(View.VISIBLE);
			tvTime.setOnClickListener(timeListen);
			tvTime.setText(timeStr);
		}else{
			tvTime.setVisibility(View.GONE);
		}
	}

	public void setTimeStr(String timeStr){
		this.timeStr = timeStr;
	}

	private class ViewHolder {
		TextView textView;
	}

}
