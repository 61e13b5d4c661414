/*
 * Lets the user browse external storage for .shp files, resolve the chosen shape's coordinate
 * system from the .prj file beside it, and import it into a new layer or an existing map layer.
 * Picking a shape in ShapeFileManageView sets the static shapePath and shapeName, hides the
 * browser and fills srid, and the import button acts only after that. A new-layer import creates a
 * table in the ZDBPATH database and then adds a rendered FeatureLayer to the main map. An
 * existing-layer import writes into that layer's own database only when its srid equals the
 * shape's. Both imports run mzShapeIO.ShapeToZdb on a worker thread and post its status code back
 * through a Handler to the UI thread.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.FileManagerAdapter;
import cn.dradavo.mapzone.adapter.ImportShapeAdapter;
import cn.dradavo.mapzone.adapter.ItemDivider;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.LayerManagerFragment;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.wiget.CoordinateSystemChooseDialog;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import com.lorvetec.api.spatialdatabase.mzShapeIO;
import com.lorvetec.api.spatialreference.mzSpatialReferenceFactory;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.asynctask.CustomProgressDialog;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystemRepository;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.gdal.gdal.gdal;
import org.gdal.osr.SpatialReference;

/**
 * Back handling walks the user back one step at a time: from a picked shape back to the browser,
 * and from a subfolder to its parent.
 */
public class ImportShapeAcvity extends BaseActivity {
    private Context context = this;
    private RecyclerView import_shape_recyclerview;
    private ArrayList<StatusLayerBean> beanDataLayers;
    private ImportShapeAdapter importShapeAdapterNew;
    /**
     * Index into beanDataLayers. It is -1 until a row is tapped, 0 means the synthetic "import to
     * new layer" row, and higher values are existing layers.
     */
    public int selectTargetPos = -1;
    private FrameLayout shapeDir;
    /**
     * True while the file browser is shown. The import button refuses to act while it is true, and
     * both back handlers read it.
     */
    private boolean isShowFileList = true;
    private TextView open_shape_view;
    private ShapeFileManageView shapeFileManageView;
    private TextView select_shape_name;
    private TextView select_shape_layer_sird;
    private CustomProgressDialog customProgressDialog;
    /**
     * Static, so the last picked shape stays on the class across activity instances. Both are set
     * together when a .shp row is tapped.
     */
    public static String shapePath = "";
    public static String shapeName = "";
    /**
     * Filled by getLayerSrid. The code treats -1 as a missing .prj and 0 as needing a manual pick
     * from CoordinateSystemChooseDialog, and uses any other value as the import srid.
     */
    private int srid;
    private String coordinateName;
    private String prjName;//shape对应的prj文件名
    /**
     * Parent of the folder being listed, or "" at the storage root. The ShapeFileManageView
     * constructor sets it through initList, so it is null only before that view exists.
     */
    private String mReturnPath = null;

    @Override
    protected boolean keycodeBack() {
        return isKeyCodeBackLastStep();
    }

    @Override
    public boolean beforeActivityFinish() {
        return isBackLastStep();
    }

    /**
     * Returns true only when the browser is showing at the storage root, where there is no step
     * left. Otherwise it takes one step back and returns false.
     */
    private boolean isBackLastStep() {
        boolean isBack = false;
        // A shape has been picked, so back first reopens the browser instead of leaving.
        if (isShowFileList == false) {//若未展示
            isShowOrHideFileDir(true);
        } else {
            // mReturnPath is "" at the root, so this branch only climbs out of subfolders.
            if (shapeFileManageView != null && !TextUtils.isEmpty(mReturnPath)) {
                shapeFileManageView.initList(mReturnPath);
            } else {
                isBack = true;
            }
        }
        return isBack;
    }

