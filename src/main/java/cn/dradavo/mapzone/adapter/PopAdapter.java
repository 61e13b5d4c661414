/*
 * Adapts parallel lists of labels and drawable ids for a popup list, choosing between two row
 * layouts with isBottom. In the downward layout, each row but the last shows a bottom divider. In
 * the bottom layout, each row is forced to the height from Constance.getItemHeight.
 */
package cn.dradavo.mapzone.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.utils.Constance;

import java.util.ArrayList;

public class PopAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> data;
	/**
	 * Read only when a row is inflated, so setBottom must be called before the first getView; rows
	 * inflated in the bottom layout have no divider to show or hide.
	 */
	private boolean isBottom;

	// 功能按钮data
	public ArrayList<Integer> image;

	public PopAdapter(Context context, ArrayList<Integer> image, ArrayList<String> data) {
		this.context = context;
		this.image = image;
		this.data = data;

		// context must be an Activity for this cast.
		itemHeight = Constance.getItemHeight((Activity) context);
	}

	public void setBottom(boolean isBottom) {
		this.isBottom = isBottom;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int i) {

		return data.get(i);
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	private int itemHeight;

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					isBottom ? R.layout.item_textview_array_adapter : R.layout.item_textview_downward_adapter,
					viewGroup, false);
			holder = new ViewHolder();

			holder.pop_iv = (ImageView) view.findViewById(R.id.pop_iv);
			holder.content_tv = (TextView) view.findViewById(R.id.pop_text);

			if (!isBottom) {
				holder.vLine = view.findViewById(R.id.bottom_line);
			} else {
				// Only bottom-layout rows get a fixed height; this relies on the parent being a
				// list, so that the inflated params are AbsListView.LayoutParams.
				AbsListView.LayoutParams p = (android.widget.AbsListView.LayoutParams) view.getLayoutParams();
				p.height = itemHeight;
				view.setLayoutParams(p);
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (!isBottom) {
			// The last divider is hidden and the others re-shown on every bind, because recycled
			// rows keep their last visibility.
			if (position == data.size() - 1) {
				holder.vLine.setVisibility(View.GONE);
			} else {
				holder.vLine.setVisibility(View.VISIBLE);
			}
		}

		/** 设置显示icon：通过图片id显示图片 */
		if (image != null) {
			// A null list removes the icon slot entirely, while a missing or non-positive id only
			// hides the icon and keeps its space so labels stay aligned; with three labels and two
			// ids, the third row keeps an empty gap.
			if (position < image.size()) {
				Integer imageRes = image.get(position);
				if (imageRes != null && imageRes > 0) {
					holder.pop_iv.setVisibility(View.VISIBLE);
					holder.pop_iv.setImageResource(imageRes);
					Drawable drawable = holder.pop_iv.getDrawable();
					// Clears any color filter on the drawable so the icon shows in its own colors.
					drawable.clearColorFilter();
				} else {
					holder.pop_iv.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.pop_iv.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.pop_iv.setVisibility(View.GONE);
		}
		holder.content_tv.setText(data.get(position));

		return view;
	}

	protected class ViewHolder {
		public TextView content_tv;
		public ImageView pop_iv;
		public View vLine;
	}
}
