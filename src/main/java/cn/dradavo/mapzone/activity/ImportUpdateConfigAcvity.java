/*
 * Lets the user pick an update package from device storage and apply it as a data configuration
 * update to the currently open project. An embedded file browser lists folders plus .zip and .mzz
 * files, and tapping a file stores its path in the static shapePath and shapeName fields and asks
 * for confirmation. On confirm, the project is closed and a CommonTask runs
 * UpdateData.importConfig on the last opened mzmap's folder. The project is reopened on success,
 * or a message is shown for the returned code on failure. The back key and finish hooks step the
 * browser up one folder until its root is reached.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.FileManagerAdapter;
import cn.dradavo.mapzone.adapter.ImportShapeAdapter;
import cn.dradavo.mapzone.adapter.ItemDivider;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.LayerManagerFragment;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import com.draderio.mapzone.data.core.DataManager;
import com.velreria.data_update.UpdateData;
import com.calvira.dradavo.asynctask.CommonTask;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.CustomProgressDialog;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;

/**
 * 数据配置更新
 */
public class ImportUpdateConfigAcvity extends BaseActivity {
    /**
     * Shows the name of the file last tapped in the browser.
     */
    private TextView select_shape_name;
    private TextView select_shape_layer_sird;
    /**
     * Set by the file click and read later inside the update task, so they must hold the chosen
     * file before startImportUpdateConfig runs.
     */
    public static String shapePath = "";
    public static String shapeName = "";
    private FrameLayout shapeDir;
    private ShapeFileManageView shapeFileManageView;
    private RecyclerView import_shape_recyclerview;
    private TextView open_shape_view;
    private ImportShapeAdapter importShapeAdapterNew;
    private ArrayList<StatusLayerBean> beanDataLayers;
    private CustomProgressDialog customProgressDialog;
    private Context context = this;
    /**
     * Index into the layer list chosen in the recycler view, or -1 before any tap; index 0 is the
     * inserted "new layer" entry.
     */
    public int selectTargetPos = -1;
    private String prjName;
    private String coordinateName;
    private int srid;
    /**
     * Gates both back handlers; when false they skip the folder step and keep their default
     * results.
     */
    private boolean isShowFileList = true;
    /**
     * Parent folder of the list on screen, written by initList: an empty string at the storage
     * root, otherwise the shown folder's parent.
     */
    private String mReturnPath = null;

    @Override
    protected boolean keycodeBack() {
        // Returns true after stepping up a folder and false when there is nothing above, such as
        // at the root where mReturnPath is "".
        return isKeyCodeBackLastStep();
    }

    @Override
    public boolean beforeActivityFinish() {
        // Opposite polarity to keycodeBack: returns true only when no parent folder remains, so
        // finishing goes ahead at the root and is held back while a step up is possible.
        return isBackLastStep();
    }

    /**
     * 按键返回键时,如果是返回上级,就不退出当前界面
     *
     * @return true: 退出当前界面
     */
    private boolean isBackLastStep() {
        boolean result = false;
        if (isShowFileList) {
            // An empty mReturnPath marks the storage root, so there is no level to go back to.
            if (null == shapeFileManageView || TextUtils.isEmpty(mReturnPath)) {
                result = true;
            } else {
                // Reloads the parent folder, which also updates mReturnPath to that folder's
                // parent, so repeated presses climb one level at a time.
                shapeFileManageView.initList(mReturnPath);
            }
        }

        return result;
    }

    /**
     * 按键返回键时,如果文件列表有上一级,就返回上一级
     *
     * @return false: 没有上一级可返回
     */
    private boolean isKeyCodeBackLastStep() {
        boolean result = true;
        if (isShowFileList) {
            if (null == shapeFileManageView || TextUtils.isEmpty(mReturnPath)) {
                result = false;
            } else {
                shapeFileManageView.initList(mReturnPath);
            }
        }

        return result;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there needs it.
        setContentView(R.layout.activity_import_shape);
        setTitle("数据配置更新");
        MZLog.MZStabilityLog("ImportUpdateConfigAcvity，数据配置更新");
        initView();
    }