    /**
     * Takes the same step back as isBackLastStep, but returns true after reopening the browser or
     * climbing a folder, and false at the root.
     */
    private boolean isKeyCodeBackLastStep() {
        boolean isBack = true;
        if (isShowFileList == false) {//若未展示
            isShowOrHideFileDir(true);
        } else {
            if (shapeFileManageView != null && !TextUtils.isEmpty(mReturnPath)) {
                shapeFileManageView.initList(mReturnPath);
                isBack = true;
            } else {
                isBack = false;
            }
        }

        return isBack;
    }

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_import_shape);
        setTitle("导入Shape");
        MZLog.MZStabilityLog("ImportShapeAcvity，导入Shape");
        initView();
        initMenuButton();
    }

    private void initView() {
        // One dialog is created here and reused; each import shows it and dismisses it when the
        // worker reports back.
        customProgressDialog = new CustomProgressDialog(this, "等待...");

        import_shape_recyclerview = (RecyclerView) findViewById(
                R.id.import_shape_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        import_shape_recyclerview.setLayoutManager(layoutManager);
        ItemDivider divider = new ItemDivider(this,
                LinearLayoutManager.VERTICAL);
        import_shape_recyclerview.addItemDecoration(divider);
        // The synthetic row goes in at index 0, which is why the import button treats
        // selectTargetPos 0 as a new layer and shifts existing layers to 1 and up.
        beanDataLayers = LayerManagerFragment.getBeanDataLayer();
        addNewLayerBean();
        importShapeAdapterNew = new ImportShapeAdapter(
                this, beanDataLayers);
        import_shape_recyclerview.setAdapter(importShapeAdapterNew);


        shapeDir = (FrameLayout) findViewById(R.id.find_shp_layout);
        // The constructor lists the storage root right away, which also sets mReturnPath.
        shapeFileManageView = new ShapeFileManageView(this);
        shapeDir.addView(shapeFileManageView);
        //选择的shape文件名
        select_shape_name = (TextView) findViewById(R.id.select_shape_name);
        //显示shape的空间参考系
        select_shape_layer_sird = (TextView) findViewById(R.id.select_shape_layer_sird);
        //重新打开shape文件列表
        open_shape_view = (TextView) findViewById(R.id.open_shape_view);
        // Reopening the browser only resets the label text; srid keeps its value until another
        // shape is picked.
        open_shape_view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowOrHideFileDir(true);
                select_shape_layer_sird.setText("请选择坐标系");
            }
        });
        // The tapped position is kept both here and in the adapter, so the highlighted row and the
        // index used for the import stay the same.
        importShapeAdapterNew.setOnItemClickListener(new ImportShapeAdapter.OnRecyclerViewItemClicklistener() {
            @Override
            public void onItemClick(View view, int position) {
                selectTargetPos = position;
                importShapeAdapterNew.setSelectPos(position);
            }
        });
    }


    private void addNewLayerBean() {
        StatusLayerBean bean = new StatusLayerBean();
        bean.setGeometryType(GeometryType.GeometryTypePolygon);
        bean.setName("导入到新图层");
        beanDataLayers.add(0, bean);
    }

    /**
     * The checks run in order: browser still visible, then no target chosen, then the new-layer
     * row, then an existing layer.
     */
    private void initMenuButton() {
        addMenuButton("导入", new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断当前是否处于文件浏览页面
                if (isShowFileList) {
                    Toast.makeText(context, "选择导入的目标图层!", Toast.LENGTH_LONG).show();
                } else if (selectTargetPos == -1) {
                    Toast.makeText(context, "选择导入的目标图层!", Toast.LENGTH_LONG).show();
                } else if (selectTargetPos == 0) {
                    importNewLayer();
                } else {
                    final StatusLayerBean selectLayerBean = beanDataLayers.get(selectTargetPos);
                    importTargetLayer(selectLayerBean);
                }
            }
        });
    }

    private void importNewLayer() {
        // srid is checked again here because after a 0 result the user may not have confirmed a
        // coordinate system yet.
        if (srid == -1) {
            AlertDialogs.getInstance().showCustomViewDialog(this, "检查当前目录是否存在" + prjName + "文件！");
        } else if (srid == 0) {
            AlertDialogs.getInstance().showCustomViewDialog(this, "请选择导入图层坐标系！");
        } else {
            View createLayerView = LayoutInflater.from(context).inflate(R.layout.creat_new_layer_layout, null);
            final EditText layer_name = (EditText) createLayerView.findViewById(R.id.layer_name);
            final EditText layer_alans_name = (EditText) createLayerView.findViewById(R.id.layer_alans_name);
            final TextView layer_sird = (TextView) createLayerView.findViewById(R.id.layer_sird);

            // Only .shp files are listed, so the name always has a dot; for example "roads.shp"
            // pre-fills "roads" as both name and alias.
            String selectShapeName = shapeName.substring(0, shapeName.lastIndexOf("."));
            layer_name.setText(selectShapeName);
            layer_name.setSelection(layer_name.length());
            layer_alans_name.setText(selectShapeName);
            // The cursor position reuses layer_name's length, which equals the alias length
            // because both fields start with the same text.
            layer_alans_name.setSelection(layer_name.length());
            layer_sird.setText(coordinateName);
            AlertDialogs.getInstance().showCustomViewDialog(this, createLayerView, "创建图层", new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener(android.view.View v, Dialog dialog) {
                    String layerName = layer_name.getText().toString();
                    String layerAlisName = layer_alans_name.getText().toString();

                    // On any validation failure the dialog stays open; it is dismissed only once
                    // importShape has been started.
                    if (TextUtils.isEmpty(layerName) || TextUtils.isEmpty(layerAlisName) ||
                            srid == -1 || srid == 0) {
                        Toast.makeText(ImportShapeAcvity.this, "请填写图层名、图层别名、坐标系！", Toast.LENGTH_LONG).show();
                    } else {
                        // Layer names must not match an existing DataManager table, and aliases
                        // are checked separately without regard to case.
                        Table table = DataManager.getInstance().getTableByName(layerName);
                        if (table != null) {
                            Toast.makeText(ImportShapeAcvity.this, "图层名已存在！", Toast.LENGTH_LONG).show();
                        } else {
                            boolean isExit = tableAliasIsExit(layerAlisName);
                            if (isExit) {
                                Toast.makeText(ImportShapeAcvity.this, "图层别名已存在！", Toast.LENGTH_LONG).show();
                            } else {
                                importShape(layerName, layerAlisName);
                                dialog.dismiss();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true when any table alias matches ignoring case. The input is trimmed but stored
     * aliases are not, so input " Roads " matches a stored "roads".
     */
    private boolean tableAliasIsExit(String layerAlisName) {

        boolean isExit = false;
        layerAlisName = layerAlisName.trim().toUpperCase();
        ArrayList<Table> tables = DataManager.getInstance().getTables();
        for (Table table : tables) {
            if (table.tableEntity.tableAliasName.toUpperCase().equalsIgnoreCase(layerAlisName)) {
                isExit = true;
                break;
            }
        }
        return isExit;
    }

    private void importShape(String layerName, String layerAlisName) {
        customProgressDialog.show();
        // srid and shapePath are copied into finals before the thread starts, so picking another
        // file during the import cannot change what the worker converts.
        final int layerSirdInt = srid;
        final String shapeFile = shapePath;
        final String zdbFile = MapzoneConfig.getInstance().getString("ZDBPATH");
        // The Handler is built during a UI click, so handleMessage runs on the UI thread. msg.what
        // carries the ShapeToZdb status, and 0 means success.
        final Handler h = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                customProgressDialog.dismiss();
                int status = msg.what;
                if (status != 0) {
                    showSwitch(status);
                } else {
                    MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                    // On success the zdb workspace is locked from the pool by its path and opened,
                    // so the new feature class can be wrapped in a layer that shows the alias.
                    IFeatureWorkspace workspace = (IFeatureWorkspace) BaseObjectPool.getDefault().lockObject(zdbFile);
                    workspace.open(zdbFile);
                    FeatureLayer featureLayer = new FeatureLayer(workspace.getFeatureClass(layerName), layerAlisName);

                    // The layer gets a unique-value renderer with an empty field name and a single
                    // default symbol built from the feature class.
                    UniqueValueFeatureRender render = new UniqueValueFeatureRender("", featureLayer.getGeometryType());
                    render.setDefaultRendererItem("", SymbolUtils.createDefaultSymbol(featureLayer.getFeatureClass()));
                    featureLayer.setFeatureRenderer(render);

                    mapControl.getGeoMap().addLayer(featureLayer);
                    XmlMapManager xmlMapManager = XmlMapManager.getInstance(context);
                    // The layer is also recorded in the XML map with its srid, and DataManager is
                    // rebuilt from the workspace so the new table is found by later name and alias
                    // checks.
                    xmlMapManager.insertDefaultXmlLayer(mapControl, featureLayer, layerSirdInt, zdbFile);
                    xmlMapManager.initDataManager(context, MapzoneConfig.getInstance().getMZDataPath(), workspace);
                    mapControl.getGeoMap().refreshAsync();

                    Toast.makeText(context, "Shape导入成功!", Toast.LENGTH_LONG).show();
                    // Only the flag is set here; the browser's visibility is not changed.
                    isShowFileList = false;
                }

                return false;
            }
        });
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The conversion blocks, so it runs off the UI thread. Its return code becomes the
                // message's what field.
                int status = mzShapeIO.ShapeToZdb(shapeFile, zdbFile, layerName, layerAlisName, layerSirdInt, 2, "");
                h.sendEmptyMessage(status);
            }
        });
        t.start();
    }

    /**
     * Asks for confirmation first. The cancel button only dismisses; any other button runs the
     * import into the chosen layer.
     */
    public void importTargetLayer(final StatusLayerBean selectLayerBean) {
        String content = "是否把" + shapeName + "导入到" + selectLayerBean.getName() + "中？";
        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, content, false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(android.view.View v, final Dialog dialog) {
                if (v.getId() == R.id.dialog_cancel) {
                    dialog.dismiss();
                } else {
                    // The bean's table name locates the live FeatureLayer on the map. Its display
                    // name is passed as the alias.
                    final String zdbDsVecName = selectLayerBean.getTableName();
                    final String zdbDsVecAliasName = selectLayerBean.getName();
                    customProgressDialog.show();
                    dialog.dismiss();
                    // The layer's own srid is read from its feature class and compared with the
                    // shape's; any difference stops the import before anything is written.
                    final int nSrid = MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(zdbDsVecName).getFeatureClass().getCoordinateSystem().getSrid();
                    if (nSrid != srid) {
                        customProgressDialog.dismiss();
                        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!Shape的坐标系与图层的坐标系不一致");
                    } else {
                        final String shapeFile = shapePath;
                        // Here the target database is the existing layer's workspace source path,
                        // not the ZDBPATH setting used for new layers.
                        final String zdbFile = MapzoneApplication.getInstance().getGeoMap().
                                getFeatureLayerByTableName(zdbDsVecName).
                                getFeatureClass().getWorkspace().getDataProvider().getSourcePath();
                        // The no-argument Handler binds to the looper of the thread creating it,
                        // which is the UI thread inside this click callback.
                        final Handler h = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                int status = msg.what;
                                customProgressDialog.dismiss();
                                if (status != 0) {
                                    showSwitch(status);
                                } else {
                                    Toast.makeText(context, "Shape导入成功!", Toast.LENGTH_LONG).show();
                                    isShowFileList = false;
                                }
                            }
                        };
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int status = mzShapeIO.ShapeToZdb(shapeFile, zdbFile, zdbDsVecName, zdbDsVecAliasName, nSrid, 2, "");
                                h.sendEmptyMessage(status);
                            }
                        });
                        t.start();
                    }
                }
            }
        });
    }

    /**
     * Maps ShapeToZdb failure codes to messages. Codes not listed, such as 7 or 8, show nothing,
     * and the progress dialog has already been dismissed by then.
     */
    private void showSwitch(int status) {
        switch (status) {
            case 1:
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!Shape文件路径错误");
                break;
            case 2:
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!打开Shape文件失败");
                break;
            case 3:
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!打开dbf文件失败");
                break;
            case 4:
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!对象不正确");
                break;
            case 5:
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!sql错误");
                break;
            case 6:
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!zdb打开错误");
                break;
            case 9:
                AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "Shape导入失败!Shape与当前图层类型不一致");
                break;
        }
    }

    /**
     * An inner class, so it writes the activity's mReturnPath, shapePath, shapeName and labels
     * directly when folders or shapes are picked.
     */
    class ShapeFileManageView extends LinearLayout {
        private TextView mCurrentPath; // 当前路径
        private TextView mReturn; // 返回
        private ListView mList; // 显示列表
        private View mPathLine; //路径线条
        private FileManagerAdapter adapter;
        private ArrayList<Map<String, Object>> infos = null;
        /**
         * This field hides the activity's context field inside this class.
         */
        Context context;

        public ShapeFileManageView(Context context) {
            super(context);
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.openzdb_list, this);
            initView();
        }

        private void initView() {
            // CurrentPath
            mCurrentPath = (TextView) findViewById(R.id.file_path);
            mPathLine = findViewById(R.id.file_path_line);
            // return butn
            mReturn = (TextView) findViewById(R.id.file_return);
            // list
            mList = (ListView) findViewById(R.id.file_list);
            //设置文件列表监听事件
            mList.setOnItemClickListener(clickListener);
            mReturn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label text tells whether a parent exists: at the root initList clears it
                    // and hides the button.
                    if (mReturn.getText().toString().equals("返回上一级")) {
                        initList(mReturnPath);
                    }
                }
            });
            initList(Environment.getExternalStorageDirectory().getAbsolutePath()); //读取SD卡根目录路径 （系统函数）
        }

        /**
         * Rebuilds infos and a new adapter on each call. At the root it shows a fixed header and
         * clears mReturnPath; elsewhere it shows the path and stores its parent. For example, if
         * the root is /storage/emulated/0, listing /storage/emulated/0/gis sets mReturnPath to the
         * root, and the next back lands there and clears it.
         */
        public void initList(String path) {
            File file = new File(path); //根据指定路径创建文件对象
            // listFiles gives null for an unreadable or non-directory path; the loop below then
            // throws into the catch, leaving an empty list.
            File[] files = file.listFiles(); //根据文件获取目录下的文件列表
            infos = new ArrayList<Map<String, Object>>(); //创建文件信息集合列表对象
            Map<String, Object> map = new HashMap<String, Object>();//创建文件信息HashMap集合对象
            if (path.equals(Environment.getExternalStorageDirectory()
                    .getAbsolutePath())) {
                Drawable top = getResources().getDrawable(R.drawable.icon_dir);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                // 设置间隙
                mCurrentPath.setCompoundDrawablePadding(10);
                mCurrentPath.setCompoundDrawables(top, null, null, null);
                mCurrentPath.setText("根目录列表");
                mReturn.setText("");
                mReturn.setVisibility((View.GONE));
                mPathLine.setVisibility((View.GONE));
                mReturnPath = "";
            } else {
                Drawable top = getResources().getDrawable(R.drawable.icon_dir);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                // 设置间隙
                mReturn.setCompoundDrawablePadding(10);
                mReturn.setCompoundDrawables(top, null, null, null);
                mReturn.setText("返回上一级");
                mReturnPath = file.getParent();
                mCurrentPath.setVisibility((View.VISIBLE));
                mReturn.setVisibility((View.VISIBLE));
                mPathLine.setVisibility((View.VISIBLE));
                mCurrentPath.setText(file.getPath());
            }
            try {
                // Keeps only directories and files whose extension, taken with its leading dot and
                // lowercased, is ".shp". Rows are maps with icon, name and path keys, which the
                // click listener reads back.
                for (int i = 0; i < files.length; i++) {
                    Map<String, Object> imap = new HashMap<String, Object>();
                    file = files[i];
                    if (file.isDirectory()) {
                        //如果是文件夹
                        imap.put("icon", R.drawable.icon_dir);
                        imap.put("name", file.getName()); //设置文件名
                        imap.put("path", file.getAbsolutePath()); //设置路径
                        infos.add(imap);
                    } else if (FileUtils.getExtension(file.getName()).
                            toLowerCase().equals(".shp")) {
                        imap.put("icon", R.drawable.icon_xml_map);
                        imap.put("name", file.getName());
                        imap.put("path", file.getAbsolutePath());
                        infos.add(imap);
                    } else {
                        continue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //定义一个Comparator的实现类，对文件列表进行排序
            Comparator<Map<String, Object>> com = new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> f1,
                                   Map<String, Object> f2) {
                    String f1_name = (String) f1.get("name");
                    String f2_name = (String) f2.get("name");
                    return f1_name.compareTo(f2_name);
                }

                @Override
                public boolean equals(Object object) {
                    return false;
                }
            };

            Collections.sort(infos, com); //调用java.util类中的排序方法
            adapter = new FileManagerAdapter(context);
            adapter.setFileListInfo(infos); //设置文件适配器的文件列表数据源
            mList.setAdapter(adapter); //添加管理适配器到文件列表对象
        }

        /**
         * Assigned as a field initializer, which runs before the constructor body calls initView,
         * so the list gets a non-null listener. Folders are opened in place; a shape hides the
         * browser, stores its path and name, and resolves its srid.
         */
        private final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                File file = new File((String) (infos.get(position)).get("path"));
                if (file.isDirectory()) {
                    String path = (String) (infos.get(position)).get("path");
                    initList(path);
                } else {
                    isShowOrHideFileDir(false);
                    select_shape_name.setText("" + infos.get(position).get("name").toString());
                    shapePath = (String) infos.get(position).get("path");
                    shapeName = (String) infos.get(position).get("name");
                    setShapeLayerTextViewValue();
                }
            }
        };
    }

    //获取shape 图层的srid
    public int getLayerSrid() {
        // Stays -1 unless a shape is chosen and a .prj with the same base name exists in its
        // folder; for example "/data/roads.shp" looks for "/data/roads.prj".
        int srid = -1;
        String shapePrjFileContent;
        String strProj;
        if (!TextUtils.isEmpty(shapePath) && !TextUtils.isEmpty(shapeName)) {
            String path = new File(shapePath).getParent();
            prjName = shapeName.substring(0, shapeName.lastIndexOf(".")) + ".prj";
            String shapePrjPath = path + "/" + prjName;
            File prjPath = new File(shapePrjPath);
            if (prjPath.exists()) {
                // Only the first line of the .prj is read as the WKT text, and an empty file gives
                // an empty string.
                List<String> prjList = FileUtils.getFileLineList(prjPath);
                if (prjList.size() > 0) {
                    shapePrjFileContent = prjList.get(0);
                } else {
                    shapePrjFileContent = "";
                }
                // 设置配置选项
                gdal.SetConfigOption("GDAL_DATA", MapzoneConfig.getInstance().getMZGDALPath());
                SpatialReference sr = new SpatialReference();
                sr.ImportFromWkt(shapePrjFileContent);
                // The ESRI-style WKT from the .prj is converted before export, and the trimmed
                // PROJ.4 string is then looked up to get the srid.
                sr.MorphFromESRI();
                strProj = sr.ExportToProj4();
                mzSpatialReferenceFactory spatialReferenceFactory = new mzSpatialReferenceFactory();
                srid = spatialReferenceFactory.GetSridByProj4String(strProj.trim());
            }
        }
        return srid;
    }

    /**
     * The browser and the "reopen" link are always shown one at a time, and the flag follows the
     * browser.
     */
    private void isShowOrHideFileDir(boolean isShowDir) {
        isShowFileList = isShowDir;
        if (isShowFileList == true) {//展示
            shapeDir.setVisibility(View.VISIBLE);
            open_shape_view.setVisibility(View.GONE);
        } else {//隐藏
            shapeDir.setVisibility(View.GONE);
            open_shape_view.setVisibility(View.VISIBLE);
        }
    }

    private void setShapeLayerTextViewValue() {
        // 获得图层的srid，
        srid = getLayerSrid();

        // 根据srid获取对应的图层坐标系
        if (srid == -1) {
            // srid stays -1 here, so importNewLayer shows the same warning again instead of
            // importing.
            AlertDialogs.getInstance().showCustomViewDialog(this, "检查当前目录是否存在" + prjName + "文件！");
        } else if (srid == 0) {//弹出坐标系选择窗口
            // The label becomes a trigger for the chooser, and a confirmed choice overwrites srid
            // and coordinateName, which unlocks the new-layer import.
            select_shape_layer_sird.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoordinateSystemChooseDialog choeseView = new CoordinateSystemChooseDialog(ImportShapeAcvity.this);
                    choeseView.show();
                    choeseView.setOnButtonClickListener(
                            new CoordinateSystemChooseDialog.OnButtonClickListener() {
                                @Override
                                public void onConfirm(CoordinateSystem coordinateSystem) {
                                    srid = coordinateSystem.getSrid();
                                    coordinateName = coordinateSystem.getName();
                                    select_shape_layer_sird.setText(coordinateName);
                                }
                            });
                }
            });
        } else {
            // A resolved srid is only turned into a display name here; the import uses the srid
            // itself.
            coordinateName = CoordinateSystemRepository.getInstance().getSridName(srid);
            select_shape_layer_sird.setText(coordinateName);
        }
    }

}
