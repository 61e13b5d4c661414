/*
 * Feeds a grid with one centered, single-line TextView per string, each drawn in the iconfont
 * asset typeface so the strings render as glyph icons.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.utils.MapzoneConfig;

/**
 * @Description: gridView 绑定图片的adpater
 */
public class PointStyleAdapter extends BaseAdapter {

	private Context context;
	private String[] text;
	private Typeface tf;

	public PointStyleAdapter(Context context, String[] text) {
		this.context = context;
		this.text = text;
		// The font is loaded once, from MapzoneConfig's stored context rather than the
		// constructor's, and is shared by every cell.
		tf = Typeface.createFromAsset(MapzoneConfig.getInstance().getmContext().getAssets(), "fonts/iconfont.ttf");
	}

	@Override
	public int getCount() {

		return text.length;
	}

	@Override
	public Object getItem(int i) {

		return text[i];
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		// A fresh TextView is built for every position; the recycled view argument is ignored.
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.BLACK);
		// Size 25 is in scaled pixels, the default unit of setTextSize(float).
		textView.setTextSize(25);
		textView.setTypeface(tf);
		textView.setSingleLine(true);
		textView.setPadding(2, (int) context.getResources().getDimension(R.dimen.padding_8), 2,
				(int) context.getResources().getDimension(R.dimen.padding_8));

		textView.setText(text[i]);

		return textView;
	}
}
