/*
 * Feeds a list view from a list of beans, inflating the given layout for each row and putting the
 * bean's show text on it.
 */
package main.com.mapzone_utils_camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import main.com.mapzone_utils_camera.bean.ShowTextBean;

/**
 * List of beans, each shown by its one text in the given item layout (a TextView at its root or
 * as android.R.id.text1).
 */
public class ShowOneTextAdaper extends BaseAdapter {
	private Context context;
	private int itemLayout;
	private List<? extends ShowTextBean> data;

	public ShowOneTextAdaper(Context context, int itemLayout, List<? extends ShowTextBean> data) {
		this.context = context;
		this.itemLayout = itemLayout;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list shows as empty. getItem and getView still read the list directly, so they
		// rely on being asked only for positions below this count.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
		}
		// The layout's root is used when it is itself a TextView; otherwise the row must contain a
		// TextView with id android.R.id.text1. A recycled row is reused as it is, without
		// inflating again.
		TextView text = convertView instanceof TextView ? (TextView) convertView
				: (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(data.get(position).getShowText());
		return convertView;
	}
}
