/*
 * Supplies the cells of a level chooser. Each Level becomes a TextView showing its level number,
 * colored and backed by a drawable chosen by whether it is selected. Orientation is read once in
 * the constructor. In portrait three extra cells follow the levels: two blank ones and one with a
 * fixed image. Every cell reports clicks to the one listener from setItemListen, which tells cells
 * apart by their Integer position tag, and getSelectLevels collects the chosen level numbers.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.util.ArrayList;
import java.util.List;

public class LevelsAdapter extends BaseAdapter {
    private View.OnClickListener itemListen;
    private Context context;
    private List<Level> data;

    private int selectColor;
    private int itemHeight;
    private final Configuration mConfiguration;
    /**
     * Orientation is captured at construction, so a later rotation is only seen by a newly made
     * adapter.
     */
    private final int ori;
    /**
     * Cell side in dp. The constructor scales it by screen density, e.g. 40 at density 2.0 gives
     * 80 px.
     */
    private int columeW = 40;
    /**
     * When true, portrait cells use the alternate drawables, and setDownloadViewLargeProportion
     * shrinks cells to 30 dp.
     */
    private boolean downloadViewLargeProportion = false;

    public LevelsAdapter(Context context) {
        this.context = context;
        this.data = new ArrayList<>();
        this.selectColor = context.getResources().getColor(R.color.black);
        this.itemHeight = (int) (columeW * context.getResources().getDisplayMetrics().density);
        Configuration configuration = context.getResources().getConfiguration();
        this.mConfiguration = configuration;
        this.ori = configuration.orientation;
    }

    public void setItemListen(View.OnClickListener itemListen) {
        this.itemListen = itemListen;
    }

    public void setData(List<Level> data) {
        this.data = data;
    }

    public List<Level> getData() {
        return this.data;
    }

    @Override
    public int getCount() {
        // In landscape only the levels are shown. Otherwise three padding
        // cells follow the levels, so 5 levels give 8 cells.
        return this.ori == Configuration.ORIENTATION_LANDSCAPE ? this.data.size() : this.data.size() + 3;
    }

    @Override
    public Level getItem(int position) {
        // Only valid below data.size(). Portrait padding positions have no Level, and getView
        // never asks for one there.
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int unselectedColor = -4473925;
        // A new TextView is built on each call and convertView is ignored, so nothing from an
        // earlier cell carries over.
        TextView tv = new TextView(this.context);
        tv.setHeight(this.itemHeight);
        tv.setWidth(this.itemHeight);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(this.itemListen);
        if (this.ori == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape every position maps to a Level, since getCount adds no padding.
            tv.setTag(Integer.valueOf(position));
            Level item = getItem(position);
            // Radix 10 renders the level as decimal, e.g. 12 becomes "12".
            tv.setText(Integer.toString(item.getLevel(), 10));
            tv.setTextColor(item.isSelect() ? this.selectColor : unselectedColor);
            tv.setBackgroundResource(item.isSelect() ? R.drawable.shape_select_level_selected2 : R.drawable.shape_select_level_normal);
        } else if (position < this.data.size()) {
            tv.setTag(Integer.valueOf(position));
            Level item = getItem(position);
            tv.setText(Integer.toString(item.getLevel(), 10));
            tv.setTextColor(item.isSelect() ? this.selectColor : unselectedColor);
            if (this.downloadViewLargeProportion) {
                tv.setBackgroundResource(item.isSelect() ? R.drawable.shape_select_level_selected3 : R.drawable.shape_select_level_normal2);
            } else {
                tv.setBackgroundResource(item.isSelect() ? R.drawable.shape_select_level_selected2 : R.drawable.shape_select_level_normal);
            }
        } else if (position >= this.data.size()) {
            // With 5 levels, positions 5 and 6 are blank spacer cells and position 7 gets the
            // fixed image.
            if (position == this.data.size() || position == this.data.size() + 1) {
                tv.setTag(Integer.valueOf(position));
                tv.setText(" ");
            } else {
                tv.setTag(Integer.valueOf(position));
                tv.setText("");
                tv.setTextColor(-4473925);
                tv.setBackgroundResource(R.drawable.download_map_level_i);
            }
        }
        return tv;
    }

    public int[] getSelectLevels() {
        // Uses two passes. The first counts the selected levels to size the array, and the second
        // fills it in list order. E.g. levels 3, 5, 8 with 5 and 8 selected give [5, 8]; with none
        // selected the result is an empty array.
        List<Level> levelList = getData();
        int selectCount = 0;
        for (Level level : levelList) {
            if (level.isSelect()) {
                selectCount++;
            }
        }
        int[] res = new int[selectCount];
        int selectIndex = 0;
        for (Level level : levelList) {
            if (level.isSelect()) {
                res[selectIndex] = level.getLevel();
                selectIndex++;
            }
        }
        return res;
    }

    public void setDownloadViewLargeProportion(boolean downloadViewLargeProportion) {
        this.downloadViewLargeProportion = downloadViewLargeProportion;
        if (downloadViewLargeProportion) {
            // Only true changes the size. Passing false keeps the current height rather than
            // restoring 40 dp. Cells built earlier keep their old size until they are drawn again.
            this.itemHeight = (int) (this.context.getResources().getDisplayMetrics().density * 30.0f);
        }
    }
}
