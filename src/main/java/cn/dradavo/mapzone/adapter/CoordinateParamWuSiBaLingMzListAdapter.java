/*
 * Shows a list of coordinate parameter entries and lets the user make one of them the active 54-80
 * parameter set. The active entry's field name is kept in MapzoneConfig under WSBLCANSHU, and
 * getMyView compares each row against it to set the checkbox. Selecting, deselecting or switching
 * entries writes that key and registers a three-parameter ellipsoid transformer from source SRID
 * to target SRID using the stored offsets unchanged. Switching away from an active entry needs
 * confirmation. The popup menu sends modify and delete requests to the hosting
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

/**
 * The constructor casts its context, so this adapter only works inside a
 * CoordinateParameterActivity.
 */
public class CoordinateParamWuSiBaLingMzListAdapter extends MListAdapter<GPSCoordinateParameterBean> {

    private final MapzoneConfig config;
    private CoordinateParameterActivity coordinateParameterActivity;
    /**
     * Config key holding the field name of the active 54-80 entry. An empty value means none is
     * active.
     */
    private String WSBLCANSHU = "54-80参数";

    public CoordinateParamWuSiBaLingMzListAdapter(Context context, List<GPSCoordinateParameterBean> data) {
        super(context, data);
        this.coordinateParameterActivity = (CoordinateParameterActivity) context;
        hasMore = true;
        config = MapzoneConfig.getInstance();
    }

    /**
     * Replaces the backing list without notifying, so the list view shows old rows until
     * notifyDataSetChanged is called.
     */
    public void setData(ArrayList<GPSCoordinateParameterBean> data) {
        this.data = data;
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gps_param_mzlist_item, parent, false);
            holder = new ViewHolder();
            holder.item_mlist_gps_name = (TextView) convertView.findViewById(R.id.item_mlist_gps_name);
            holder.item_mlist_gps_type = (TextView) convertView.findViewById(R.id.item_mlist_gps_type);
            holder.item_mlist_gps_param = (TextView) convertView.findViewById(R.id.item_mlist_gps_param);
            holder.gps_mlist_setting_project_show = (CheckBox) convertView.findViewById(R.id.gps_mlist_setting_project_show);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GPSCoordinateParameterBean gpsCoordinateParameterBean = data.get(position);
        initData(holder, gpsCoordinateParameterBean);

        // Recycled rows carry their old checked state, so it is reset on each bind. It is checked
        // only when the stored value is non-empty and equals this entry's field name.
        String value = config.getString(WSBLCANSHU);
        if (!TextUtils.isEmpty(value)) {
            if (value.equals(gpsCoordinateParameterBean.getFieldName())) {
                holder.gps_mlist_setting_project_show.setChecked(true);
            } else {
                holder.gps_mlist_setting_project_show.setChecked(false);
            }
        } else {
            holder.gps_mlist_setting_project_show.setChecked(false);
        }

