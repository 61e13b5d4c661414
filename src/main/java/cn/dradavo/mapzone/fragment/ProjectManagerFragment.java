/*
 * Shows the project list for the data folder in a list view, with a tool grid above it and a popup
 * for re-sorting. Each onResume rebuilds both. initView fills the tool grid from the configuration
 * flags, reads the projects under MapzoneConfig's data path, sorts them newest first by the
 * last-modified time of each project's parent folder, and hands them to a new adapter. Tool taps
 * start other activities, a download, or a configured extra option, chosen by the tool's label.
 * The sort button opens a popup whose four rows reorder the shared mapProjectBeans list in place
 * and redraw the adapter, while setCheckBox marks which order is active.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.CreateMapActivity;
import cn.dradavo.mapzone.activity.MapManageActivity;
import cn.dradavo.mapzone.activity.ZipSelectActivity;
import cn.dradavo.mapzone.adapter.MapProgectsNewAdapter;
import cn.dradavo.mapzone.adapter.ToolBoxAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.ExtraOptions;
import cn.dradavo.mapzone.util.DataTransmission_new;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.wiget.ToolBoxBean;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Also acts as the click listener for the sort button and for the four rows of the sort popup;
 * onClick tells them apart by view id.
 */
public class ProjectManagerFragment extends com.draderio.mapzone.fragment.BaseFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; every findViewById in initView and initGridView goes through
     * it, so those must run after onCreateView.
     */
    private LinearLayout contentView;
    /**
     * A new adapter is built on every initView, and the sort handlers push the reordered list into
     * whichever adapter is current.
     */
    private MapProgectsNewAdapter projectAdapter;

    /**
     * Opens the project creation screen; a newly created project shows up when this fragment
     * resumes and initView rescans the data path.
     */
    private void createProject() {
        Intent intent = new Intent(getActivity(), CreateMapActivity.class);
        startActivity(intent);
    }

    /**
     * 数据传输类
     */
    private DataTransmission_new dataTransmission_new;

    public static ProjectManagerFragment createFragment() {
        return new ProjectManagerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = (LinearLayout) inflater.inflate(R.layout.fragment_project_manager, container, false);
        //传输
        dataTransmission_new = MapzoneApplication.getInstance().getDataTransmission_new();
        MZLog.MZStabilityLog("ProjectManagerFragment，工程列表");
        return contentView;
    }

    private void initView() {

        initGridView();

        //工程列表属性初始化
        List<String> dataPaths = new ArrayList<>();

        // Only one root path is scanned, although getMapProjectBeans takes a list.
        dataPaths.add(MapzoneConfig.getInstance().getMZDataPath());

        // Replaced on each resume, so any order picked in the popup is lost and the list goes back
        // to newest first.
        mapProjectBeans = FileUtils.getMapProjectBeans(dataPaths);
        ImageButton project_manager_sort = (ImageButton) contentView.findViewById(R.id.project_manager_sort);
        project_manager_sort.setOnClickListener(this);

        //工程列表
        ListView showlistd_main_lv = (ListView) contentView.findViewById(R.id.showlistd_main_lv);

        // 构造适配器
        projectAdapter = new MapProgectsNewAdapter(getActivity(), sortDescendingTime(mapProjectBeans));
        // sortDescendingTime sorts mapProjectBeans in place and returns it, so the adapter starts
        // from the same list that the popup later reorders and passes back through setData.
        showlistd_main_lv.setAdapter(projectAdapter);
        showlistd_main_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                // Row taps are forwarded to the adapter with the row view and position; what a tap
                // does is decided there.
                projectAdapter.onMContainerClick(view, position);
            }
        });

    }


    private void initGridView() {
        GridView gridView = (GridView) contentView.findViewById(R.id.gv_tool_box_project_manager_fragment);
        ArrayList<ToolBoxBean> beans = getToolBoxList();
        ToolBoxAdapter toolBoxAdapter = new ToolBoxAdapter(getActivity(), beans);
        gridView.setAdapter(toolBoxAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tools are told apart by their display label, so the labels in getToolBoxList and
                // these cases must stay identical; any other label goes to the configured extra
                // options.
                ToolBoxBean bean = (ToolBoxBean) parent.getAdapter().getItem(position);
                String toolName = bean.getName();
                switch (toolName) {
                    case "新建":
                        createProject();
                        break;
                    case "下载":
                        // Download tries three sources in order: the application's primary
                        // transmission object, then the one captured in onCreateView, then the
                        // third one held by the application.
                        if (MapzoneApplication.getInstance().getDataTransmission() != null) {
                            MapzoneApplication.getInstance().getDataTransmission().downloadData(getActivity());
                        } else {
                            if (dataTransmission_new != null) {
                                dataTransmission_new.downloadData(getActivity());
                            } else {
                                MapzoneApplication.getInstance().getDataTransmissionNineteen().downloadData(getActivity());
                            }

                        }
                        break;
                    case "删除":
                        startActivity(new Intent(getActivity(), MapManageActivity.class));
                        break;
                    case "数据接收":
                        Intent zipIntent = new Intent(getActivity(), ZipSelectActivity.class);
                        getActivity().startActivity(zipIntent);
                        break;
                    default:
                        // Extra tools from getExtraOptions land here and receive the activity,
                        // their label and the tapped cell; with no extras configured, the tap does
                        // nothing.
                        ExtraOptions extraOptions = APPConfiguration.ProjectManagement.toolBoxExtraOptions;
                        if(extraOptions != null) {
                            extraOptions.doOption(getActivity(), toolName, view);
                        }

                        break;
                }
            }
        });
    }

    /**
     * Built-in tools come first in a fixed order, each only when its flag is set (delete always),
     * followed by any configured extras.
     */
    private ArrayList<ToolBoxBean> getToolBoxList() {
        ArrayList<ToolBoxBean> beans = new ArrayList<>();
        if (APPConfiguration.ProjectManagement.isShowCreate) {
            beans.add(new ToolBoxBean(R.drawable.ic_shortcut_createlayer_pressed, "新建"));
        }

        if (APPConfiguration.ProjectManagement.isShowDownload) {
            beans.add(new ToolBoxBean(R.drawable.ic_download_normal, "下载"));
        }

        beans.add(new ToolBoxBean(R.drawable.ic_batch_delete, "删除"));

        if (APPConfiguration.ProjectManagement.isAnalyData) {
            beans.add(new ToolBoxBean(R.drawable.ic_analydata_normal, "数据接收"));
        }
        ExtraOptions extraOptions = APPConfiguration.ProjectManagement.toolBoxExtraOptions;
        if(extraOptions != null) {
            List<ToolBoxBean> toolBoxBeans = extraOptions.getExtraOptions();
            // Extras are appended in the order getExtraOptions returns them, after all built-in
            // tools.
            for (ToolBoxBean boxBean : toolBoxBeans) {
                beans.add(boxBean);
            }
        }
        return beans;
    }

    @Override
    public boolean beforeCloseListen() {
        return false;
    }

    /**
     * Nothing is saved or restored through saveData and setData; the list is rebuilt from disk in
     * onResume instead.
     */
    @Override
    public Object saveData() {
        return null;
    }

    @Override
    public void setData(Object o) {
    }


    @Override
    public void onResume() {
        super.onResume();
        // initView runs on every resume, not just once, so returning from the create, delete or
        // data-receive screens rescans the data path and rebuilds both adapters.
        initView();
    }

    @Override
    public String getTitle() {
        return "工程管理";
    }


    /**
     * Shared list, filled in initView and then sorted in place by every popup choice.
     */
    private List<MapProjectBean> mapProjectBeans;

    /**
     * The four checkboxes are assigned only in showSortPop, so setCheckBox needs the popup to have
     * been opened first; each newly opened popup replaces them.
     */
    private CheckBox above_for_time_cb;


    private CheckBox behind_for_time_cb;


    private CheckBox above_for_name_cb;


    private CheckBox behind_for_name_cb;


    private void showSortPop() {
        //1、加载布局
        View inflate = View.inflate(getActivity(), R.layout.project_manager_sort_pop, null);
        //2、创建窗体
        int width = getActivity().getResources().getDimensionPixelSize(R.dimen.project_manager_sort_pop_w);
        // Square popup: the same dimension is used for both width and height.
        PopupWindow popupWindow = new PopupWindow(inflate, width, width);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        //6、设置空背景，解决点击窗体其他位置不消失的bug/
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //7、设置外部可点击
        popupWindow.setOutsideTouchable(true);
        // Shown centred over the whole activity window; the row listeners can be attached after
        // showing because the rows already exist from the inflate call.
        View activityView = getActivity().getWindow().getDecorView();
        popupWindow.showAtLocation(activityView,
                Gravity.CENTER, 0, 0);

        //3、按钮
        LinearLayout above_for_time = (LinearLayout) inflate.findViewById(R.id.above_for_time);
        above_for_time_cb = (CheckBox) inflate.findViewById(R.id.above_for_time_cb);
        above_for_time.setOnClickListener(this);
        LinearLayout behind_for_time = (LinearLayout) inflate.findViewById(R.id.behind_for_time);
        behind_for_time_cb = (CheckBox) inflate.findViewById(R.id.behind_for_time_cb);
        behind_for_time.setOnClickListener(this);
        //4、按钮
        LinearLayout above_for_name = (LinearLayout) inflate.findViewById(R.id.above_for_name);
        above_for_name_cb = (CheckBox) inflate.findViewById(R.id.above_for_name_cb);
        above_for_name.setOnClickListener(this);
        //5、按钮
        LinearLayout behind_for_name = (LinearLayout) inflate.findViewById(R.id.behind_for_name);
        behind_for_name_cb = (CheckBox) inflate.findViewById(R.id.behind_for_name_cb);
        behind_for_name.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The four popup rows first mark their own checkbox through setCheckBox and then re-sort;
        // "above" means ascending and "behind" means descending, for both time and name.
        int i = v.getId();
        if (i == R.id.project_manager_sort) {
            showSortPop();
        } else if (i == R.id.above_for_time) {
            setCheckBox(v.getId());
            aboveForTime();
        } else if (i == R.id.behind_for_time) {
            setCheckBox(v.getId());
            behindForTime();
        } else if (i == R.id.above_for_name) {
            setCheckBox(v.getId());
            Collections.sort(mapProjectBeans, new Comparator<MapProjectBean>() {
                @Override
                public int compare(MapProjectBean o1, MapProjectBean o2) {
                    // Names are compared with a collator for Locale.CHINA, so Chinese folder names
                    // follow that locale's collation rather than raw char values; only the last
                    // segment of the parent path is compared.
                    Collator myCollator = Collator.getInstance(Locale.CHINA);
                    String name1 = new File(o1.getParentPath()).getName();
                    String name2 = new File(o2.getParentPath()).getName();

                    // The collator result is clamped to -1, 0 or 1; for folder names "a" and "b"
                    // this returns -1, so "a" comes first.
                    return myCollator.compare(name1, name2) < 0 ? -1 : (myCollator.compare(name1, name2) > 0 ? 1 : 0);
                }
            });
            projectAdapter.setData(mapProjectBeans);
            projectAdapter.notifyDataSetChanged();
        } else if (i == R.id.behind_for_name) {
            setCheckBox(v.getId());
            Collections.sort(mapProjectBeans, new Comparator<MapProjectBean>() {
                @Override
                public int compare(MapProjectBean o1, MapProjectBean o2) {
                    Collator myCollator = Collator.getInstance(Locale.CHINA);
                    String name1 = new File(o1.getParentPath()).getName();
                    String name2 = new File(o2.getParentPath()).getName();

                    // Same comparison with the signs swapped, giving reverse name order: "b"
                    // before "a".
                    return myCollator.compare(name1, name2) < 0 ? 1 : (myCollator.compare(name1, name2) > 0 ? -1 : 0);
                }
            });
            projectAdapter.setData(mapProjectBeans);
            projectAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Sorts the given list in place, newest parent folder first, and returns that same list.
     */
    private List<MapProjectBean> sortDescendingTime(List<MapProjectBean> mapProjectBeans) {
        Collections.sort(mapProjectBeans, new Comparator<MapProjectBean>() {
            @Override
            public int compare(MapProjectBean o1, MapProjectBean o2) {
                long time1 = new File(o1.getParentPath()).lastModified();
                long time2 = new File(o2.getParentPath()).lastModified();
                // Example: times 200 and 100 give -1, so the newer item goes first.
                // File.lastModified returns 0 for a folder that does not exist, so such items sink
                // to the end.
                return (time1 > time2 ? -1 : (time1 < time2 ? 1 : 0));

            }
        });
        return mapProjectBeans;
    }


    /**
     * Newest first, the same order the list has right after initView.
     */
    private void behindForTime() {
        Collections.sort(mapProjectBeans, new Comparator<MapProjectBean>() {
            @Override
            public int compare(MapProjectBean o1, MapProjectBean o2) {
                long time1 = new File(o1.getParentPath()).lastModified();
                long time2 = new File(o2.getParentPath()).lastModified();
                return (time1 > time2 ? -1 : (time1 < time2 ? 1 : 0));

            }
        });
        projectAdapter.setData(mapProjectBeans);
        projectAdapter.notifyDataSetChanged();
    }


    /**
     * Oldest first, the reverse of behindForTime's comparator: times 200 and 100 give 1, so the
     * older item goes first.
     */
    private void aboveForTime() {
        Collections.sort(mapProjectBeans, new Comparator<MapProjectBean>() {
            @Override
            public int compare(MapProjectBean o1, MapProjectBean o2) {
                long time1 = new File(o1.getParentPath()).lastModified();
                long time2 = new File(o2.getParentPath()).lastModified();
                return (time1 > time2 ? 1 : (time1 < time2 ? -1 : 0));

            }
        });
        projectAdapter.setData(mapProjectBeans);
        projectAdapter.notifyDataSetChanged();
    }

    private void sortForTime(List<MapProjectBean> mapProjectBeans) {
        Collections.sort(mapProjectBeans, new Comparator<MapProjectBean>() {
            @Override
            public int compare(MapProjectBean o1, MapProjectBean o2) {
                long time1 = new File(o1.getParentPath()).lastModified();
                long time2 = new File(o2.getParentPath()).lastModified();
                return (time1 > time2 ? 1 : (time1 < time2 ? -1 : 0));

            }
        });
    }

    /**
     * Clears all four boxes and then checks only the one whose row id matches, so at most one
     * order is shown as active; an unknown id leaves all four cleared.
     */
    private void setCheckBox(int id) {
        above_for_time_cb.setChecked(false);
        behind_for_time_cb.setChecked(false);
        above_for_name_cb.setChecked(false);
        behind_for_name_cb.setChecked(false);
        if (id == R.id.above_for_time) {
            above_for_time_cb.setChecked(true);
        }

        if (id == R.id.behind_for_time) {
            behind_for_time_cb.setChecked(true);
        }


        if (id == R.id.above_for_name) {
            above_for_name_cb.setChecked(true);
        }

        if (id == R.id.behind_for_name) {
            behind_for_name_cb.setChecked(true);
        }
    }
}
