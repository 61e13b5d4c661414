/*
 * Exports the map's data layers to Shape files in a per-project Shape folder. initView reads the
 * database path from config, derives the project folder name and output path, and lists the map's
 * data layers. The menu button warns when the Shape folder already holds a base name equal to a
 * selected layer name, then handleExportShape checks free space and starts MyTask behind a
 * progress dialog that cannot be cancelled. MyTask calls mzShapeIO.ZdbToShape for each selected
 * layer on a worker thread, while a Handler runnable shows progress text every 500 ms until isEnd
 * is set. After a successful run, each layer's output files are moved into a folder of their own.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.ExportShapeAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import com.lorvetec.api.spatialdatabase.mzShapeIO;
import com.calvira.dradavo.asynctask.CustomProgressDialog;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

public class ExportShapeActivity extends BaseActivity {
    File shapeData;
    String zdbPath;
    String projectName;
    String shapePath;
    /**
     * Filled by MyTask.doInBackground and read again by copyFileToDirectory in onPostExecute, so
     * both steps work on the same selection.
     */
    private ArrayList<StatusLayerBean> selectData;
    /**
     * Shared by MyTask and the progress runnable: false keeps the runnable rescheduling, true
     * makes its next tick show the completion text and stop.
     */
    private boolean isEnd = false;
    CustomProgressDialog loadingDialog;
    ExportShapeAdapter exportShapeAdapter;
    TextView progress_shape;
    /**
     * Set on the worker thread to the layer being exported and read by the runnable on the main
     * thread to label the progress text; empty until the first layer starts.
     */
    private String tableName = "";

    /**
     * 是否重写按操作的返回事件
     *
     * @return true 重写后事件；false 不重写，默认原生返回事件
     */
    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_shape);
        setTitle("导出Shape");
        initView();

        this.addMenuButton("导出", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The adapter only exists when the map had layers, so with no layers the button
                // counts as having no selection.
                boolean hasSelecte = exportShapeAdapter != null && exportShapeAdapter.hasSelecte();
                if (hasSelecte) {
                    //先获取所选择的图层
                    ArrayList<StatusLayerBean> selectLayers = exportShapeAdapter.getSelect();
                    //获取导出文件下面的所有shape文件
                    ArrayList<String> shapeDatas = getShapeDatas();
                    //根据选择的图层获取当前shape中已选择的图层
                    ArrayList<String> selectShaped = getSelectShapedDatas(selectLayers, shapeDatas);
                    if (selectShaped.size() > 0) {
                        // The list's toString gives the names in brackets, e.g. "[roads, rivers]".
                        String layerShowName = selectShaped.toString();
                        //dialog弹框提示
                        String content = "Shape文件目录中已存在\"" + layerShowName + "\"图层, 继续导出会覆盖已导出内容，确定继续导出？";
                        AlertDialogs.getInstance().showCustomViewDialog(ExportShapeActivity.this
                                , Constances.app_name, content, false, new AlertDialogs.DialogOnClickListener() {
                                    @Override
                                    public void onClickListener(View v, Dialog dialog) {
                                        dialog.dismiss();
                                        // The dialog is dismissed first; any button other than
                                        // cancel goes on with the export.
                                        if (v.getId() != R.id.dialog_cancel) {
                                            handleExportShape();
                                        }
                                    }
                                });
                    } else {
                        handleExportShape();
                    }

                } else {
                    Toast.makeText(ExportShapeActivity.this, "请选择要导出的图层！", Toast.LENGTH_LONG).show();
                }

            }
        });
    }


    /**
     * 获取所选图层中在Shape目录里已存在的图层名
     */
    private ArrayList<String> getSelectShapedDatas(ArrayList<StatusLayerBean> selectLayers, ArrayList<String> shapeDatas) {
        MZLog.MZStabilityLog("");
        ArrayList<String> selectShaped = new ArrayList<>();
        for (int i = 0; i < selectLayers.size(); i++) {
            StatusLayerBean statusLayerBean = selectLayers.get(i);
            String layerShowName = statusLayerBean.getName();
            // Compares the layer's display name with file base names, because ZdbToShape is given
            // that display name as the output name; e.g. layer "roads" matches an earlier
            // "roads.shp" or a "roads" folder.
            if (shapeDatas.contains(layerShowName)) {
                selectShaped.add(layerShowName);
            }
        }
        return selectShaped;
    }

    private ArrayList<String> getShapeDatas() {
        MZLog.MZStabilityLog("");
        ArrayList<String> shapeDatas = new ArrayList<>();
        File shapeData = new File(shapePath);
        if (!shapeData.exists()) {
            // Creating the folder makes listFiles return an array instead of null for a missing
            // directory.
            shapeData.mkdirs();
        }
        File[] files = shapeData.listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                String shapeLayerName = file.getName();
                if (!TextUtils.isEmpty(shapeLayerName)) {
                    // Keeps the text before the first dot, e.g. "roads.shp" gives "roads"; the
                    // five sidecar files of one layer share that base, so the contains check keeps
                    // a single entry.
                    String[] split = shapeLayerName.split("\\.");
                    if (!shapeDatas.contains(split[0])) {
                        shapeDatas.add(split[0]);
                    }
                }
            }
        }
        return shapeDatas;
    }


    /**
     * Created as a field while the activity is built on the main thread, so the runnable runs
     * there and may update views.
     */
    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Each tick shows the current layer name above the progress text from mzShapeIO; once
            // isEnd is true that text is replaced with the completion message and no further tick
            // is posted.
            String progessInfo = mzShapeIO.GetProgressInfo();
            progessInfo = "正在导出 : " + tableName + "\n" + progessInfo;
            progress_shape.setText(progessInfo);

            if (isEnd) {
                progress_shape.setText("导出完成!");


            } else {
                handler.postDelayed(this, 500);
            }


        }
    };

    private void handleExportShape() {
        MZLog.MZStabilityLog("");
        // The free space comes back as a string; an empty value is treated as too little space.
        String availableSize = FileUtils.getAvailableSize(shapePath);
        File file = new File(zdbPath);
        long length = file.length();
        if (TextUtils.isEmpty(availableSize)) {
            Toast.makeText(ExportShapeActivity.this, "导出Shape文件位置的剩余空间不足，请释放空间后导出！", Toast.LENGTH_LONG).show();
        } else {
            long availableSizeL = Long.parseLong(availableSize);
            // Requires free space of at least twice the database file length, e.g. a 300 MB
            // database needs 600 MB available.
            if (availableSizeL < 2 * length) {
                Toast.makeText(ExportShapeActivity.this, "导出Shape文件位置的剩余空间不足，请释放空间后导出！", Toast.LENGTH_LONG).show();
            } else {
                shapeData = new File(shapePath);
                if (!shapeData.exists()) {
                    shapeData.mkdirs();
                }

                loadingDialog = new CustomProgressDialog(ExportShapeActivity.this);
                loadingDialog.setCanceledOnTouchOutside(false);
                // The dialog cannot be closed by the user; only onPostExecute dismisses it when
                // the task ends.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                new ExportShapeActivity.MyTask().execute();
            }
        }
    }


    private void initView() {
        //绑定list
        ListView export_shape_listview = (ListView) findViewById(R.id.export_shape_listview);
        //绑定路径，显示路径，导出路径自己生成
        TextView shape_path = (TextView) findViewById(R.id.shape_path);
        // The database path comes from the "ZDBPATH" config key; the project name is its parent
        // folder, e.g. ".../proj/data.zdb" gives "proj".
        zdbPath = MapzoneConfig.getInstance(this).getString("ZDBPATH");
        projectName = new File(zdbPath).getParentFile().getName();
        shapePath = MapzoneConfig.getInstance().getMZRootPath() + "/Shape/" + projectName + "/";
        shape_path.setText(shapePath);
        //获取图层
        ArrayList<StatusLayerBean> beanDataLayers = getBeanDataLayer();
        //有图层时才填充列表
        if (beanDataLayers != null && beanDataLayers.size() != 0) {
            //填充数据
            exportShapeAdapter = new ExportShapeAdapter(this, beanDataLayers);
            //绑定adapter
            export_shape_listview.setAdapter(exportShapeAdapter);

            // Bound only when layers exist, which is also the only case in which an export, and so
            // the progress runnable, can start.
            progress_shape = (TextView) findViewById(R.id.progress_shape);

        }


    }

    /**
     * 获取当前图层
     */
    public static ArrayList<StatusLayerBean> getBeanDataLayer() {
        // Returns null when there is no map and an empty list when it has no data layers. Table
        // name, geometry type and geometry layer name are filled only for FeatureLayer; other
        // layers keep the bean's defaults.
        MZLog.MZStabilityLog("");
        GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
        if (geoMap == null) {
            return null;
        }
        ArrayList<StatusLayerBean> beans = new ArrayList<>();
        List<ILayer> dataLayers = geoMap.getDataLayers();
        if (dataLayers == null || dataLayers.size() == 0) {
            return beans;
        } else {
            int size = dataLayers.size();
            for (int i = 0; i < size; i++) {
                StatusLayerBean bean = new StatusLayerBean();
                ILayer layer = dataLayers.get(i);
                if (layer instanceof FeatureLayer) {
                    FeatureLayer featureLayer = (FeatureLayer) layer;
                    bean.setTableName(featureLayer.getTable().getTableName());
                    bean.setGeometryType(featureLayer.getGeometryType());
                    String tuChengName = featureLayer.getFeatureClass().getName();
                    bean.setGeometryLayerName(tuChengName);
                }
                bean.setEditable(layer.isEditable());
                bean.setName(layer.getName());
                bean.setVisible(layer.getLayerVisible());
                bean.setSelect(layer.isSelectable());
                bean.setEditable(layer.isEditable());
                beans.add(bean);
                Log.e("tag", bean.getName() + " " + bean.isEditable());
            }
        }

        return beans;
    }

    /**
     * The five sidecar extensions moved for each exported layer; any that were not produced are
     * skipped.
     */
    private String[] shapeName = {".cpg", ".dbf", ".prj", ".shp", ".shx"};

    /**
     * 拷贝文件到sharp临时文件夹生成单独文件夹
     */
    private void copyFileToDirectory() {
        MZLog.MZStabilityLog("");
        try {
            // For each selected layer, makes a folder named after it (emptied and recreated if it
            // already exists) and moves every "name + extension" file into it, e.g. "roads.shp"
            // becomes "roads/roads.shp". Runs on the main thread; any exception ends the loop for
            // the remaining layers and is only printed.
            for (int i = 0; i < selectData.size(); i++) {
                String tablename = selectData.get(i).getName();
                String path = shapePath + tablename;
                File file = new File(path);
                //如果文件夹不存在，创建文件夹
                if (!file.exists()) {
                    file.mkdir();
                }
                //如果文件夹存在，先删除文件夹下面的文件，再创建文件夹
                else {
                    // deleteDirectory removes the folder itself too, so it has to be made again
                    // afterwards.
                    deleteDirectory(path);
                    file.mkdir();
                }
                //把该图层的各个shape文件移到图层文件夹中
                for (int j = 0; j < shapeName.length; j++) {
                    String filePath = shapePath + tablename + shapeName[j];
                    File shapFile = new File(filePath);
                    if (shapFile.exists()) {
                        copyFile(filePath, path + "/" + tablename + shapeName[j]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /***
     * 删除文件夹
     */
    public boolean deleteDirectory(String filePath) {
        MZLog.MZStabilityLog("");
        boolean flag = false;
        // A trailing separator is added before the File is built, so paths with or without one are
        // handled the same way.
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dir = new File(filePath);
        // A missing path or a plain file returns false and nothing is deleted.
        if (!dir.exists() || !dir.isDirectory()) {
            return flag;
        }
        flag = true;
        File[] files = dir.listFiles();
        // Deletes files directly and subfolders recursively; a failed file delete or subfolder
        // result stops the loop, and the method then returns the result of deleting the folder
        // itself.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                String absolutePath = files[i].getAbsolutePath();
                File f = new File(absolutePath);
                boolean delete = f.delete();
                if (!delete) {
                    break;
                }
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return flag;
        }
        return dir.delete();

    }

    /***
     * 拷贝文件，拷贝后删除原文件
     */
    public void copyFile(String oldPath, String newPath) {
        MZLog.MZStabilityLog("");
        try {
            int bytesum = 0;
            int byteread;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = null;
                try {
                    fs = new FileOutputStream(newPath);
                    // Copies in 1444-byte chunks until read returns -1.
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        fs.write(buffer, 0, byteread);
                    }
                } finally {
                    // The nested finally closes the output stream even when closing the input
                    // stream throws.
                    try {
                        inStream.close();
                    } finally {
                        if (fs != null) {
                            fs.close();
                        }
                    }
                }
                // The source is deleted only after the copy completes, which makes this a move; if
                // the copy throws, this step is skipped and the source remains.
                File shapFile = new File(oldPath);
                shapFile.delete();
            }
        } catch (Exception e) {
            GISLog.sysLog("", "复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    private class MyTask extends AsyncTask<String, Integer, Integer> {
        /**
         * Keeps the last non-zero status returned by ZdbToShape, so the task reports 0 only when
         * every layer returned 0.
         */
        int resultState = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isEnd = false;
            // The first progress tick runs one second after the task starts; later ticks come
            // every 500 ms.
            handler.postDelayed(runnable, 1000);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Integer state) {
            super.onPostExecute(state);
            // State 0 shows success and moves the files into per-layer folders; any other value,
            // including -2 for an empty selection, shows failure and moves nothing.
            if (state == 0) {
                Toast.makeText(ExportShapeActivity.this, "Shape导出成功！", Toast.LENGTH_LONG).show();
                copyFileToDirectory();

            } else {
                Toast.makeText(ExportShapeActivity.this, "Shape导出失败！", Toast.LENGTH_LONG).show();
            }
            loadingDialog.dismiss();
            // Set after the dialog closes so the runnable's next tick shows the completion text
            // and stops.
            isEnd = true;

        }


        @Override
        protected Integer doInBackground(String... strings) {
            //获取图层作为导出参数

            selectData = exportShapeAdapter.getSelect();
            if (selectData == null || selectData.size() == 0) {
                return -2;
            } else {
                for (int i = 0; i < selectData.size(); i++) {
                    StatusLayerBean statusLayerBean = selectData.get(i);
                    String layerName = statusLayerBean.getGeometryLayerName();
                    // Updated before each export call so the progress runnable can label the layer
                    // currently being written.
                    tableName = statusLayerBean.getName();
                    //导出为文件

                    int state = mzShapeIO.ZdbToShape(zdbPath, layerName, shapePath, tableName, "", true);

                    if (state != 0) {
                        resultState = state;
                    }
                }
                return resultState;


            }
        }
    }
}
