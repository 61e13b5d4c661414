/*
 * Lists recorded tracks by name, with a check mark drawn as a background, and holds per-position
 * selection in the public isSelected array. At construction every track starts unchecked, except
 * those whose creation time matches a key of the history-track layers returned by
 * TrackRecordActivity.getShowHistoryTrackList. The adapter writes isSelected only during
 * construction. Any later change has to come through the public field or getIsSelected, followed
 * by a refresh that redraws the check backgrounds.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.TrackRecordActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.HistoryTrackOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;

public class ExportTrackAdapter extends BaseAdapter {

    private Context context;
    private List<TrackBean> trackList;
    //用于存储checkbox的勾选状态
    public SparseBooleanArray isSelected;

    public ExportTrackAdapter(Context context, List<TrackBean> trackList) {
        this.context = context;
        this.trackList = trackList;
        initSelected();
    }

    private void initSelected() {
        // Each position present at construction is first stored as false; positions are list
        // indexes into trackList.
        isSelected = new SparseBooleanArray();
        for (int i = 0; i < trackList.size(); i++) {
            isSelected.put(i, false);
        }

        // Keys of this map are compared with track creation times to decide which tracks start
        // checked.
        HashMap<String, HistoryTrackOverlayLayer> hisTrackLayers = TrackRecordActivity.getShowHistoryTrackList();

        if (hisTrackLayers != null) {
            Iterator<String> iterator = hisTrackLayers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // The inner loop stops at the first track with a matching creation time, so when
                // two tracks share a creation time only the earlier one starts checked.
                for (int i = 0; i < trackList.size(); i++) {
                    TrackBean trackBean = trackList.get(i);
                    String trackCreateTime = trackBean.getTrackCreateTime();
                    if (key.equals(trackCreateTime)) {
                        isSelected.put(i, true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the last "/" segment of a path, e.g. "a/b/c.gpx" gives "c.gpx" and "a/b/" gives "b",
     * because split drops trailing empty strings; "/" splits to an empty array, which gives "".
     */
    private String getSubstringName(String path) {
        String[] subPath = path.split("/");
        if (subPath != null && subPath.length > 0) {
            return subPath[subPath.length - 1];
        }
        return "";
    }

    @Override
    public int getCount() {
        return trackList.size();
    }

    @Override
    public Object getItem(int position) {
        return trackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent ignores the layout parameters of the XML root, so the
            // row size comes only from the params set below.
            convertView = LayoutInflater.from(context).inflate(R.layout.export_listview_item_track, null);
            holder.item_history_track_rl = (RelativeLayout) convertView.findViewById(R.id.item_history_track_rl);
            holder.track_name_tv = (TextView) convertView.findViewById(R.id.track_name_tv);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.track_name_tv.setText(trackList.get(position).getTrackName());

        // Selection is shown only by the checkbox background drawable; the CheckBox's own checked
        // state is not set here.
        if (isSelected.get(position)) {
            holder.checkbox.setBackgroundResource(R.drawable.check_map_checked);
        } else {
            holder.checkbox.setBackgroundResource(R.drawable.check_map_normal);
        }

        // Every row is forced to full width and a height of 80 pixels (raw pixels, not dp).
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                80);
        convertView.setLayoutParams(params);

        return convertView;
    }

    public SparseBooleanArray getIsSelected() {
        return isSelected;
    }

    class ViewHolder {
        TextView track_name_tv;
        RelativeLayout item_history_track_rl;
        CheckBox checkbox;

    }

}
