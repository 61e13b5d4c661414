/*
 * Shows a list of strings, one row each, with the row's text set from the item at that position.
 * Rows come from a layout with an icon and a text view, and recycled rows reuse those views
 * through a holder kept in the view's tag. A private helper opens a two-entry popup menu. Its
 * first entry shows a toast, and its second deletes the item at the inherited clickIndex and
 * redraws the list.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.MListPopupWindow;

import java.util.ArrayList;

public class ShowListAdapter extends MListAdapter<String> {

	public ShowListAdapter(Context context, ArrayList<String> list) {
		super(context, list);
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		ImageView ivIocn;
		TextView tvShow;
	}

	@Override
	protected View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row to reuse. Any non-null one must carry
		// the ViewHolder stored in its tag by this branch.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.showlist_container_layout, null);
			holder = new ViewHolder();
			holder.ivIocn = (ImageView) convertView.findViewById(R.id.showlist_container_icon);
			holder.tvShow = (TextView) convertView.findViewById(R.id.showlist_container_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the text is bound here, so the icon keeps whatever the layout or an earlier bind
		// gave it.
		holder.tvShow.setText(data.get(position));
		return convertView;

	}

	@Override
	protected void onMClick(View v, int positon) {
	}

	@Override
	protected void onMContainerClick(View v, int positon) {
	}

	private void showMorePop(View v) {
		// The icon and label lists are matched by index, giving two menu entries.
		ArrayList<Integer> image = new ArrayList<Integer>();
		image.add(R.drawable.ic_compass);
		image.add(R.drawable.ic_compass);
		ArrayList<String> memuStrs = new ArrayList<String>();
		memuStrs.add("属 性");
		memuStrs.add("删 除");

		new MListPopupWindow(context, v, image, memuStrs, false, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Toast.makeText(context, "打开第" + position + "项属性", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// The row comes from the adapter's clickIndex, not from the menu position,
					// which is 1 in this branch.
					deleteData(clickIndex);
					notifyDataSetChanged();
					break;
				}
			}
		});
	}

}
