/*
 * Lists map projects and handles a tap on one of them in one of three ways: it warns that the
 * project is already open, opens it directly, or asks before switching away from data that is
 * already loaded. getView binds each MapProjectBean's name and shows the check box only when
 * FileUtils.isOpenData reports that project as open data. onMContainerClick is public, and the
 * hosting view calls it with the tapped position. setData only swaps the list reference and does
 * not notify the list, so a redraw still needs notifyDataSetChanged.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.OpenProjectHelper;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.List;

public class MapProgectsNewAdapter extends BaseAdapter {

    private final String TAG = "MapProgectsAdapter";
    private Context context;
    private int openItemIndex;// 被打开的项

    private List<MapProjectBean> data;

    public MapProgectsNewAdapter(Context context,
                                 List<MapProjectBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setOpenItemIndex(int openProjectIndex) {
        openItemIndex = openProjectIndex;
    }

    public void setData(List<MapProjectBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // The list given to the constructor or to setData must not be null, because the count is
        // read from it directly.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item-click listeners cannot tell rows apart by id and must
        // use the position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only once and its child views are cached in a ViewHolder tag, so a
        // recycled row skips both inflation and the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mlist_item_container_new, parent, false);
            holder = new ViewHolder();
            holder.projectImg = (ImageView) convertView.findViewById(R.id.project_img_n);
            holder.projectName = (TextView) convertView.findViewById(R.id.project_name_n);
            holder.currentProject = (CheckBox) convertView.findViewById(R.id.cb_is_current_project);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MapProjectBean bean = data.get(position);
        holder.projectName.setText(bean.getProjectName());
        // Both branches set the visibility because rows are recycled: a reused row that once
        // showed the box would otherwise keep it. INVISIBLE rather than GONE keeps the box's
        // space, so names stay aligned.
        if (FileUtils.isOpenData(bean)){
            holder.currentProject.setVisibility(View.VISIBLE);
        }
        else {
            holder.currentProject.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void onMContainerClick(View v, int positon) {
        MZLog.MZStabilityLog("MapProgectsNewAdapter，执行切换工程");
        // The bean is final so the confirmation callback can still reach it after this method
        // returns, even if the list changes in the meantime.
        final MapProjectBean mapProject = data.get(positon);
        MZLog.MZStabilityLog("project = " + mapProject.getParentPath());
        String title = Constances.app_name;
        if (mapProject.isOpen) {
            // 已打开
            String msg = "工程已经被打开";
            AlertDialogs.getInstance().showCustomViewDialog(context, title, msg);
        } else {
            String dataName = MapzoneConfig.getInstance().getDataName();
            // If no data name is configured or DataManager reports nothing loaded, there is
            // nothing to switch away from, so the project opens without asking.
            if (TextUtils.isEmpty(dataName) || !DataManager.getInstance().isLoadData()) {
                MZLog.MZStabilityLog("打开工程 ：project = " + mapProject.getParentPath());
                OpenProjectHelper.asyncOpenProject(context, mapProject.getParentPath());
            } else {
                // 已存在数据,提示是否切换该工程
                String msg = "是否切换到工程: " + mapProject.getProjectName();
                AlertDialogs.getInstance().showCustomViewDialog(context, title, msg, false, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener(View v, Dialog dialog) {
                        dialog.dismiss();
                        // The dialog is dismissed whichever button was pressed. Any button other
                        // than cancel counts as confirming the switch.
                        if (v.getId() != R.id.dialog_cancel) {
                            //打开该工程
                            MZLog.MZStabilityLog("切换工程 ：project = " + mapProject.getParentPath());
                            OpenProjectHelper.asyncOpenProject(context, mapProject.getParentPath());
                        }
                    }
                });
            }
        }

    }

    class ViewHolder {
        ImageView projectImg;
        TextView projectName;
        CheckBox currentProject;
    }
}
