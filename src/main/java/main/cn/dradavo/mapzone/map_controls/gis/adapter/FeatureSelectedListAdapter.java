/*
 * Feeds a list widget with rows built from a list of SelectedFeatureBean, each row showing a name
 * and a checkbox set from that bean's chosen flag. getView inflates a row layout only when no
 * recycled view is offered. It caches the row's two child views in a ViewHolder stored as the
 * view's tag. It then binds the bean at the requested position.
 */
package main.cn.dradavo.mapzone.map_controls.gis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mz_map_controlas.R;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.bean.SelectedFeatureBean;

/**
 * 地图多选结果列表适配器
 *
 */

public class FeatureSelectedListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<SelectedFeatureBean> featureBeans;

    public FeatureSelectedListAdapter(Context context, ArrayList<SelectedFeatureBean> selectedFeatureBeans) {
        /**
         * 获取LayoutInfalter对象。
         * 3种方式，
         * a.LayoutInflater inflater=LayoutInflater.from((Context)参数)；
         * b.LayoutInflater inflater=(LayoutInflater)Context对象.getSystemService(ContextWrapper.LAYOUT_INFLATER_SERVICE)
         * c.LayoutInflater inflater=(LayoutInflaterContext对象.getSystemService(Context.LAYOUT_INFLATER_SERVICE)。
         * 这里用a的方式，本质和b、c方式一样。
         */
        inflater=LayoutInflater.from(context);
        this.context = context;
        // The caller's list is stored, not copied, so after changing it the caller must call
        // notifyDataSetChanged for the widget to refresh.
        this.featureBeans=selectedFeatureBeans;
    }

    /**
     * 返回要显示的数据
     */
    public int getCount() {
        return featureBeans.size();
    }

    /**
     * 获取某一位置的数据
     */
    public Object getItem(int position) {
        return featureBeans.get(position);
    }

    /**
     * 获取唯一标识
     */
    public long getItemId(int position) {
        // Ids are just positions, so an id names a row slot, not a particular feature, and it
        // shifts when items are inserted or removed.
        return position;
    }

    /**
     * 生成每个item布局
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        /**
         * 观察convertView缓存的View是否为空。
         * 若为空，根据资源文件动态生成一个View对象，导入布局并初始化里面的控件
         */
        if(convertView==null){
            convertView= inflater.inflate(R.layout.features_select_list_item, null, false);
            viewHolder = new ViewHolder();
            viewHolder.selectFeatureName = (TextView)convertView.findViewById(R.id.select_feature_name);
            viewHolder.isChoosen=(CheckBox)convertView.findViewById(R.id.select_feature_checkbox);
            convertView.setTag(viewHolder);
        }else{
            // A recycled view carries the holder set when it was inflated, so the findViewById
            // lookups run once per inflated row.
            viewHolder =(ViewHolder) convertView.getTag();
        }
        // Both views are set on every call because a recycled row still shows the previous bean's
        // check state and name.
        viewHolder.isChoosen.setChecked(featureBeans.get(position).isChoosen());
        viewHolder.selectFeatureName.setText(featureBeans.get(position).getName());
        return convertView;
    }


    static class ViewHolder{
        CheckBox isChoosen;
        TextView selectFeatureName;

    }
}
