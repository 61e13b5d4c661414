/*
 * Adapts PopupMenuWindow.Menu entries for a popup list and draws disabled entries grayed out. The
 * layout is chosen by isBottom when a row is inflated, and in the downward layout every row but
 * the last shows a bottom divider. Each bind sets the icon, filter, text and text color for both
 * the enabled and disabled cases, so recycled rows never keep another entry's look.
 */
package cn.dradavo.mapzone.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.PopupMenuWindow;

import java.util.ArrayList;

public class PopMenuAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PopupMenuWindow.Menu> data;
	private boolean isBottom;

	private final int normalColor;
	private final int grayColor;

	/**
	 * Color matrix that replaces the red, green and blue of every pixel with the constant 205 and
	 * keeps alpha, turning an icon into a flat gray shape.
	 */
	private float[] grayArray = new float[] { 
			0, 0, 0, 0, 205, 
			0, 0, 0, 0, 205, 
			0, 0, 0, 0, 205, 
			0, 0, 0, 1, 0 };

	public PopMenuAdapter(Context context, ArrayList<PopupMenuWindow.Menu> data) {
		this.context = context;
		this.data = data;

		// Both text colors are resolved once here and reused for every row.
		normalColor = context.getResources().getColor(R.color.text_normal);
		grayColor = context.getResources().getColor(R.color.grey_c);
	}

	/**
	 * Must be set before rows are inflated; rows made in the bottom layout have no divider view.
	 */
	public void setBottom(boolean isBottom) {
		this.isBottom = isBottom;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public PopupMenuWindow.Menu getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context)
					.inflate(isBottom ? R.layout.item_textview_array_adapter : R.layout.item_textview_downward_adapter,
							viewGroup, false);
			holder = new ViewHolder();

			holder.pop_iv = (ImageView) view.findViewById(R.id.pop_iv);
			holder.content_tv = (TextView) view.findViewById(R.id.pop_text);

			if (!isBottom) {
				holder.vLine = view.findViewById(R.id.bottom_line);
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		PopupMenuWindow.Menu item = getItem(position);
		if (!isBottom) {
			if (position == data.size() - 1) {
				holder.vLine.setVisibility(View.GONE);
			} else {
				holder.vLine.setVisibility(View.VISIBLE);
			}
		}

		/** 设置显示icon：通过图片id显示图片 */
		if (item.imageId > 0) {
			holder.pop_iv.setVisibility(View.VISIBLE);
			holder.pop_iv.setImageResource(item.imageId);
			// The filter is cleared for enabled items because a recycled row's drawable may still
			// carry the gray matrix.
			if (item.enabled) {
				Drawable drawable = holder.pop_iv.getDrawable();
				drawable.clearColorFilter();
			} else {
				holder.pop_iv.getDrawable().setColorFilter(new ColorMatrixColorFilter(grayArray));
			}
		} else {
			holder.pop_iv.setVisibility(View.INVISIBLE);
		}
		holder.content_tv.setText(item.name);

		if (item.enabled) {
			holder.content_tv.setTextColor(normalColor);
		} else {
			holder.content_tv.setTextColor(grayColor);
		}

		return view;
	}

	protected class ViewHolder {
		public TextView content_tv;
		public ImageView pop_iv;
		public View vLine;
	}
}
