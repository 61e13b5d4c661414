/*
 * Supplies grid cells for a tool menu, each showing an icon and a label from a DetailsMenusBean.
 * The default constructor builds the menu from the static switches in
 * APPConfiguration.DetailSettings. It adds entries in a fixed order with ids 1 to 6, so a disabled
 * entry is skipped without renumbering the rest. The second constructor takes a ready-made list
 * instead.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.DetailsMenusBean;
import cn.dradavo.mapzone.config.APPConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PropertyToolAdapter extends BaseAdapter {

    private final Context context;
    private List<DetailsMenusBean> menus = new ArrayList<>();

    public PropertyToolAdapter(Context context) {
        this.context = context;

        // The switches are read only once, here, so changing them later does not alter an existing
        // adapter; for example, with only photos and data check enabled the list holds ids 2 and 3
        // at positions 0 and 1.
        if(APPConfiguration.DetailSettings.isShowCamera){ menus.add(new DetailsMenusBean(1, "拍照", R.drawable.ic_picture_pressed_a)); }
        if(APPConfiguration.DetailSettings.isShowPhotos){ menus.add(new DetailsMenusBean(2, "浏览照片", R.drawable.ic_showphoto_pressed)); }
        if(APPConfiguration.DetailSettings.isShowDataCheck){ menus.add(new DetailsMenusBean(3, "数据检查", R.drawable.ic_data_check_normal)); }
        if(APPConfiguration.DetailSettings.isShowGetAreaLength){ menus.add(new DetailsMenusBean(4, "获取面积/长度", R.drawable.ic_gain_arealength_normal)); }
        if(APPConfiguration.DetailSettings.isShowGetCoordinate){ menus.add(new DetailsMenusBean(5, "获取坐标", R.drawable.ic_get_coordinate_normal)); }
        if(APPConfiguration.DetailSettings.isShowDetailAutoFillFields){ menus.add(new DetailsMenusBean(6, "更新自动获取字段", R.drawable.ic_field_pressed)); }

    }

    public PropertyToolAdapter(Context context, List<DetailsMenusBean> menus) {

        this.context = context;
        // Replaces the default empty list with the caller's list, held by reference.
        this.menus = menus;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public DetailsMenusBean getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, not the bean's menu id, which stays available through getItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_gridview_tool,parent,false);
        }
        ImageView imIcon = (ImageView) convertView.findViewById(R.id.im_menu_icon_sidebar_tool);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.im_menu_text_sidebar_tool);

        DetailsMenusBean item = getItem(position);
        // The icon is applied as the view's background rather than its image source.
        imIcon.setBackgroundResource(item.getMenuImgResourceId());
        tvTitle.setText(item.getMenuName());
        return convertView;
    }
}
