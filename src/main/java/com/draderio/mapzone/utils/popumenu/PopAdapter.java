/*
 * Turns a list of strings, plus an optional parallel list of icon resource ids, into popup rows,
 * recycling row views through a ViewHolder. The bottom flag picks the row layout. Rows in the
 * dropdown layout carry a separator that is hidden on the last row.
 */
package com.draderio.mapzone.utils.popumenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;

import java.util.ArrayList;

public class PopAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<Integer> image;
    private boolean isBottom;
    private ArrayList<String> data;

    public PopAdapter(Context mcontext, ArrayList<Integer> image, ArrayList<String> data) {
        context = mcontext;
        this.image = image;
        this.data = data;
    }

    /**
     * Must be set before the list first asks for rows, because the flag picks the layout only when
     * a view is inflated. Recycled views keep the layout they were created with.
     */
    public void setBottom(boolean bottom) {
        isBottom = bottom;
    }

    @Override
    public int getCount() {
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
            // The separator is looked up only for the dropdown layout, so vLine stays null in
            // bottom mode. It is touched only when isBottom is false.
            if (!isBottom) {
                viewHolder.vLine = view.findViewById(R.id.bottom_line);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        //遮挡最后一条线
        if (!isBottom) {
            // Hides the separator on the last row and shows it on every other row. A recycled view
            // may still carry the GONE state from an earlier last row, so both cases are set
            // explicitly.
            if (position == data.size() - 1) {
                viewHolder.vLine.setVisibility(View.GONE);
            } else {
                viewHolder.vLine.setVisibility(View.VISIBLE);
            }
        }

        // Icons are matched to rows by position. A null list, a list shorter than data, or a null
        // or non-positive id sets the icon to INVISIBLE, which keeps its space so the text stays
        // aligned. For example, with three strings and icons [id, 0], rows 1 and 2 show no icon.
        if (image != null) {
            if (position < image.size()) {
                Integer imageId = image.get(position);
                if (imageId == null || imageId <= 0) {
                    viewHolder.pop_iv.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.pop_iv.setVisibility(View.VISIBLE);
                    viewHolder.pop_iv.setImageResource(imageId);
                    // Removes any color filter left on the drawable.
                    viewHolder.pop_iv.getDrawable().clearColorFilter();
                }
            } else {
                viewHolder.pop_iv.setVisibility(View.INVISIBLE);
            }

        } else {
            viewHolder.pop_iv.setVisibility(View.INVISIBLE);
        }
        viewHolder.content_tv.setText(data.get(position));

        return view;
    }

    protected class ViewHolder {
        public ImageView pop_iv;
        public TextView content_tv;
        public View vLine;
    }

}
