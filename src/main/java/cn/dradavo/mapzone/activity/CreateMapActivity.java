/*
 * Works in two stages. First it collects a project name, a coordinate system and an optional
 * template, creates the project on an AsyncTask, and opens it. Then it switches to a layer view
 * with a toolbox and a layer list, and that list refreshes on resume and when the open-data
 * broadcast arrives. The chosen coordinate system and template are static fields that other
 * screens can set, and both are cleared after a successful creation and in onDestroy.
 * isCreateLayer records which stage is active, and it changes what back, onResume and onDestroy
 * do.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.ProjectLayersListAdapter;
import cn.dradavo.mapzone.adapter.ToolBoxAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.wiget.CoordinateSystemChooseDialog;
import cn.dradavo.mapzone.wiget.ToolBoxBean;

import com.calvira.dradavo.asynctask.CustomProgressDialog;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.template.DTCreator;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

public class CreateMapActivity extends BaseActivity {
    private TextView tvCoordinatesystem;
    /**
     * Set by the coordinate system dialog. null means none has been chosen yet, and createMap
     * refuses to start while it is null.
     */
    public static CoordinateSystem coordinateSystem;
    private String dbPath;
    private CustomProgressDialog loadingDialog = null;
    private Button btnCreateMap;
    /**
     * Set from outside through setDtTemplate; when it is null, getDtTemplate creates an empty
     * template so a project can be made without choosing one.
     */
    private static DTTemplate dtTemplate;

    private String mapName;
    public static final int START_TEMPLATEEDIT_ACTIVITY = 0x0c;
    /**
     * The template screen's result code is the same value as the request code (0x0c), and
     * onActivityResult requires both to match.
     */
    public static final int RESULT_MAPTEMPLATES_ACTIVITY = START_TEMPLATEEDIT_ACTIVITY;
    private ProjectLayersListAdapter layerAdapter;
    /**
     * Becomes true once the project has been created and opened, and it stays true for the rest of
     * this activity's life.
     */
    private boolean isCreateLayer = false;


    /**
     * 键盘事件返回值
     */
    @Override
    protected boolean keycodeBack() {
        checkInterruptCreate();
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_createmap_main);
        setTitle("创建工程");
        initViews();
    }

    private DTTemplate getDtTemplate() {
        if (dtTemplate == null) {
            dtTemplate = new DTTemplate();
        }
        return dtTemplate;
    }

    static void setDtTemplate(DTTemplate newDtTemplate) {
        dtTemplate = newDtTemplate;
    }

    private void initViews() {
        MZLog.MZStabilityLog("");
        tvCoordinatesystem = (TextView) findViewById(R.id.createmap_coordinatesystem_value);

        btnCreateMap = (Button) findViewById(R.id.btn_create_project_create_map_activity);
        // Projects are created under this storage root, and the new project's folder is later
        // looked up as dbPath/mapName.
        dbPath = MapzoneConfig.getInstance(this).getMZDataPath();
        TextView tvMapStorage = (TextView) findViewById(R.id.createmap_mapstorage_value);
        tvMapStorage.setText(dbPath);
        btnCreateMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                createMap();
            }
        });

        // Both title parts are made not clickable.
        findViewById(R.id.btn_title_base_activity).setClickable(false);
        findViewById(R.id.tv_title_base_activity).setClickable(false);

        setCloseListen(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                checkInterruptCreate();
            }
        });
    }

    /**
     * 点击设置坐标系
     */
    public void showCoordinateSystem(View view) {
        CoordinateSystemChooseDialog chooseView = new CoordinateSystemChooseDialog(this);
        chooseView.show();
        chooseView.setOnButtonClickListener(new CoordinateSystemChooseDialog.OnButtonClickListener() {

            @Override
            public void onConfirm(CoordinateSystem coorSystem) {
                // The confirmed system is shown by name and stored in the static field that the
                // creation task reads.
                tvCoordinatesystem.setText(coorSystem.getName());
                coordinateSystem = coorSystem;
            }
        });
    }

    /**
     * 点击选择工程模板
     */
    public void showMapTemplates(View view) {
        startActivityForResult(new Intent(this, MapTemplatesActivity.class), START_TEMPLATEEDIT_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The label is updated only when the request and result codes match, the selection flag is
        // true and dtTemplate is non-null; the name shown comes from the static template, not from
        // the intent.
        if (requestCode == START_TEMPLATEEDIT_ACTIVITY && resultCode == RESULT_MAPTEMPLATES_ACTIVITY
                && data != null && data.getBooleanExtra(MapTemplatesActivity.SELECTED_MAPTEMPLATE, false)
                && dtTemplate != null) {
            ((TextView) findViewById(R.id.createmap_template_value)).setText(dtTemplate.getName());
        }
    }

    /**
     * 进行数据的创建
     */
    public void createMap() {
        MZLog.MZStabilityLog("");
        TextView tvMapName = (TextView) findViewById(R.id.createmap_mapname_value);
        // The name is used as typed, without trimming.
        mapName = tvMapName.getText().toString();
        if (TextUtils.isEmpty(mapName)) {
            AlertDialogs.getInstance().showAlertDialog(this, this.getResources().getString(R.string.app_name), "工程名不能为空");
        } else if (coordinateSystem == null) {
            AlertDialogs.getInstance().showAlertDialog(this, this.getResources().getString(R.string.app_name), "请选择一个坐标系统");
        } else {
            // 设置loading视图
            loadingDialog = new CustomProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            new CreateMapAsyncTask(mapName, dbPath).execute();
        }
    }

    /**
     * 询问用户是否要中断创建
     */
    private void checkInterruptCreate() {
        String mapName = ((TextView) findViewById(R.id.createmap_mapname_value)).getText().toString();
        // After the project exists, leaving needs no confirmation; before that, it asks only if a
        // coordinate system, a name or a template has been set.
        if (isCreateLayer) {
            finish();
        } else {
            if (coordinateSystem == null && TextUtils.isEmpty(mapName) && dtTemplate == null) {
                finish();
            } else{
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "工程还没创建，确认要取消吗？", false,
                        new AlertDialogs.DialogOnClickListener() {

                            @Override
                            public void onClickListener(View view, Dialog dialog) {
                                dialog.dismiss();
                                if (view.getId() != R.id.dialog_cancel) {
                                    finish();
                                }
                            }
                        });
            }
        }
    }

    /**
     * 在工程目录下查找地图文档（.mzmap）的路径，找不到时返回空字符串
     */
    private String getXMLPath(String projectPath) {
        MZLog.MZStabilityLog("");
        File projectDir = new File(projectPath);
        // Returns the first file whose upper-cased name ends in ".MZMAP" (for example
        // "Forest.MzMap"). File.listFiles gives no guaranteed order, so when several match, any
        // one of them may be returned.
        if (projectDir.isDirectory()) {
            File[] files = projectDir.listFiles();
            for (File child : files) {
                if (child.isFile() && child.getName().toUpperCase().endsWith(".MZMAP")) {
                    return child.getAbsolutePath();
                }
            }
        }
        // An empty string is returned when the path is not a directory or holds no map document.
        return "";
    }

    // 创建和打开工程的异步后台线程类
    private class CreateMapAsyncTask extends AsyncTask<Void, Void, Integer> {
        private String projectName;
        private String projectPath;

        public CreateMapAsyncTask(String projectName, String projectPath) {
            this.projectName = projectName;
            this.projectPath = projectPath;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Every template layer gets the chosen coordinate system before the template itself
            // gets its name and system. DTCreator.create then returns the status code that
            // onPostExecute reads, where 0 means success.
            transformCoordinateSystem();
            getDtTemplate().setName(projectName);
            getDtTemplate().setCoordinateSystem(coordinateSystem);
            return DTCreator.create(context, getDtTemplate(), projectPath);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // 隐藏加载框
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // On success the static template and coordinate system are cleared, the map document
            // is found under dbPath/mapName, the project is opened, and the screen switches to the
            // layer stage.
            if (result == 0) {
                MZLog.MZStabilityLog("创建成功,打开数据");
                AlertDialogs.getInstance().showShortToast(CreateMapActivity.this, "创建成功");

                disposeDtTemplateAfterUsed(); // 消除上一个工程占用的数据
                String xmlPath = getXMLPath(dbPath + File.separator + mapName);
                OpenProjectHelper.openProject(CreateMapActivity.this, xmlPath, true);
                setCreateLayerState();
            } else {
                String reasonDesc = "创建工程失败：";
                // Codes -1 to -4 each add their own reason, and any other non-zero code shows only
                // the "创建工程失败：" prefix.
                switch (result) {
                    case -1:
                        reasonDesc = reasonDesc + "创建工程文件目录失败";
                        break;
                    case -2:
                        reasonDesc = reasonDesc + "工程名已存在，请修改工程名";
                        break;
                    case -3:
                        reasonDesc = reasonDesc + "创建数据库文件失败";
                        break;
                    case -4:
                        reasonDesc = reasonDesc + "创建默认地图文档失败";
                        break;
                    default:
                        break;
                }
                MZLog.MZStabilityLog(reasonDesc);
                AlertDialogs.getInstance().showAlertDialog(CreateMapActivity.this, CreateMapActivity.this.getResources().getString(R.string.app_name), reasonDesc);
            }
        }
    }

    /**
     * 消除已使用过的DTTemplate，避免占用内存
     */
    private void disposeDtTemplateAfterUsed() {
        // Clearing both statics means the next project starts with no template and no coordinate
        // system; this also runs in onDestroy.
        dtTemplate = null;
        coordinateSystem = null;
    }


    // 遍历需要创建的图层，然后设置它们的坐标系统
    private void transformCoordinateSystem() {
        List<DTLayer> dtLayers = getDtTemplate().getDtLayers();
        // A null layer list counts as zero layers, so nothing is changed.
        int dtLayerListNum = (dtLayers == null ? 0 : dtLayers.size());
        if (dtLayerListNum > 0) {
            for (int vCount = 0; vCount < dtLayerListNum; vCount++) {
                DTLayer dtLayer = dtLayers.get(vCount);
                dtLayer.setCoordinateSystem(coordinateSystem);
            }
        }
    }

    /**
     * 设置创建图层的界面
     */
    private void setCreateLayerState() {
        MZLog.MZStabilityLog("");

        // 刷新图层列表
        isCreateLayer = true;
        IntentFilter filter = new IntentFilter(BROADCAST_RECEIVER_ACTION_OPEN_DATA);
        registerReceiver(openDataBroad, filter);
        // 切换视图
        findViewById(R.id.ll_create_map_start_pager).setVisibility(View.GONE);
        findViewById(R.id.ll_create_layer_create_map).setVisibility(View.VISIBLE);
        initToolBox();

        // 初始化LayerList
        ListView layerList = (ListView) findViewById(R.id.ditushuxing_layer_drag_listview);
        layerAdapter = new ProjectLayersListAdapter(this);
        layerList.setAdapter(layerAdapter);
    }

    public static final String BROADCAST_RECEIVER_ACTION_OPEN_DATA = "openData";
    /**
     * When the open-data broadcast arrives, a toast is shown and the layer list is reloaded from
     * the current GeoMap.
     */
    public BroadcastReceiver openDataBroad = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "已打开新建的数据", Toast.LENGTH_SHORT).show();
            initLayerListView();
        }
    };

    /**
     * 刷新图层列表
     */
    private void initLayerListView() {
        GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
        List<ILayer> layerList = geoMap.getDataLayers();
        // A null layer list is replaced with an empty one, so the adapter always gets a list.
        layerList = (layerList == null ? new ArrayList<ILayer>() : layerList);
        layerAdapter.setData(layerList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // layerAdapter exists only after setCreateLayerState, so the refresh is limited to the
        // layer stage.
        if (isCreateLayer) {
            initLayerListView();
        }
    }

    // 工具盒子
    private void initToolBox() {
        GridView gvToolBox = (GridView) findViewById(R.id.gv_tool_box_project_property_activity);
        ArrayList<ToolBoxBean> list = getToolBoxList();
        ToolBoxAdapter adapter = new ToolBoxAdapter(this, list);
        gvToolBox.setAdapter(adapter);
        gvToolBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToolBoxBean item = (ToolBoxBean) parent.getAdapter().getItem(position);
                String name = item.getName();
                // Actions are chosen by matching the item's display name, so these labels must
                // stay identical to those in getToolBoxList.
                switch (name) {
                    case "新建图层":
                        createLayer();
                        break;
                    case "字典管理":
                        startActivity(DictionaryManagerActivity.class);
                        break;
                    case "导入模板":
                        Intent intent = new Intent(CreateMapActivity.this, MapTemplatesActivity.class);
                        startActivity(intent);
                        break;
                    case "导入Shape":
                        Intent importShapeIntent = new Intent(context, ImportShapeAcvity.class);
                        startActivity(importShapeIntent);
                        break;
                }
            }
        });
    }

    /**
     * 打开创建图层的界面，添加新的图层
     */
    private void createLayer() {
        MZLog.MZStabilityLog("");
        Intent intent = new Intent(CreateMapActivity.this, CreateLayerActivity.class);
        // The new layer takes its SRID from the open map's origin coordinate system; if that is
        // null, a toast is shown and the layer screen is not opened.
        CoordinateSystem systemCoor = MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getOriginCoordinateSystem();

        if (systemCoor == null) {
            Toast.makeText(CreateMapActivity.this, "获取当前工程系统坐标系失败，无法新建图层", Toast.LENGTH_LONG).show();
            return; // 直接走人
        } else {
            int coorsric = systemCoor.getSrid();
            intent.putExtra(CreateLayerActivity.INTENT_KEY_COOR_SRID, coorsric);
            // The project database path is read from the configuration key "ZDBPATH" and passed to
            // the layer screen.
            intent.putExtra(CreateLayerActivity.INTENT_KEY_ZDB_PATH, MapzoneConfig.getInstance().getString("ZDBPATH"));
        }
        startActivity(intent);
    }

    /**
     * 工具盒对象集合
     *
     * @return
     */
    private ArrayList<ToolBoxBean> getToolBoxList() {
        ArrayList<ToolBoxBean> list = new ArrayList<>();
        list.add(new ToolBoxBean(R.drawable.ic_increment_normal, "新建图层"));
        list.add(new ToolBoxBean(R.drawable.ic_import_data_normal, "导入Shape"));
        list.add(new ToolBoxBean(R.drawable.ic_dictionary_manager_normal, "字典管理"));
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static template and coordinate system are cleared so a later instance does not
        // inherit them, and the receiver is unregistered only if it was registered.
        disposeDtTemplateAfterUsed();
        if (isCreateLayer) {
            unregisterReceiver(openDataBroad);
        }
    }

}
