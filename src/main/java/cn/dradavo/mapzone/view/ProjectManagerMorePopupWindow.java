/*
 * Builds and shows a side panel listing the map projects found under the configured data folder,
 * with buttons to create a project or download data. Each call to showProjectManagerMorePop
 * inflates a new view and a new PopupWindow, so nothing is reused between shows. The popup sits at
 * the top-right of the activity's headline view. The activity window is dimmed to alpha 0.6 while
 * the panel is open and restored to 1 on dismiss. The create and download buttons are routed
 * through this object's onClick.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.CreateMapActivity;
import cn.dradavo.mapzone.activity.ProjectPropertyActivity;
import cn.dradavo.mapzone.adapter.MapProgectsNewAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ViewUtils;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ProjectManagerMorePopupWindow implements View.OnClickListener {
    /**
     * Cleared and refilled with the single configured data path on every show.
     */
    private List<String> dataPaths = new ArrayList<>();
    private List<MapProjectBean> mapProjectBeans = new ArrayList<>();
    private float density;
    private ProjectPropertyActivity activity;
    private MapControl mapControl;
    private View rootView;
    private Context context;

    public ProjectManagerMorePopupWindow(ProjectPropertyActivity mapPropertyActivity) {
        activity = mapPropertyActivity;
        context = activity;
    }

    public void showProjectManagerMorePop() {
        rootView = View.inflate(context, R.layout.projectmanagermore, null);

        LinearLayout create_new_project = (LinearLayout) rootView.findViewById(R.id.create_new_project);
        LinearLayout download_project = (LinearLayout) rootView.findViewById(R.id.download_project);

        create_new_project.setOnClickListener(this);
        download_project.setOnClickListener(this);

        ListView showlistd_main_lv = (ListView) rootView.findViewById(R.id.showlistd_main_lv);
        // The project list is rebuilt from disk on every show, so projects added since the last
        // show appear.
        dataPaths.clear();
        dataPaths.add(MapzoneConfig.getInstance().getMZDataPath());
        mapProjectBeans = FileUtils.getMapProjectBeans(dataPaths);
        final MapProgectsNewAdapter projectAdapter = new MapProgectsNewAdapter(context, mapProjectBeans);
        showlistd_main_lv.setAdapter(projectAdapter);

        // Row taps are handed to the adapter together with the tapped view and its position.
        showlistd_main_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                projectAdapter.onMContainerClick(view, position);
            }
        });
        int width = activity.getResources().getDimensionPixelSize(R.dimen.shortcut_pop_width);
        // Fixed width from the dimension resource, with the height filling the parent.
        final PopupWindow projectManagerMorePop = new PopupWindow(rootView,
                width, LinearLayout.LayoutParams.FILL_PARENT);
        projectManagerMorePop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        projectManagerMorePop.setFocusable(true);
        // A non-null background lets the window close on outside touches and the back key on older
        // platform versions.
        projectManagerMorePop.setBackgroundDrawable(new BitmapDrawable());
        projectManagerMorePop.setOutsideTouchable(true);
        projectManagerMorePop.setAnimationStyle(R.style.PopupAnimation2);
        density = activity.getResources().getDisplayMetrics().density;

        // Offset 0 * density is always 0, so the panel sits flush with the top-right corner.
        projectManagerMorePop.showAtLocation(activity.getBaseheadlineView(), Gravity.TOP | Gravity.RIGHT, (int) (0 * density), 0);
        projectManagerMorePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ViewUtils.setWindowAlpha(1f, ((Activity) context));
            }
        });

        // Dimming follows the show call; the dismiss listener set above undoes it.
        ViewUtils.setWindowAlpha(0.6f, ((Activity) context));

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_new_project) {
            createProject();
        } else if (id == R.id.download_project) {
            // Download works only when the application has a data transmission object; otherwise a
            // long toast is shown.
            if (MapzoneApplication.getInstance().getDataTransmission() != null) {
                MapzoneApplication.getInstance().getDataTransmission().downloadData(activity);
            } else {
                Toast.makeText(activity, "功能暂未开放", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void createProject() {
        Intent intent = new Intent(activity, CreateMapActivity.class);
        activity.startActivity(intent);
    }
}
