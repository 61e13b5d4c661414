/*
 * Lists navigation records. Each row shows the end point, with longitude labelled x and latitude
 * labelled y, both formatted by FileUtils.doubleToString, plus the record's time. Child views are
 * fetched with the library ViewHolder.get helper rather than a holder class of its own.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.uniform.panel.utils.ViewHolder;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.track.Navigation;

public class NavRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    List<Navigation> navigationList;

    public NavRecordAdapter(Context context, List<Navigation> navigationList) {
        inflater = LayoutInflater.from(context);
        this.navigationList = navigationList;
    }

    @Override
    public int getCount() {
        return navigationList.size();
    }

    @Override
    public Object getItem(int position) {
        return navigationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_nav_record, parent, false);
        }
        // The three lookups run on every bind, and every field below is overwritten, so a recycled
        // row shows none of its previous record.
        TextView  end_point_x_tv = ViewHolder.get(convertView, R.id.end_point_x_tv);
        TextView  end_point_y_tv = ViewHolder.get(convertView, R.id.end_point_y_tv);
        TextView time_tv = ViewHolder.get(convertView, R.id.time_tv);

        Navigation nav = navigationList.get(position);
        // The x label carries the longitude and the y label the latitude.
        end_point_x_tv.setText("x : "+  FileUtils.doubleToString(nav.getNav_lon(), 7, false));
        end_point_y_tv.setText("y : "+  FileUtils.doubleToString(nav.getNav_lat(), 7, false));
        time_tv.setText("时间 : "+  nav.getNav_time());

        return convertView;
    }
}
