/*
 * Turns PopupMenuWindow.Menu items into popup rows, recycling views through a ViewHolder. The
 * bottom flag picks the row layout, and dropdown rows hide their separator on the last row. A
 * disabled item keeps its icon and name, but the icon is drawn through the grayArray color matrix
 * filter and the text in the gray color. Enabled items use the normal color and an unfiltered
 * icon.
 */
package com.draderio.mapzone.utils.popumenu;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;

import java.util.ArrayList;

public class PopMenuAdapter extends BaseAdapter{

	private boolean isBottom;
	private Context context;
	private ArrayList<PopupMenuWindow.Menu> data;
	private final int normalColor;
	private final int grayColor;

	public PopMenuAdapter(Context context, ArrayList<PopupMenuWindow.Menu> data) {
		this.context = context;
		this.data = data;
		// Both colors are read once here and reused for every row.
		normalColor = context.getResources().getColor(R.color.text_normal);
		grayColor = context.getResources().getColor(R.color.grey_c);
	}

	public void setBottom(boolean bottom) {
		isBottom = bottom;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public PopupMenuWindow.Menu getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		int layoutId;
		if (null == view) {
			if (isBottom) {
				layoutId = R.layout.item_textview_array_adapter;
			} else {
				layoutId = R.layout.item_textview_downward_adapter;
			}
			view = LayoutInflater.from(context).inflate(layoutId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.pop_iv = (ImageView) view.findViewById(R.id.pop_iv);
			viewHolder.content_tv = (TextView) view.findViewById(R.id.pop_text);
			if (!isBottom) {
				viewHolder.vLine = view.findViewById(R.id.bottom_line);
			}
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		PopupMenuWindow.Menu menu = getItem(position);

		//遮挡最后一条线
		if (!isBottom) {
			// Visibility is set in both cases because a recycled view may still carry GONE from an
			// earlier last row. vLine exists only in dropdown mode, which is the only mode that
			// reaches this code.
			if (position == data.size() - 1) {
				viewHolder.vLine.setVisibility(View.GONE);
			} else {
				viewHolder.vLine.setVisibility(View.VISIBLE);
			}
		}

		// An imageId of 0 or less sets the icon to INVISIBLE, which keeps its space so names stay
		// aligned across rows.
		if (menu.imageId > 0) {
			viewHolder.pop_iv.setVisibility(View.VISIBLE);
			viewHolder.pop_iv.setImageResource(menu.imageId);
			if (menu.enabled) {
				viewHolder.pop_iv.getDrawable().clearColorFilter();
			} else {
				viewHolder.pop_iv.getDrawable().setColorFilter(new ColorMatrixColorFilter(grayArray));
			}
		} else {
			viewHolder.pop_iv.setVisibility(View.INVISIBLE);
		}



		viewHolder.content_tv.setText(menu.name);

		if (menu.enabled) {
			viewHolder.content_tv.setTextColor(normalColor);
		} else {
			viewHolder.content_tv.setTextColor(grayColor);
		}


		return view;
	}
	/**
	 * A 4 x 5 ColorMatrix with one row per R, G, B and A output channel, applied to the icons of
	 * disabled items.
	 */
	private float[] grayArray = new float[]{
			0, 0, 0, 0, 205,
			0, 0, 0, 0, 205,
			0, 0, 0, 0, 205,
			0, 0, 0, 1, 0
	};

	protected class ViewHolder {
		public ImageView pop_iv;
		public TextView content_tv;
		public View vLine;
	}
}