        return convertView;
    }


    @Override
    protected void onMClick(View v, int positon) {

        // Records the index first, because the popup and the later delete confirmation look the
        // entry up through clickIndex.
        this.clickIndex = positon;
        showMorePop(v, data.get(positon));
    }

    @Override
    protected void onMContainerClick(View v, int position) {

        GPSCoordinateParameterBean gpsSettingBean = data.get(position);

        String fieldName = gpsSettingBean.getFieldName();

        String value = config.getString(WSBLCANSHU);

        // Non-numeric SRID strings make parseInt throw here, before the config or transformer is
        // touched.
        int sourceSRID = Integer.parseInt(gpsSettingBean.getSourceSrid());
        int targetSRID = Integer.parseInt(gpsSettingBean.getTargetSrid());

        double dx = gpsSettingBean.getDx();
        double dy = gpsSettingBean.getDy();
        double dz = gpsSettingBean.getDz();

        if (TextUtils.isEmpty(value)) {
            config.putString(WSBLCANSHU, fieldName);

            // Unlike the 80 adapter, the offsets are not negated and the direction is source to
            // target. For example, dx=1.5, dy=-2, dz=0.3 is registered as {1.5, -2, 0.3}.
            double[] param = new double[]{dx, dy, dz};
            CoordinateSystem.registTransformer(CoordinateSystem.create(sourceSRID), CoordinateSystem.create(targetSRID),
                    EllipsoidTransParamType.EllipsoidTrans3, param);
            notifyDataSetChanged();

        } else {
            // A second tap on the active entry clears the key and registers zero offsets for the
            // same SRID pair.
            if (fieldName.equals(value)) {
                config.putString(WSBLCANSHU, "");
                double[] param = new double[]{0, 0, 0};
                CoordinateSystem.registTransformer(CoordinateSystem.create(sourceSRID), CoordinateSystem.create(targetSRID),
                        EllipsoidTransParamType.EllipsoidTrans3, param);
                notifyDataSetChanged();
            } else {
                // The confirmation text uses the second comma-separated part of the current and
                // tapped field names.
                String message = "54-80 转换参数已存在,是否将参数从 " + value.split(",")[1] + " 替换为 " + fieldName.split(",")[1] + "?";
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, message, false, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener(View v, Dialog dialog) {

                        dialog.dismiss();

                        // The dialog is dismissed before the check. Only a button other than
                        // dialog_cancel applies the tapped entry's offsets and stores its field
                        // name.
                        if (v.getId() != R.id.dialog_cancel) {

                            config.putString(WSBLCANSHU, fieldName);
                            double[] param = new double[]{dx, dy, dz};
                            CoordinateSystem.registTransformer(CoordinateSystem.create(sourceSRID), CoordinateSystem.create(targetSRID),
                                    EllipsoidTransParamType.EllipsoidTrans3, param);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Visibility is set in both branches so a recycled row never keeps type or offset text from a
     * publicable entry.
     */
    private void initData(ViewHolder holder, GPSCoordinateParameterBean itemData) {
        String name = itemData.getGpsSettingName();
        holder.item_mlist_gps_name.setText(name);
        if (itemData.isPublicable()) {
            String cs = itemData.getType();
            holder.item_mlist_gps_type.setText(cs);
            holder.item_mlist_gps_type.setVisibility(View.VISIBLE);

            String param = "dx=" + itemData.getDx() + " dy= " + itemData.getDy() + " dz= " + itemData.getDz();
            holder.item_mlist_gps_param.setText(param);
            holder.item_mlist_gps_param.setVisibility(View.VISIBLE);
        } else {
            holder.item_mlist_gps_param.setVisibility(View.GONE);
            holder.item_mlist_gps_type.setVisibility(View.GONE);
        }
    }

    private void showMorePop(View v, GPSCoordinateParameterBean gPSCoordinateParameterBean) {

        MapzoneConfig config = MapzoneConfig.getInstance();

        // The bean argument is not used. The entry at clickIndex and the current config value are
        // read once here and captured by the menu listener.
        GPSCoordinateParameterBean gpsCoordinateParameterBean = data.get(clickIndex);
        String value = gpsCoordinateParameterBean.getFieldName();

        String valueSP = config.getString(WSBLCANSHU);

        ArrayList<Integer> image = new ArrayList<>();
        ArrayList<String> memuStrs = new ArrayList<>();

        // The two lists must stay the same length and order. The publicable-only "修改" item comes
        // first and "删除" is always appended last.
        if (gpsCoordinateParameterBean.isPublicable()) {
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

                        // Marks the editor session as a modification, and as the selected entry
                        // only when both strings are non-empty and equal, before passing the entry
                        // to showAddDialog.
                        coordinateParameterActivity.setCurrentisModification(true);

                        if (!TextUtils.isEmpty(valueSP) && !TextUtils.isEmpty(value)) {
                            if (value.equals(valueSP)) {
                                coordinateParameterActivity.setCurrentIsSelected(true);
                            }
                        }

                        coordinateParameterActivity.showAddDialog(data.get(clickIndex));
                        break;
                }
            }
        });
    }

    private void showDeleteDialog(String value, String valueSP) {

        // An empty field name ends the delete request silently.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        // Deleting the entry currently in use is refused with a notice.
        if (value.equals(valueSP)) {
            AlertDialogs.getInstance().showCustomViewDialog(context, "不允许删除当前正在使用项!");

        } else {
            AlertDialogs.getInstance().showCustomViewDialog(context, "删除提示", "确定要删除吗？", false, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener(View v, Dialog dialog) {

                    dialog.dismiss();

                    if (v.getId() != R.id.dialog_cancel) {
                        // Confirmed deletion passes list kind 3 and clickIndex to the activity,
                        // which performs the removal.
                        coordinateParameterActivity.deleteCoordinateData(3, clickIndex);
                    }
                }
            });
        }
    }

    /**
     * Holds the name, type, parameter and checkbox views of one row so rebinding avoids repeated
     * lookups.
     */
    class ViewHolder {
        TextView item_mlist_gps_name;
        TextView item_mlist_gps_type;
        TextView item_mlist_gps_param;
        CheckBox gps_mlist_setting_project_show;
    }
}
