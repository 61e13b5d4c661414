/*
 * Builds one row per invert-style option, pairing a title with an InvertStyleView drawn from the
 * style value at the same index and the single color passed in. The row count is the shorter of
 * the two array lengths, so extra entries in the longer array are never shown.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.InvertStyleView;

public class InvertStyleAdatper extends BaseAdapter {

    private Context context;
    private String[] titles;
    private int[] styles;
    private int initValue = -1;
    private int color;

    public InvertStyleAdatper(Context context, String[] titles, int[] styles, int color) {
        this.context = context;
        this.titles = titles;
        this.styles = styles;
        this.color = color;
    }

    @Override
    public int getCount() {
        return Math.min(titles.length, styles.length);
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned, so callers must work from the position and their own arrays.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is never reused.
        LayoutInflater inflater = LayoutInflater.from(context);
        final View contentView = inflater.inflate(R.layout.item_invert_style_setting, parent, false);
        final TextView title = (TextView) contentView.findViewById(R.id.tv_invert_style);
        InvertStyleView imBitmap = contentView.findViewById(R.id.im_invert_style);
        imBitmap.setValue(styles[position]);
        imBitmap.setColor(color);
        title.setText(getTitle(position));
        // Only the row whose index equals initValue gets a gray background; -1 means no row is
        // highlighted.
        if (initValue != -1 && position == initValue) {
            contentView.setBackgroundColor(Color.GRAY);
        }

        return contentView;
    }

    private String getTitle(int position) {
        // A null titles array gives empty text.
        return titles != null ? titles[position] : "";
    }

}
