/*
 * Lists coordinate transformation parameter sets, each shown as a "source to target" name, a type
 * and its dx, dy and dz offsets. Each row has a menu button that opens a popup with a single
 * delete entry. Choosing that entry hands the row position back to the hosting
 * CoordinateParameterActivity, which does the deletion.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.CoordinateParameterActivity;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.view.MListPopupWindow;

import java.util.ArrayList;

public class CoordinateParamAdapter  extends BaseAdapter {
    private Context mContext;
    private ArrayList<GPSCoordinateParameterBean> mData;

    public CoordinateParamAdapter(Context context) {
        mContext = context;
    }

    /**
     * This must be called before the list asks for its count, since getCount reads mData directly.
     */
    public void setData(ArrayList<GPSCoordinateParameterBean> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        if (view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.gps_param_item,viewGroup,false);
            holder = new ViewHolder();
            holder.item_gps_name = (TextView) view.findViewById(R.id.item_gps_name);
            holder.item_gps_type = (TextView) view.findViewById(R.id.item_gps_type);
            holder.item_gps_param = (TextView) view.findViewById(R.id.item_gps_param);
            holder.list_menu = (ImageButton) view.findViewById(R.id.list_menu);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        GPSCoordinateParameterBean gpsCoordinateParameterBean = mData.get(i);
        // The position is stored on the button so the shared click logic reads the index of the
        // row it is currently bound to. This matters because views are recycled.
        holder.list_menu.setTag(i);
        initData(holder,gpsCoordinateParameterBean);
        return view;
    }

    private void initData(ViewHolder holder,GPSCoordinateParameterBean itemData) {

        //名称
        String sourceCoordinateName = itemData.getSourceCoordinateName();
        String targetCoordinateName = itemData.getTargetCoordinateName();
        String name = sourceCoordinateName + " 到 " + targetCoordinateName;
        holder.item_gps_name.setText(name);

        //type
        holder.item_gps_type.setText(itemData.getType());

        //参数
        String param = "dx=" + itemData.getDx()
                + " dy= " +itemData.getDy()
                + " dz= " +itemData.getDz();
        holder.item_gps_param.setText(param);

        //更多按钮
        holder.list_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This re-reads the tag when clicked, rather than capturing the position at bind
                // time.
                showPopMenu(view, (Integer)holder.list_menu.getTag());
            }
        });


    }

    static class ViewHolder{
        public TextView item_gps_name ;
        public TextView item_gps_type ;
        public TextView item_gps_param ;
        public ImageButton list_menu ;
    }

    private void showPopMenu(View view,final int pos) {

        ArrayList<Integer> image = new ArrayList<>();
        image.add(R.drawable.ic_sketch_delete_pressed);
        ArrayList<String> data = new ArrayList<>();
        data.add("删除");

        new MListPopupWindow(mContext, view, image, data, true,
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The context passed to the constructor must be a CoordinateParameterActivity,
                    // or this cast fails when an item is clicked.
                    CoordinateParameterActivity activity = (CoordinateParameterActivity) mContext;
                    // Any popup item triggers the delete, because delete is the only entry. The
                    // popup's own position is ignored, and the row index pos is passed along.
                    activity.deleteCoordinateData(0,pos);

                }
            });

    }
}
