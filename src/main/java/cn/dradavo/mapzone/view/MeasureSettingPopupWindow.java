/*
 * Shows a popup with two radio groups, one for the length unit and one for the area unit, with the
 * choices passed in already checked. Choosing a different button in either group reports the group
 * type and the chosen index to the registered listener, then closes the popup. The indexes match
 * the constructor's areaUnitSelect (0 to 2) and lenUnitSelect (0 or 1) arguments.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import cn.dradavo.mapzone.R;

public class MeasureSettingPopupWindow extends PopupWindow {
    private Context context;
    private View parent;
    private float density;
    private int width, height;
    private OnMItemSelectListener selectListener;
    /**
     * These hold the radio button IDs currently checked: currateViewMId for the area group and
     * currateViewId for the length group.
     */
    private int currateViewMId,currateViewId;
    private int areaUnitSelect, lenUnitSelect;
    public MeasureSettingPopupWindow(Context context, View parent, int areaUnitSelect, int lenUnitSelect) {
        this.context = context;
        this.parent = parent;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;


        width = context.getResources().getDimensionPixelSize(R.dimen.measure_setting_container_width);
        // 200dp converted to pixels, for example 400px at density 2.
        height = (int)(200 * density);
        this.areaUnitSelect = areaUnitSelect;
        this.lenUnitSelect = lenUnitSelect;
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());

        // The content must be built after the unit indexes are stored, because initViewAndListener
        // maps them to button IDs.
        View view = createContentView();
        setContentView(view);

    }

    private View createContentView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.measure_setting, null);
        initViewAndListener(view);
        return view;
    }

    private void initViewAndListener(View parentView) {
        // Maps index 0, 1 and 2 to the mm, mu and g buttons; an index outside these cases leaves
        // the ID unchanged.
        switch (areaUnitSelect) {
            case 0:
                currateViewMId = R.id.measure_setting_mm;
                break;
            case 1:
                currateViewMId = R.id.measure_setting_mu;
                break;
            case 2:
                currateViewMId = R.id.measure_setting_g;
                break;
        }
        switch (lenUnitSelect) {
            case 0:
                currateViewId = R.id.measure_setting_m;
                break;
            case 1:
                currateViewId = R.id.measure_setting_k;
                break;
        }

        RadioGroup lengthRp =  (RadioGroup)parentView.findViewById(R.id.measure_setting_length);
        // Each group is checked before its listener is attached, so the initial selection sends no
        // callback.
        lengthRp.check(currateViewId);
        lengthRp.setOnCheckedChangeListener(mItemSelectListener);

        RadioGroup areaRp =  (RadioGroup)parentView.findViewById(R.id.measure_setting_area);
        areaRp.check(currateViewMId);
        areaRp.setOnCheckedChangeListener(mItemSelectMListener);
    }


    private RadioGroup.OnCheckedChangeListener mItemSelectListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Selecting the button that is already current does nothing; otherwise the new ID is
            // stored, type 0 is reported with 0 for measure_setting_m or 1 for measure_setting_k,
            // and the popup closes.
            if (checkedId != currateViewId) {
                int selecResult = 0;
                if (checkedId == R.id.measure_setting_m) {
                    selecResult = 0;
                } else if (checkedId == R.id.measure_setting_k) {
                    selecResult = 1;

                }
                currateViewId = checkedId;
                if (selectListener != null) {
                    selectListener.onMItemSelect(0, selecResult);
                }
                dismiss();
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener mItemSelectMListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Works like the length listener but reports type 1, with 0, 1 or 2 for the mm, mu and
            // g buttons.
            if (checkedId != currateViewMId) {
                int selecResult = 0;
                if (checkedId == R.id.measure_setting_mm) {
                    selecResult = 0;
                } else if (checkedId == R.id.measure_setting_mu) {
                    selecResult = 1;
                } else if (checkedId == R.id.measure_setting_g) {
                    selecResult = 2;
                }
                currateViewMId = checkedId;
                if (selectListener != null)
                    selectListener.onMItemSelect(1, selecResult);
                dismiss();
            }
        }
    };

    public void show() {
        // The x offset parent width minus popup width lines up the right edges, for example 300 -
        // 200 = 100px. The y offset comes from the uintsetting_pop_space dimension.
        showAsDropDown(parent, parent.getWidth() - width, context.getResources().getDimensionPixelSize(R.dimen.uintsetting_pop_space));
    }

    public void setOnMItemSelectListener(OnMItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * type is 0 for length and 1 for area; select is the chosen index within that group.
     */
    public interface OnMItemSelectListener {
        void onMItemSelect(int type, int select);
    }
}
