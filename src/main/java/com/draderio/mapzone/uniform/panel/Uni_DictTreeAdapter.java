/*
 * Adapts a list of dictionary items for a list view, one padded text row per item showing its code
 * and name. The list is replaced through setItems or refreshTreeList, and only refreshTreeList
 * also notifies the view. After setItems, the view sees the change only once something calls
 * notifyDataSetChanged. getItems returns the held list itself.
 */
package com.draderio.mapzone.uniform.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of a dictionary panel: one row "code-name" for each item it shows now.
 */
public class Uni_DictTreeAdapter extends BaseAdapter {

	private final Context context;
	private List<DictionaryItem> items = new ArrayList<DictionaryItem>();

	public Uni_DictTreeAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<DictionaryItem> items) {
		// Null becomes an empty list, so getCount returns 0 instead of failing.
		this.items = items == null ? new ArrayList<DictionaryItem>() : items;
	}

	public List<DictionaryItem> getItems() {
		return items;
	}

	public void refreshTreeList(List<DictionaryItem> items) {
		setItems(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a TextView; otherwise a new one is built.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// 8 dp of padding is 8 px at density 1 and 24 px at density 3.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setText(items.get(position).getCodeAndName());
		return view;
	}
}
