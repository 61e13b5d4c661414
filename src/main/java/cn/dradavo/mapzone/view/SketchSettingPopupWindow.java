/*
 * Shows a full-width bottom sheet of sketch settings: snapping mode, minimum GNSS time and
 * distance between samples, and automatic opening of details. Each control reads its initial state
 * from MapzoneConfig and writes changes back under the keys snaptype, timespace, distancespace and
 * autointodetail. The snap mode is also pushed to the main map's SnapHelper, and interval values
 * go to the SketchTool passed in. show dims the activity to 0.6 alpha, and the dismiss listener
 * restores 1.0.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ViewUtils;

import com.calvira.dradavo.utils.MapzoneConfig;

import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.SnapHelper;

public class SketchSettingPopupWindow extends PopupWindow {

    private Context context;
    private CheckBox cbLastChecked;
    private SketchTool currentSketchTool;

    public SketchSettingPopupWindow(Context context, SketchTool sketchTool) {
        super();
        // context must be assigned before createPopContentView runs below, because every init step
        // reads configuration through it.
        this.context = context;
        currentSketchTool = sketchTool;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        // 设置开始半透明阴影样式
        setBackgroundDrawable(new ColorDrawable(0x66000000));
        setContentView(createPopContentView());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewUtils.setWindowAlpha(1.0f, (Activity) context);
            }
        });
    }

    /**
     * 显示
     * @param archeView 参考view
     */
    public void show(View archeView) {
        // Dims the activity, anchors the sheet to the bottom of the anchor view's window, and
        // relies on the dismiss listener to undo the dimming.
        ViewUtils.setWindowAlpha(0.6f, (Activity) context);
        showAtLocation(archeView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The init steps look up their rows by id inside the inflated layout, so each needs the layout
     * to contain those ids.
     */
    protected View createPopContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.sketch_setting_pop, null);
        // 初始化捕捉设置
        initSnapSetting((ViewGroup) view);
        // 初始化采样时间间距设置
        initGNSSSetting(view);
        // 初始化其他设置
        initOtherSetting((ViewGroup) view);
        return view;
    }


    /**
     * 设置捕捉设置
     * @param view
     */
    private void initSnapSetting(ViewGroup view) {
        final SnapHelper snapHelper = MapzoneApplication.getInstance().getMainMapControl().getSnapHelper();
        View.OnClickListener snapSettingListener =  new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An unmatched id falls back to SnapNone.
                SnapHelper.SnapType snaptype = SnapHelper.SnapType.SnapNone;
                int id = v.getId();
                if (id == R.id.sketch_snap_unable)
                    snaptype = SnapHelper.SnapType.SnapNone;
                else if (id == R.id.sketch_snap_vertex)
                    snaptype = SnapHelper.SnapType.SnapVertex;
                else if (id == R.id.sketch_snap_route)
                    snaptype = SnapHelper.SnapType.SnapRoute;
                // Persists the enum ordinal, which initSnapSetting later reads back as 0, 1 or 2.
                MapzoneConfig.getInstance(context).putInt("snaptype", snaptype.ordinal());
                snapHelper.setSnapType(snaptype);
                cbLastChecked.setChecked(false);
                // Assumes the clicked row's child at index 1 is its CheckBox. Unchecking the
                // previous box first keeps exactly one snap option checked.
                cbLastChecked = (CheckBox) ((ViewGroup) v).getChildAt(1);
                cbLastChecked.setChecked(true);
            }
        };
        view.findViewById(R.id.sketch_snap_unable).setOnClickListener(snapSettingListener);
        view.findViewById(R.id.sketch_snap_vertex).setOnClickListener(snapSettingListener);
        view.findViewById(R.id.sketch_snap_route).setOnClickListener(snapSettingListener);

        // 初始化默认设置, 0, 1, 2
        int defaultSnaptype = MapzoneConfig.getInstance(context).getIntValue("snaptype", 0);
        // Maps the stored ordinal back to a checkbox, which holds only while SnapVertex and
        // SnapRoute have ordinals 1 and 2. Any other value checks the disabled option. This only
        // sets the checkbox and does not call setSnapType.
        int cbId = R.id.sketch_snap_unable_cb;
        switch (defaultSnaptype) {
            case 1:
                cbId = R.id.sketch_snap_vertex_cb;
                break;
            case 2:
                cbId = R.id.sketch_snap_route_cb;
                break;
        }
        // cbLastChecked must be set here before any click, because the click listener unchecks it
        // unconditionally.
        cbLastChecked = (CheckBox) view.findViewById(cbId);
        cbLastChecked.setChecked(true);
    }

    /**
     * 初始化采样时间间距设置
     * @param view 根视图
     */
    private void initGNSSSetting(View view) {
        RelativeLayout minTiemLabel = (RelativeLayout) view.findViewById(R.id.min_time_label);
        RelativeLayout minDistanceLabel = (RelativeLayout) view.findViewById(R.id.min_distance_label);
        // gnssSettingListener is a field initializer, so it already exists when the constructor
        // calls this method.
        minTiemLabel.setOnClickListener(gnssSettingListener);
        // Missing keys read as 0, which getEditValue shows as "0".
        float timeInt = MapzoneConfig.getInstance(context).getFloatValue("timespace", 0);
        ((TextView) minTiemLabel.getChildAt(1)).setText(getEditValue(timeInt));
        minDistanceLabel.setOnClickListener(gnssSettingListener);
        float distanceInt = MapzoneConfig.getInstance(context).getFloatValue("distancespace", 0);
        ((TextView) minDistanceLabel.getChildAt(1)).setText(getEditValue(distanceInt));
    }

    private View.OnClickListener gnssSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both labels keep their value TextView at child index 1, and the dialog writes the
            // accepted value back into it.
            TextView tvShow = (TextView) ((ViewGroup) v).getChildAt(1);
            showGNSSSettingDialog(tvShow, v.getId());
        }
    };

    private void showGNSSSettingDialog(final TextView tvShow, final int sourceId) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.singleline_edittext_layout, null);
        final EditText etValue = (EditText) contentView.findViewById(R.id.singleline_edittext_et);
        etValue.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etValue.setHint("0");
        TextView tvTilte = (TextView) contentView.findViewById(R.id.tv_name_lable);
        // The clicked row's id picks both the title and the config key; any id other than the time
        // row is treated as distance.
        tvTilte.setText(sourceId == R.id.min_time_label ? "最小时间间隔(s):":"最小距离间隔(m):");
        float floatValue = MapzoneConfig.getInstance(context).getFloatValue(sourceId == R.id.min_time_label ? "timespace":"distancespace", 0);
        etValue.setText(getEditValue(floatValue));
        etValue.setSelection(etValue.length());

        AlertDialogs.getInstance().showCustomViewDialog(context, contentView, Constances.app_name,
                new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener(View view, Dialog dialog) {
                        String value = etValue.getText().toString();
                        // Invalid input shows a toast and leaves the dialog open; only an accepted
                        // value dismisses it. The pattern admits digits, optionally followed by
                        // a dot and more digits, so a leading sign is rejected.
                        if (TextUtils.isEmpty(value)) {
                            AlertDialogs.getInstance().showShortToast(context, "填写值不可以为空");
                        } else if (!value.matches("^[0-9]+(\\.[0-9]+)?$")) {
                            AlertDialogs.getInstance().showShortToast(context, "填写值只能为数字");
                        } else {
                            // Both parsers receive the same validated string. For "1.50" the label
                            // shows "1.5" and 1.5 is stored.
                            float resultValue = FileUtils.parseStringToFloat(value);
                            tvShow.setText(getEditValue(resultValue));
                            if (sourceId == R.id.min_time_label) {
                                currentSketchTool.setMinTimeGpsChange(Float.valueOf(value));
                                // These keys must match the ones initGNSSSetting reads, or the
                                // saved value would not show on the next opening.
                                MapzoneConfig.getInstance(context).putFloat("timespace", Float.valueOf(value));
                            } else {
                                currentSketchTool.setMinDistanceGpsChange(Float.valueOf(value));
                                MapzoneConfig.getInstance(context).putFloat("distancespace", Float.valueOf(value));
                            }
                            dialog.dismiss();
                        }
                    }
                });
    }

    @NonNull
    private String getEditValue(float floatValue) {
        // Zero prints as "0" rather than "0.0"; other values use Float formatting, so 2 shows as
        // "2.0".
        return floatValue == 0 ? "0" : String.valueOf(floatValue);
    }

    /**
     * 初始化其他设置
     * @param viewGroup 根视图
     */
    private void initOtherSetting(ViewGroup viewGroup) {
        final CheckBox cbChecked = (CheckBox) viewGroup.findViewById(R.id.sketch_other_autoin_cb);
        // Reads the stored flag to set the box's initial state.
        cbChecked.setChecked(MapzoneConfig.getInstance(context).getBoolean("autointodetail"));
        viewGroup.findViewById(R.id.sketch_other_autoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the box and then saves its new state, so the stored flag always matches
                // what is shown.
                cbChecked.setChecked(!cbChecked.isChecked());
                MapzoneConfig.getInstance(context).putBoolean("autointodetail", cbChecked.isChecked());
            }
        });
    }
}
