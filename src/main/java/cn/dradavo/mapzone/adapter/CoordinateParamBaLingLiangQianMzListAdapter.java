/*
 * Lists coordinate parameter sets and lets the user pick at most one as the active parameter set,
 * whose field name is stored in the shared config. Tapping a row toggles it. Activating a row
 * stores its name and registers a transformer between its source and target systems with its dx,
 * dy and dz. Deactivating clears the name and registers zero offsets. Switching from another
 * active row first asks for confirmation. A per-row popup offers edit, only for publicable rows,
 * and delete, which refuses the active row and otherwise defers to the hosting activity.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.CoordinateParameterActivity;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.EllipsoidTransParamType;

/**
 * 坐标设置
 *
 */

public class CoordinateParamBaLingLiangQianMzListAdapter extends MListAdapter<GPSCoordinateParameterBean> {



    private final MapzoneConfig config;
    /**
     * This config key holds the field name of the active parameter set. An empty value means none
     * is active.
     */
    private String BLLQCANSHU = "80-2000参数";

    private CoordinateParameterActivity coordinateParameterActivity ;
    public CoordinateParamBaLingLiangQianMzListAdapter(Context context,
            List<GPSCoordinateParameterBean> data) {
        super(context, data);
        coordinateParameterActivity = (CoordinateParameterActivity) context;
        hasMore = true;
        config = MapzoneConfig.getInstance();
    }


    public void setData(ArrayList<GPSCoordinateParameterBean> data) {
        this.data = data;
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gps_param_mzlist_item, parent, false);
            holder = new ViewHolder();
            holder.item_mlist_gps_name = (TextView) convertView
                    .findViewById(R.id.item_mlist_gps_name);
            holder.item_mlist_gps_type = (TextView) convertView
                    .findViewById(R.id.item_mlist_gps_type);
            holder.item_mlist_gps_param = (TextView) convertView
                    .findViewById(R.id.item_mlist_gps_param);
            holder.gps_mlist_setting_project_show = (CheckBox) convertView
                    .findViewById(R.id.gps_mlist_setting_project_show);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        GPSCoordinateParameterBean gpsCoordinateParameterBean = data.get(position);

        //初始化数据
        initData(holder, gpsCoordinateParameterBean);

        // The checkbox is checked only when the stored name is non-empty and equals this row's
        // field name, so at most one row shows as checked.
        String value = config.getString(BLLQCANSHU);
        if (!TextUtils.isEmpty(value)){
            if (value.equals(gpsCoordinateParameterBean.getFieldName())){
                holder.gps_mlist_setting_project_show.setChecked(true);
            }else {
                holder.gps_mlist_setting_project_show.setChecked(false);
            }
        }else {
            holder.gps_mlist_setting_project_show.setChecked(false);
        }

