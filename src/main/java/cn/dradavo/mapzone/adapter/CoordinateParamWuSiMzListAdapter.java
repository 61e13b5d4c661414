/*
 * Lists stored coordinate-transformation parameter sets and lets the user pick one of them as the
 * active set, remembered as its field name under a single MapzoneConfig string key. getMyView
 * ticks the row matching that value. onMContainerClick selects, clears or swaps the active set.
 * Unlike a direct source-to-target setup, it registers the three-parameter ellipsoid transformer
 * from the target SRID back to the source SRID with negated offsets. The row menu opened by
 * onMClick offers edit and delete, and both are delegated to the hosting
 * CoordinateParameterActivity.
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

public class CoordinateParamWuSiMzListAdapter extends MListAdapter<GPSCoordinateParameterBean> {

    private CoordinateParameterActivity coordinateParameterActivity;
    /**
     * Config key that holds the active set's field name; an empty value means none is active.
     */
    private String WSCANSHU = "54参数";
    private final MapzoneConfig config;

    public CoordinateParamWuSiMzListAdapter(Context context, List<GPSCoordinateParameterBean> gpsSettingBeans) {
        super(context, gpsSettingBeans);
        // Requires a CoordinateParameterActivity as context; any other context throws
        // ClassCastException here.
        this.coordinateParameterActivity = (CoordinateParameterActivity) context;
        this.hasMore = true;
        config = MapzoneConfig.getInstance();

    }

    public void setData(ArrayList<GPSCoordinateParameterBean> gpsSettingBeans){
        this.data = gpsSettingBeans;
    }

    /**
     * Reuses rows through the ViewHolder stored in the view's tag and fills the texts through
     * initData. It sets the checkbox on every call, so recycled rows do not carry a stale tick.
     */
    @Override
    protected View getMyView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.gps_param_mzlist_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.item_mlist_gps_name = (TextView) convertView.findViewById(R.id.item_mlist_gps_name);
            viewHolder.item_mlist_gps_type = (TextView) convertView.findViewById(R.id.item_mlist_gps_type);
            viewHolder.item_mlist_gps_param = (TextView) convertView.findViewById(R.id.item_mlist_gps_param);
            viewHolder.gps_mlist_setting_project_show = (CheckBox) convertView.findViewById(R.id.gps_mlist_setting_project_show);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GPSCoordinateParameterBean GPSCoordinateParameterBean = data.get(position);
        initData(viewHolder,GPSCoordinateParameterBean);
        // 勾选当前正在使用的参数项
        String value = config.getString(WSCANSHU);
        // An empty or missing stored value unticks all rows; otherwise only rows whose field name
        // equals it are ticked.
        if(!TextUtils.isEmpty(value)){
            if(value.equals(GPSCoordinateParameterBean.getFieldName())) {
                viewHolder.gps_mlist_setting_project_show.setChecked(true);
            }else{
                viewHolder.gps_mlist_setting_project_show.setChecked(false);
            }
        }else{
            viewHolder.gps_mlist_setting_project_show.setChecked(false);
        }
        return convertView;
    }

    @Override
    protected void onMClick(View v, int positon) {
        // Stores the tapped row in clickIndex first, because the menu and the delete confirmation
        // read the row from that field.
        super.clickIndex = positon;
        showMorePop(v, data.get(positon));
    }

    /**
     * Toggles the active set on a row tap. Both SRID strings must parse as integers, or
     * NumberFormatException is thrown before anything is stored. The cases are: nothing stored, so
     * this row becomes active; this row stored, so it is cleared; another row stored, so a
     * confirmation dialog decides.
     */
    @Override
    protected void onMContainerClick(View v, int position) {
        GPSCoordinateParameterBean gPSCoordinateParameterBean = data.get(position);
        String value = gPSCoordinateParameterBean.getFieldName();
        String valueSP = config.getString(WSCANSHU);
        int sourceSRID = Integer.parseInt(gPSCoordinateParameterBean.getSourceSrid());//源坐标系ID
        int targetSRID = Integer.parseInt(gPSCoordinateParameterBean.getTargetSrid());//目标坐标系ID
        double dx = gPSCoordinateParameterBean.getDx();
        double dy = gPSCoordinateParameterBean.getDy();
        double dz = gPSCoordinateParameterBean.getDz();

        // Registers the pair in the reverse direction with each offset negated. For example,
        // dx=10, dy=-5, dz=2 gives a target-to-source transformer with offsets -10, 5, -2. The
        // redraw then shows the new tick.
        if (TextUtils.isEmpty(valueSP)) {
            config.putString(WSCANSHU, value);
            CoordinateSystem.registTransformer(CoordinateSystem.create(targetSRID), CoordinateSystem.create(sourceSRID), EllipsoidTransParamType.EllipsoidTrans3, new double[]{-dx, -dy, -dz});
            notifyDataSetChanged(); //changed current selected project when do not have project before
        } else {
            if (value.equals(valueSP)) {
                // Clearing stores an empty string and re-registers the same reversed pair with
                // zero offsets, so transforms between them apply no shift.
                config.putString(WSCANSHU, "");
                CoordinateSystem.registTransformer(CoordinateSystem.create(targetSRID), CoordinateSystem.create(sourceSRID), EllipsoidTransParamType.EllipsoidTrans3,new double[]{0.0, 0.0, 0.0});
                notifyDataSetChanged(); //cancel  selected project
            }else {
                // The prompt quotes the part after the first comma of the stored and the tapped
                // field names, so "x,y" appears as "y". A name without a comma leaves index 1 out
                // of range and throws ArrayIndexOutOfBoundsException.
                String message = "84-54 转换参数已存在,是否将参数从 " + valueSP.split(",")[1] +" 替换为 " + value.split(",")[1] + "?";
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, message, false, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener(View v, Dialog dialog) {
                        dialog.dismiss();
                        // Every button except the cancel button confirms. Only then are the new
                        // name stored, the negated offsets registered and the list redrawn;
                        // cancelling keeps the previous set.
                        if (v.getId() != R.id.dialog_cancel) {
                            // 点击确定
                            config.putString(WSCANSHU, value);
                            CoordinateSystem.registTransformer(CoordinateSystem.create(targetSRID), CoordinateSystem.create(sourceSRID), EllipsoidTransParamType.EllipsoidTrans3,new double[]{-dx, -dy, -dz});
                            notifyDataSetChanged(); //changed current selected project
                        }
                    }
                });
            }
        }
    }

    /**
     * The name is always shown. The type and the offset line appear only for rows where
     * isPublicable is true and are set to GONE otherwise, so recycled rows do not keep them.
     */
    private void initData(ViewHolder viewHolder,GPSCoordinateParameterBean GPSCoordinateParameterBean) {
        String name = GPSCoordinateParameterBean.getGpsSettingName();
        viewHolder.item_mlist_gps_name.setText(name);
        if(GPSCoordinateParameterBean.isPublicable()){
            viewHolder.item_mlist_gps_type.setText(GPSCoordinateParameterBean.getType());
            viewHolder.item_mlist_gps_type.setVisibility(View.VISIBLE);
            String dx = "dx=" + GPSCoordinateParameterBean.getDx()+" ";
            String dy = "dy= " + GPSCoordinateParameterBean.getDy()+" ";
            String dz = "dz= " + GPSCoordinateParameterBean.getDz();
            String param = dx + dy + dz;
            viewHolder.item_mlist_gps_param.setText(param);
            viewHolder.item_mlist_gps_param.setVisibility(View.VISIBLE);
        }else{
            viewHolder.item_mlist_gps_param.setVisibility(View.GONE);
            viewHolder.item_mlist_gps_type.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps a row's child views so lookups happen only once per inflated row.
     */
    class ViewHolder{
        TextView item_mlist_gps_name;
        TextView item_mlist_gps_type;
        TextView item_mlist_gps_param;
        CheckBox gps_mlist_setting_project_show;

    }

    /**
     * 显示更多的Pop
     * @param v
     */
    private void showMorePop(View v, GPSCoordinateParameterBean gPSCoordinateParameterBean) {

        // The row is read from clickIndex, set by onMClick. Edit is listed first and only for rows
        // where isPublicable is true; delete is always listed. The listener switches on the label,
        // so the shifting positions do not matter. The stored active value is captured once here
        // for both actions.
        MapzoneConfig config = MapzoneConfig.getInstance();
        final GPSCoordinateParameterBean gpsCoordinateParameterBean = data.get(super.clickIndex);
        final String value = gpsCoordinateParameterBean.getFieldName();
        final String valueSP = config.getString(WSCANSHU);
        ArrayList<Integer> image = new ArrayList<>();
        final ArrayList<String> memuStrs = new ArrayList<>();

        if(gpsCoordinateParameterBean.isPublicable()){
            image.add(R.drawable.ic_export_shape_normal);
            memuStrs.add("修改");
        }

        image.add(R.drawable.ic_sketch_delete_pressed);
        memuStrs.add("删除");

        new MListPopupWindow(context, v, image, memuStrs, true, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String menu = memuStrs.get(position);
                switch (menu) {
                    case "删除":
                        showDeleteDialog(value, valueSP);
                        break;
                    case "修改":
                        coordinateParameterActivity.setCurrentisModification(true);
                        // If the row being edited is the active one, the activity is also told it
                        // is selected before the edit dialog opens for the row at clickIndex.
                        if(!TextUtils.isEmpty(valueSP) && !TextUtils.isEmpty(value) && value.equals(valueSP)) {
                            coordinateParameterActivity.setCurrentIsSelected(true);
                        }
                        coordinateParameterActivity.showAddDialog(data.get(clickIndex));
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 删除
     */
    private void showDeleteDialog(final String value, final String valueSP) {
        // An empty field name does nothing. The active row cannot be deleted, and any other row
        // needs confirmation.
        if(!TextUtils.isEmpty(value)){

            if(value.equals(valueSP)){
                AlertDialogs.getInstance().showCustomViewDialog(context, "不允许删除当前正在使用项!");
            }else{
                AlertDialogs.getInstance().showCustomViewDialog(context, "删除提示", "确定要删除吗？", false, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener(View v, Dialog dialog) {
                        dialog.dismiss();
                        // On confirmation, the activity deletes using this adapter's fixed code
                        // and clickIndex; data is not changed here.
                        if (v.getId() != R.id.dialog_cancel) {
                            //点击确定
                            coordinateParameterActivity.deleteCoordinateData(1,clickIndex);
                        }
                    }
                });
            }
        }
    }
}
