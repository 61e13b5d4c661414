/*
 * Lists dictionaries as plain TextViews, one per row, each showing its entry's toString.
 * setSelectPosition marks one row and redraws the list. The marked row then gets a light blue
 * background and every other row white.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draderio.mapzone.data.dictionary.DoMainNameDic;

import java.util.List;

/**
 * The dictionaries to choose from, one name a row; the chosen row is highlighted.
 */
public class ChooseDictionaryAdapter extends BaseAdapter {

    private Context context;
    private List<DoMainNameDic> dictionaryList;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectPosition is called.
     */
    private int selectPosition = -1;

    public ChooseDictionaryAdapter(Context context, List<DoMainNameDic> dictionaryList) {
        this.context = context;
        this.dictionaryList = dictionaryList;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return dictionaryList == null ? 0 : dictionaryList.size();
    }

    @Override
    public DoMainNameDic getItem(int position) {
        return dictionaryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // 12 dp of padding converted to pixels; for example, a density of 2.0 gives 24 px on
            // each side.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(Color.BLACK);
        }
        textView.setText(getItem(position).toString());
        // The background is set on every bind, not only for new views. Otherwise a recycled view
        // would keep the colour of the row it showed before.
        textView.setBackgroundColor(position == selectPosition ? Color.rgb(0xBB, 0xDE, 0xFB) : Color.WHITE);
        return textView;
    }
}
