/*
 * Renders map layers one row each, with name, geometry-type icon, record count and coordinate
 * system name. Each bind reuses or creates a row holder, and then initViewContent fills it in. For
 * feature layers the count comes from a count query on the layer's feature class, run through its
 * table's data provider; other layers show 0. The shared viewHolder field carries the holder from
 * getView into init and initViewContent, so those helpers act only on the row being bound.
 * goLayerProperty opens the layer settings screen for a given layer, keyed by its name.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.LayerSettingActivity;
import cn.dradavo.mapzone.util.ViewUtils;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;

public class ProjectlayersListNewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference and read on every call, so outside changes to the list appear on the next
     * refresh.
     */
    private List<ILayer> iLayer;

    public ProjectlayersListNewAdapter(Context context, List<ILayer> iLayer) {

        this.context = context;
        this.iLayer = iLayer;
    }

    @Override
    public int getCount() {
        return this.iLayer.size();
    }

    @Override
    public Object getItem(int position) {
        return this.iLayer.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The holder of the row being bound, shared with init and initViewContent instead of being
     * passed to them.
     */
    private ViewHolder viewHolder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(  R.layout.mlist_item_with_splitline_new,
                    null);
            // Must run after the new holder is created and before setTag, because it fills that
            // holder's fields from the freshly inflated row.
            init(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // getItem returns Object, so the layer is cast back here.
        initViewContent((ILayer) getItem(position));


        return convertView;
    }


    private void init(View convertView) {
        viewHolder.layersType = (ImageView) convertView.findViewById(
                R.id.kjtc_layer_type);//图层类型
        viewHolder.layersName = convertView.findViewById(
                R.id.kjtc_layer_name);//图层名称
        viewHolder.tv_tuceng_xinxi = convertView.findViewById(
                R.id.tv_tuceng_xinxi);//图层信息
        viewHolder.tv_tuceng_zuobiaoxinxi = convertView.findViewById(
                R.id.tv_tuceng_zuobiaoxinxi);//图层坐标信息
        viewHolder.dtsx_droplistview = convertView.findViewById(
                R.id.dtsx_droplistview);
    }

    /**
     * 设置页面显示细节
     *
     * @param iLayer
     */
    private void initViewContent(ILayer iLayer) {
        viewHolder.layersName.setText(iLayer.getName());
        // Only feature layers get an icon set; for any other layer a recycled row keeps the icon
        // of the layer it showed last.
        if (iLayer instanceof FeatureLayer) {
            FeatureLayer featureLayer = (FeatureLayer) iLayer;
            //图层的类型,设置对应的图片
            viewHolder.layersType.setImageResource(ViewUtils.getBackgroundResource(featureLayer.getGeometryType()));
        }
        // Concatenation turns the count into text and pads it with two spaces; a bare int would be
        // taken as a resource id.
        viewHolder.tv_tuceng_xinxi.setText(getRecordSize(iLayer) + "  ");
        viewHolder.tv_tuceng_zuobiaoxinxi.setText(iLayer.getCoordinateSystem().getName());
    }

    /**
     * 跳到图层设置的界面
     */
    public void goLayerProperty(ILayer shapeLayer) {
        Intent ysIntent = new Intent(context,
                LayerSettingActivity.class);
        // The layer name travels under the key "FeatureLayerName", the only extra this intent
        // carries.
        ysIntent.putExtra("FeatureLayerName",
                shapeLayer.getName());
        // Starting an activity from a context that is not an Activity requires this flag.
        ysIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(ysIntent);
    }

    /**
     * 获取图层记录
     */
    private int getRecordSize(ILayer iLayer) {
        // Stays 0 for layers that are not feature layers and when the query returns no row.
        int conut = 0;
        if (iLayer instanceof FeatureLayer) {
            FeatureLayer featureLayer = (FeatureLayer) iLayer;
            IDataProvider dataProvider = featureLayer.getTable().getDataProvider();
            // Counts rows in the table named after the feature class rather than after the table
            // object, bracket-quoted as in the other count queries.
            RecordSet recordSet = dataProvider.rawQuery("select count (pk_uid) from [" + featureLayer.getFeatureClass().getName() + "]");
            // Reads the count only when the query returned a row; for example, an empty result
            // leaves the count at 0.
            if (recordSet.size() > 0) {//存在记录
                DataRow dataRow = recordSet.get(0);
                conut = (int) dataRow.getIntValue(0);
            }
        }
        return conut;
    }

    private static class ViewHolder {
        public ImageView layersType;
        public TextView layersName;
        public TextView tv_tuceng_xinxi;
        public TextView tv_tuceng_zuobiaoxinxi;
        public LinearLayout dtsx_droplistview;
    }

}