    private void initView() {
        customProgressDialog = new CustomProgressDialog(this, "等待...");
        import_shape_recyclerview = (RecyclerView) findViewById(R.id.import_shape_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        import_shape_recyclerview.setLayoutManager(layoutManager);
        ItemDivider divider = new ItemDivider(this, LinearLayoutManager.VERTICAL);
        import_shape_recyclerview.addItemDecoration(divider);
        // The adapter is given this same list, so the entry inserted by addNewLayerBean becomes
        // its first row.
        beanDataLayers = LayerManagerFragment.getBeanDataLayer();
        addNewLayerBean();
        importShapeAdapterNew = new ImportShapeAdapter(this, beanDataLayers);
        import_shape_recyclerview.setAdapter(importShapeAdapterNew);
        shapeDir = (FrameLayout) findViewById(R.id.find_shp_layout);
        // The constructor already lists the storage root and sets mReturnPath, so the back
        // handlers work as soon as this view exists.
        shapeFileManageView = new ShapeFileManageView(this);
        shapeDir.addView(shapeFileManageView);
        select_shape_name = (TextView) findViewById(R.id.select_shape_name);
        select_shape_layer_sird = (TextView) findViewById(R.id.select_shape_layer_sird);


        importShapeAdapterNew.setOnItemClickListener(new ImportShapeAdapter.OnRecyclerViewItemClicklistener() {
            @Override
            public void onItemClick(View view, int position) {
                // Keeps the tapped row both here and in the adapter, which uses it for
                // highlighting the choice.
                selectTargetPos = position;
                importShapeAdapterNew.setSelectPos(position);
            }
        });
    }

    /**
     * Inserts a polygon entry at index 0 that stands for importing into a new layer, shifting
     * every existing layer down by one position.
     */
    private void addNewLayerBean() {
        StatusLayerBean bean = new StatusLayerBean();
        bean.setGeometryType(GeometryType.GeometryTypePolygon);
        bean.setName("导入到新图层");
        beanDataLayers.add(0, bean);
    }


    /**
     * Shows a confirmation with the file name; any button other than cancel starts the update, and
     * cancel only dismisses the dialog.
     */
    private void startImportUpdateConfig(String fileName) {
        AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, "正在使用升级文件：" + fileName + "\n进行数据配置更新，更新完成后会重新打开工程，是否继续？", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                dialog.dismiss();
                if (v.getId() != R.id.dialog_cancel) {
                    // 关闭工程
                    closeProject();

                    //数据导入
                    new CommonTask(ImportUpdateConfigAcvity.this, R.string.loading, true, new CommonTaskListener() {
                        // Carries the importConfig return code from doingOperate to resultOperate,
                        // where a failure is turned into text.
                        int result;

                        @Override
                        public String doingOperate() {
                            //如果打开有工程就关闭
                            if (DataManager.getInstance().isLoadData()) {
                                OpenProjectHelper.closeProject(ImportUpdateConfigAcvity.this.context, MapzoneApplication.getInstance().getMainMapControl());
                            }
                            String rootPath = MapzoneConfig.getInstance().getMZRootPath();
                            String xmlPath = MapzoneConfig.getInstance().getLastMzmapPath();
                            // The update is applied in the folder holding the mzmap file, e.g.
                            // /sdcard/proj/a.mzmap gives /sdcard/proj.
                            String dataPath = new File(xmlPath).getParent();
                            String dataSourceName = XmlMapManager.getZdbNameByMzmap(xmlPath);
                            UpdateData updateData = new UpdateData();
                            result = updateData.importConfig(shapePath, rootPath, dataPath, dataSourceName, null);
                            // Only 0 counts as success; any other code nulls the path so
                            // resultOperate takes the failure branch.
                            if (result != 0) {
                                xmlPath = null;
                            }
                            return xmlPath;
                        }

                        @Override
                        public void resultOperate(Context context, Object object) {
                            // A non-null String means success and is the mzmap path to reopen.
                            if (object != null && object instanceof String) {
                                MZLog.MZStabilityLog("数据配置更新成功，打开工程");
                                openProject((String) object);

                                AlertDialogs.getInstance().showShortToast(ImportUpdateConfigAcvity.this, "数据配置更新成功");
                            } else {
                                MZLog.MZStabilityLog("数据配置更新失败:" + getErrorMessage(result));
                                AlertDialogs.getInstance().showCustomViewDialog(ImportUpdateConfigAcvity.this, "数据配置更新失败:" + getErrorMessage(result));
                            }
                        }

                        @Override
                        public void resultCancel(Context context) {
                        }
                    }).execute();
                }
            }
        });
    }

    /**
     * Maps importConfig codes to text; 1 and -11 share a message, as do -5 and -8. A code with no
     * case, such as 0 or -14, returns null, so the dialog shows "...失败:null".
     */
    private String getErrorMessage(int result) {
        String errorMessage = null;
        switch (result) {
            case 1:
                errorMessage = "没有更新配置文件";
                break;
            case 2:
                errorMessage = "没有比数据版本高的更新包";
                break;
            case -1:
                errorMessage = "更新失败";
                break;
            case -2:
                errorMessage = "解析配置文件失败";
                break;
            case -3:
                errorMessage = "升级包格式不正确，找不到配置文件";
                break;
            case -4:
                errorMessage = "数据库升级包格式不正确，找不到配置文件";
                break;
            case -5:
                errorMessage = "拷贝或恢复本地文件失败";
                break;
            case -6:
                errorMessage = "数据库类型错误";
                break;
            case -7:
                errorMessage = "没有找到配置文件中的升级文件";
                break;
            case -8:
                errorMessage = "拷贝或恢复本地文件失败";
                break;
            case -9:
                errorMessage = "拷贝升级文件时失败";
                break;
            case -10:
                errorMessage = "数据库升级失败";
                break;
            case -11:
                errorMessage = "没有更新配置文件";
                break;
            case -12:
                errorMessage = "数据库解压失败";
                break;
            case -13:
                errorMessage = "解压升级包失败";
                break;

        }
        return errorMessage;
    }

    // 打开工程
    private void openProject(String xmlPath) {
        // The project is opened by its folder, not by the mzmap file, so the parent is taken
        // first.
        String projectDir = new File(xmlPath).getParent();
        OpenProjectHelper.asyncOpenProject(context, projectDir);
    }

    // 关闭工程
    private void closeProject() {
        // With no project loaded there is neither navigation nor map fragments to clear, so
        // nothing is done.
        if (DataManager.getInstance().isLoadData()) {
            MainPageStateBiz.getInstance().closeNavigation("切换工程后，会关闭正在进行的导航！");
            MapzoneApplication.getInstance().clearFragment();
        }
    }

    /**
     * Folder browser embedded in the activity; each list row is a map with "icon", "name" and
     * "path" keys shared by the click listener and FileManagerAdapter.
     */
    class ShapeFileManageView extends LinearLayout {
        Context context;
        private TextView mCurrentPath;
        private View mPathLine;
        private TextView mReturn;
        private ListView mList;
        private ArrayList<Map<String, Object>> infos = null;
        private FileManagerAdapter adapter;
        private final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are indexed the same as infos because the adapter is built from that list
                // in initList.
                File file = new File((String) infos.get(position).get("path"));
                if (file.isDirectory()) {
                    String nextPath = (String) infos.get(position).get("path");
                    initList(nextPath);
                } else {
                    select_shape_name.setText("" + infos.get(position).get("name").toString());
                    shapePath = (String) infos.get(position).get("path");
                    shapeName = (String) infos.get(position).get("name");
                    startImportUpdateConfig(shapeName);  //  开始数据配置更新


                }
            }
        };

        public ShapeFileManageView(Context context) {
            super(context);
            this.context = context;
            // Inflating into this view before initView lets its findViewById calls find the list,
            // path and return widgets.
            LayoutInflater.from(context).inflate(R.layout.openzdb_list, this);
            initView();
        }

        private void initView() {
            // 当前路径
            mCurrentPath = (TextView) findViewById(R.id.file_path);
            mPathLine = findViewById(R.id.file_path_line);
            // 返回按钮
            mReturn = (TextView) findViewById(R.id.file_return);
            mList = (ListView) findViewById(R.id.file_list);
            mList.setOnItemClickListener(clickListener);
            mReturn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At the root the label is set to "" and the button hidden, so this check
                    // makes a tap there do nothing.
                    if (mReturn.getText().toString().equals("返回上一级")) {
                        initList(mReturnPath);
                    }
                }
            });
            // Browsing starts at external storage, which initList also treats as the root with no
            // parent.
            initList(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        public void initList(String path) {
            File file = new File(path);
            // listFiles returns null when the path can't be listed; the loop below then throws and
            // the catch leaves the list empty.
            File[] fileList = file.listFiles();
            infos = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();
            // Exact string match with the storage path decides root mode; a path that reaches the
            // same folder in a different form takes the other branch.
            if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_dir);
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // first or the icon would not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mCurrentPath.setCompoundDrawablePadding(10);
                mCurrentPath.setCompoundDrawables(drawable, null, null, null);
                mCurrentPath.setText("根目录列表");
                mReturn.setText("");
                mReturn.setVisibility(View.GONE);
                mPathLine.setVisibility(View.GONE);
                mReturnPath = "";
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_dir);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mReturn.setCompoundDrawablePadding(10);
                mReturn.setCompoundDrawables(drawable, null, null, null);
                mReturn.setText("返回上一级");
                // E.g. showing /storage/emulated/0/Download stores /storage/emulated/0, and going
                // back there matches the root branch, which resets this to "".
                mReturnPath = file.getParent();
                mCurrentPath.setVisibility(View.VISIBLE);
                mReturn.setVisibility(View.VISIBLE);
                mPathLine.setVisibility(View.VISIBLE);
                mCurrentPath.setText(file.getPath());
            }
            try {
                for (int i = 0; i < fileList.length; i++) {
                    item = new HashMap<String, Object>();
                    File fileItem = fileList[i];
                    if (fileItem.isDirectory()) {
                        item.put("icon", R.drawable.icon_dir);
                        item.put("name", fileItem.getName());
                        item.put("path", fileItem.getAbsolutePath());
                        infos.add(item);
                    } else {
                        // Files are kept only if their extension, lowercased, is .zip or .mzz, so
                        // DATA.ZIP is listed too; other files are hidden.
                        if (FileUtils.getExtension(fileItem.getName()).toLowerCase().equals(".zip") || FileUtils.getExtension(fileItem.getName()).toLowerCase().equals(".mzz")) {
                            item.put("icon", R.drawable.icon_xml_map);
                            item.put("name", fileItem.getName());
                            item.put("path", fileItem.getAbsolutePath());
                            infos.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Folders and files are sorted together by name with case-sensitive String.compareTo,
            // so "B.zip" comes before "a" because uppercase letters sort first.
            Comparator<Map<String, Object>> com = new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                    String file1Name = (String) lhs.get("name");
                    String file2Name = (String) rhs.get("name");
                    return file1Name.compareTo(file2Name);
                }

                @Override
                public boolean equals(Object object) {
                    return false;
                }
            };
            Collections.sort(infos, com);
            // A new adapter is built for every folder instead of updating the old one.
            adapter = new FileManagerAdapter(context);
            adapter.setFileListInfo(infos);
            mList.setAdapter(adapter);
        }
    }

}