        return convertView;
    }

    @Override
    protected void onMClick(View v, int positon) {
        // The tapped index is kept in clickIndex, because the popup and delete callbacks read it
        // later.
        clickIndex = positon;

        showMorePop(v);
    }


    @Override
    protected void onMContainerClick(View v, int position) {

        GPSCoordinateParameterBean bean = data.get(position);
        String fieldName = bean.getFieldName() ;

        String value = config.getString(BLLQCANSHU);

        // Both SRIDs must be decimal integer strings. They are parsed before any branch, including
        // the one that only deactivates.
        int sourceSRID = Integer.parseInt(bean.getSourceSrid());
        int targetSRID = Integer.parseInt(bean.getTargetSrid());
        final double dx = bean.getDx();
        final double dy = bean.getDy();
        final double dz = bean.getDz();
        // If nothing is active, this row becomes active at once, with no prompt.
        if (TextUtils.isEmpty(value)){
            config.putString(BLLQCANSHU,fieldName);


            //参数转换
            CoordinateSystem.registTransformer(CoordinateSystem.create(sourceSRID),CoordinateSystem.create(targetSRID),EllipsoidTransParamType.EllipsoidTrans3 ,new double[]{dx,dy,dz});//80-2000国家大地坐标系

            notifyDataSetChanged();
        }else {

            // Tapping the active row turns it off. The transformer is registered with zero offsets
            // instead of being left with the old values.
            if (fieldName.equals(value)) {
                config.putString(BLLQCANSHU,"");

                //参数转换
                CoordinateSystem.registTransformer(CoordinateSystem.create(sourceSRID),CoordinateSystem.create(targetSRID),EllipsoidTransParamType.EllipsoidTrans3 ,new double[]{0,0,0});

                notifyDataSetChanged();
                return;
            }

            // The second comma-separated part of each stored name is shown, so both names need at
            // least one comma. For example, "x,Set A" shows "Set A".
            String message = "80-2000 转换参数已存在,是否将参数从 " + value.split(",")[1]+" 替换为 " + fieldName.split(",")[1] + "?" ;
            AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, message, false,
                new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener(View v, Dialog dialog) {
                        dialog.dismiss() ;
                        // Any button other than cancel counts as confirming the switch.
                        if(v.getId() != R.id.dialog_cancel){

                            config.putString(BLLQCANSHU,fieldName);

                            //参数转换
                            CoordinateSystem.registTransformer(CoordinateSystem.create(sourceSRID),CoordinateSystem.create(targetSRID),EllipsoidTransParamType.EllipsoidTrans3 ,new double[]{dx,dy,dz});
                            notifyDataSetChanged();
                        }
                    }
                });

        }
    }



    /**
     * 初始化数据
     */
    private void initData(ViewHolder holder, GPSCoordinateParameterBean itemData) {

        //名称
        String name = itemData.getGpsSettingName();
        holder.item_mlist_gps_name.setText(name);

        // Publicable rows show their type and offsets. Other rows hide both lines and show only
        // the name.
        boolean isDataSourceNotSet = itemData.isPublicable();
        if (isDataSourceNotSet) {

            //type
            holder.item_mlist_gps_type.setText(itemData.getType());
            holder.item_mlist_gps_type.setVisibility(View.VISIBLE);

            //参数
            String param = "dx=" + itemData.getDx()
                    + " dy= " + itemData.getDy()
                    + " dz= " + itemData.getDz();
            holder.item_mlist_gps_param.setText(param);

            holder.item_mlist_gps_param.setVisibility(View.VISIBLE);
        } else {
            holder.item_mlist_gps_param.setVisibility(View.GONE);
            holder.item_mlist_gps_type.setVisibility(View.GONE);
        }
    }

    /**
     * 显示更多操作菜单
     */
    private void showMorePop(View v) {

        final MapzoneConfig config = MapzoneConfig.getInstance();
        // The bean, its name and the active name are captured when the popup opens, not when a
        // menu item is chosen.
        final GPSCoordinateParameterBean gpsCoordinateParameterBean = data.get(
                clickIndex);
        final String value = gpsCoordinateParameterBean.getFieldName();
        final String valueSP = config.getString(BLLQCANSHU);

        ArrayList<Integer> image = new ArrayList<>();
        final ArrayList<String> memuStrs = new ArrayList<>();
        // The edit entry comes first, and only for publicable rows. Delete is always present, so
        // the menu has one or two items.
        if (gpsCoordinateParameterBean.isPublicable()) {
            //可编辑
            image.add(R.drawable.ic_export_shape_normal);
            memuStrs.add("修改");
        }
        image.add(R.drawable.ic_sketch_delete_pressed);
        memuStrs.add("删除");
        new MListPopupWindow(context, v, image, memuStrs, true,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

                        String menu = memuStrs.get(position);
                        // The menu is dispatched by label, not by position, because delete sits at
                        // index 0 or index 1 depending on whether edit was added.
                        switch (menu) {

                            case "删除":
                                showDeleteDialog(value, valueSP);
                                break;
                            case "修改":
                                //显示编辑框界面
                                coordinateParameterActivity.setCurrentisModification(true);
                                // The activity is told the edited set is selected only when both
                                // names are non-empty and equal.
                                if (!TextUtils.isEmpty(valueSP)){
                                    if (!TextUtils.isEmpty(value)){
                                       if (value.equals(valueSP))
                                        coordinateParameterActivity.setCurrentIsSelected(true);
                                    }
                                }
                                coordinateParameterActivity.showAddDialog(data.get(clickIndex));
                                break;
                            default:
                                break;
                        }

                    }
                });

    }



    private void showDeleteDialog(String value,String valueSP) {
        // An empty field name makes this do nothing, with no message and no deletion.
        if (!TextUtils.isEmpty(value)){
            if (value.equals(valueSP)){
                // The active set cannot be deleted. The user has to deactivate it first by tapping
                // its row.
                AlertDialogs.getInstance().showCustomViewDialog(context,"不允许删除当前正在使用项!");
                return;
            }

            AlertDialogs.getInstance().showCustomViewDialog(context, "删除提示", "确定要删除吗？", false,
                    new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener(View v, Dialog dialog) {
                            dialog.dismiss() ;
                            if(v.getId() != R.id.dialog_cancel){

                                // clickIndex is read when confirm is pressed, so it still refers
                                // to the row whose menu was opened, unless another row was tapped
                                // in the meantime.
                                coordinateParameterActivity.deleteCoordinateData(5,clickIndex);
                            }
                        }
                    });
        }
    }

    class ViewHolder {
        TextView item_mlist_gps_name ;
        TextView item_mlist_gps_type ;
        TextView item_mlist_gps_param ;
        CheckBox gps_mlist_setting_project_show ;
    }


}
