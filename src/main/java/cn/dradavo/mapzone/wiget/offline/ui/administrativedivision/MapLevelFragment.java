/*
 * Shows a fixed, read-only list of twenty map levels, from 20 down to 1. Each row has the level
 * number, a per-level image and a resolution caption in meters. The fragment inflates its layout,
 * finds the ListView and attaches an inner adapter. The adapter builds every row from hard-coded
 * values chosen by position in getView; nothing is passed in and no selection is kept.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

public class MapLevelFragment extends Fragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes from the XML are not
        // resolved against a container; the fragment host attaches the returned view.
        View contentView = inflater.inflate(R.layout.fragment_maplevel_layout, (ViewGroup) null);
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        ListView listview = (ListView) contentView.findViewById(R.id.lv_maplevel_list);
        // The adapter takes no data; its rows are fixed entirely by position.
        MaplevelAdapter maplevelAdapter = new MaplevelAdapter();
        listview.setAdapter(maplevelAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private class MaplevelAdapter extends BaseAdapter {

        private class ViewHolder {
            public ImageView maplevel_item_iv;
            public TextView maplevel_item_tv;
            public TextView maplevel_resolution_tv;

            ViewHolder() {
            }
        }

        private MaplevelAdapter() {
        }

        @Override
        public int getCount() {
            // Twenty rows, one per map level from 20 to 1, matching the twenty branches in
            // getView.
            return 20;
        }

        @Override
        public Object getItem(int position) {
            // There are no backing item objects, so getItem returns null and every id is 0; row
            // identity is the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The item view is always inflated anew; convertView is not reused
            if (0 == 0) {
                holder = new ViewHolder();
                convertView = View.inflate(MapLevelFragment.this.getContext(), R.layout.maplevel_adapter_item, null);
                holder.maplevel_item_iv = (ImageView) convertView.findViewById(R.id.maplevel_item_iv);
                holder.maplevel_item_tv = (TextView) convertView.findViewById(R.id.maplevel_item_tv);
                holder.maplevel_resolution_tv = (TextView) convertView.findViewById(R.id.maplevel_resolution_tv);
                // The tag carries the holder whose views are filled below.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Defaults for a position that matches no branch: empty texts and resource id 0.
            String resolution = "";
            String item_tv = "";
            int backgroundID = 0;
            // Position p shows level 20 - p, e.g. position 0 is level 20 and position 19 is level
            // 1. The caption reads "resolution: N meters". N roughly doubles with each step down a
            // level, e.g. 5 m at level 15 and 10 m at level 14.
            if (position == 0) {
                resolution = "分辨率：0.2 米";
                item_tv = "20";
                backgroundID = R.drawable.map_level_20;
            } else if (position == 1) {
                resolution = "分辨率：0.4 米";
                item_tv = "19";
                backgroundID = R.drawable.map_level_19;
            } else if (position == 2) {
                resolution = "分辨率：0.7 米";
                item_tv = "18";
                backgroundID = R.drawable.map_level_18;
            } else if (position == 3) {
                resolution = "分辨率：1.3 米";
                item_tv = "17";
                backgroundID = R.drawable.map_level_17;
            } else if (position == 4) {
                resolution = "分辨率：2.5 米";
                item_tv = "16";
                backgroundID = R.drawable.map_level_16;
            } else if (position == 5) {
                resolution = "分辨率：5 米";
                item_tv = "15";
                backgroundID = R.drawable.map_level_15;
            } else if (position == 6) {
                resolution = "分辨率：10 米";
                item_tv = "14";
                backgroundID = R.drawable.map_level_14;
            } else if (position == 7) {
                resolution = "分辨率：20 米";
                item_tv = "13";
                backgroundID = R.drawable.map_level_13;
            } else if (position == 8) {
                resolution = "分辨率：40 米";
                item_tv = "12";
                backgroundID = R.drawable.map_level_12;
            } else if (position == 9) {
                resolution = "分辨率：80 米";
                item_tv = "11";
                backgroundID = R.drawable.map_level_11;
            } else if (position == 10) {
                resolution = "分辨率：155 米";
                item_tv = "10";
                backgroundID = R.drawable.map_level_10;
            } else if (position == 11) {
                resolution = "分辨率：310 米";
                item_tv = "9";
                backgroundID = R.drawable.map_level_9;
            } else if (position == 12) {
                resolution = "分辨率：615 米";
                item_tv = "8";
                backgroundID = R.drawable.map_level_8;
            } else if (position == 13) {
                resolution = "分辨率：1230 米";
                item_tv = "7";
                backgroundID = R.drawable.map_level_7;
            } else if (position == 14) {
                resolution = "分辨率：2450 米";
                item_tv = "6";
                backgroundID = R.drawable.map_level_6;
            } else if (position == 15) {
                resolution = "分辨率：4900 米";
                item_tv = "5";
                backgroundID = R.drawable.map_level_5;
            } else if (position == 16) {
                resolution = "分辨率：9800 米";
                item_tv = "4";
                backgroundID = R.drawable.map_level_4;
            } else if (position == 17) {
                resolution = "分辨率：19600 米";
                item_tv = "3";
                backgroundID = R.drawable.map_level_3;
            } else if (position == 18) {
                resolution = "分辨率：39200 米";
                item_tv = "2";
                backgroundID = R.drawable.map_level_2;
            } else if (position == 19) {
                resolution = "分辨率：78400 米";
                item_tv = "1";
                backgroundID = R.drawable.map_level_1;
            }
            holder.maplevel_resolution_tv.setText(resolution);
            holder.maplevel_item_tv.setText(item_tv);
            // A resource id of 0 removes the background, which is the result for a position
            // outside 0 to 19.
            holder.maplevel_item_iv.setBackgroundResource(backgroundID);
            return convertView;
        }
    }
}
