/*
 * Shows a centered popup for picking the attachment sort order (by time or by name, in two
 * directions) or for turning on grouped display. Each show inflates a fresh layout and rebinds the
 * checkbox fields to it. A click on any option row checks only that row's checkbox and passes the
 * row's view id to the ISelectListen callback, which the caller uses to apply the choice.
 */
package main.com.mapzone_utils_camera.photo.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorvetec_utils_camera.R;

/**
 * 附件排序及分组设置的popup
 */

public class CameraSortPopup {

    private CheckBox above_for_time_cb;
    private CheckBox behind_for_time_cb;
    private CheckBox above_for_name_cb;
    private CheckBox behind_for_name_cb;

    /**
     * 是否分组显示
     */
    private CheckBox cbGroup;

    /**
     * Shared by all five option rows. The id passed on is the clicked row container's id, not the
     * checkbox's id, so callers must compare it against the row ids.
     */
    private View.OnClickListener viewListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            setCheckBox(id);

            if (selectListen != null) {
                selectListen.onSelectId(id);
            }
        }
    };

    /**
     * 设置选中状态，只选中被点击的一项
     *
     * @param id 被点击的控件id
     */
    private void setCheckBox(int id) {
        // All five boxes, including the grouping toggle, form one exclusive set: choosing grouping
        // clears any sort choice and vice versa.
        above_for_time_cb.setChecked(false);
        behind_for_time_cb.setChecked(false);
        above_for_name_cb.setChecked(false);
        behind_for_name_cb.setChecked(false);
        cbGroup.setChecked(false);

        if (id == R.id.above_for_time) {
            above_for_time_cb.setChecked(true);
        } else if (id == R.id.behind_for_time) {
            behind_for_time_cb.setChecked(true);
        } else if (id == R.id.above_for_name) {
            above_for_name_cb.setChecked(true);

        } else if (id == R.id.behind_for_name) {
            behind_for_name_cb.setChecked(true);

        } else if (id == R.id.ll_show_photo_group) {
            cbGroup.setChecked(true);
        }
    }

    /**
     * May be null, in which case clicks only update the checkboxes.
     */
    private ISelectListen selectListen;

    /**
     * 构造函数
     *
     * @param selectListen 回调函数
     */
    public CameraSortPopup(final ISelectListen selectListen) {
        this.selectListen = selectListen;
    }


    /**
     * 展示界面函数
     */
    public void show(Activity actvity) {

        // A new layout is inflated on every call, so checkbox states start from the layout's
        // defaults rather than from the last selection.
        View contentView = createContentView(actvity);
        // 弹窗宽高
        int screenWidth = Math.round(260 * actvity.getResources().getDisplayMetrics().density);
        int screenHeight = Math.round(300 * actvity.getResources().getDisplayMetrics().density);

        PopupWindow popupWindow = new PopupWindow(contentView, screenWidth, screenHeight);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.setFocusable(true);
        // Together with focusable and outside-touchable, a background drawable lets a touch
        // outside the popup or a back press dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        View decorView = actvity.getWindow().getDecorView();

        // 显示中心
        popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);

    }


    /**
     * 创建contentView
     */
    @NonNull
    private View createContentView(Activity actvity) {
        // These fields must be rebound before any click can reach setCheckBox, which uses them;
        // the listener is only attached here, so that order always holds.
        View contentView = View.inflate(actvity, R.layout.popup_layout_camera_sort, null);


        View llShowPhotoGroup = contentView.findViewById(R.id.ll_show_photo_group);
        llShowPhotoGroup.setOnClickListener(viewListen);
        cbGroup = (CheckBox) contentView.findViewById(R.id.cb_show_photo_group);

        LinearLayout above_for_time = (LinearLayout) contentView.findViewById(R.id.above_for_time);
        above_for_time_cb = (CheckBox) contentView.findViewById(R.id.above_for_time_cb);
        above_for_time.setOnClickListener(viewListen);

        LinearLayout behind_for_time = (LinearLayout) contentView.findViewById(R.id.behind_for_time);
        behind_for_time_cb = (CheckBox) contentView.findViewById(R.id.behind_for_time_cb);
        behind_for_time.setOnClickListener(viewListen);

        LinearLayout above_for_name = (LinearLayout) contentView.findViewById(R.id.above_for_name);
        above_for_name_cb = (CheckBox) contentView.findViewById(R.id.above_for_name_cb);
        above_for_name.setOnClickListener(viewListen);

        LinearLayout behind_for_name = (LinearLayout) contentView.findViewById(R.id.behind_for_name);
        behind_for_name_cb = (CheckBox) contentView.findViewById(R.id.behind_for_name_cb);
        behind_for_name.setOnClickListener(viewListen);
        return contentView;

    }


    public interface ISelectListen {
        /**
         * Receives the view id of the clicked option row.
         */
        void onSelectId(int id);
    }
}
