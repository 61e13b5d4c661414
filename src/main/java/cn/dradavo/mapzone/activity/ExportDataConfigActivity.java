/*
 * Lets the user choose which parts of the current project's configuration to export, name the
 * package and version, and run the export in a background task. initView takes the project name
 * from the folder that holds the last opened map document. It prefills the package name and shows
 * an export folder under the root path. getExportContent builds five fixed entries, each flagged
 * by whether matching files exist in that folder or a table exists in the metadata database. The
 * menu button checks the name, version and selection, then showExportDialog passes the chosen
 * export names to ExportData.exportConfigData and reports result codes 0 and -1.
 */
package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.ExportDataConfigAdapter;
import cn.dradavo.mapzone.bean.ExportDataConfigBean;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.velreria.data_export.ExportData;
import com.velreria.data_update.FileUtils;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;

public class ExportDataConfigActivity extends BaseActivity {

    private EditText etPackageName;
    private EditText etExportVersion;
    private TextView tvExportConfigPath;
    /**
     * Holds the activity itself so the anonymous listeners and dialogs below can use it as their
     * context.
     */
    private Context context = this;
    private ListView listViewExportConfigContent;
    private ExportDataConfigAdapter exportConfigAdapter;
    private String exportPath;
    private String currentProjectName;
    /**
     * Used both as the screen title and as the folder segment in exportPath, so the title always
     * names the folder the export goes to.
     */
    public static final String EXPORT_DIR = "数据配置导出";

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
        setContentView(R.layout.activity_export_data_config);
        setTitle(EXPORT_DIR);
        initView();
        addMenu();
    }

    private void initView() {
        MZLog.MZStabilityLog("");
        etPackageName = findViewById(R.id.export_config_package_name);
        etExportVersion = findViewById(R.id.export_config_version);
        tvExportConfigPath = findViewById(R.id.export_config_path_tv);
        listViewExportConfigContent = findViewById(R.id.export_config_content_listview);

        String rootPath = MapzoneConfig.getInstance().getMZRootPath();
        String dataPath = getCurrentDataPath();
        // The project name is the data folder's own name, e.g. a last document at
        // ".../proj/a.mzmap" gives "proj".
        currentProjectName = new File(dataPath).getName();
        // Default package name is the project name plus a timestamp from DateUtils; the user may
        // edit it before exporting.
        String exportZipPackage = currentProjectName + "_" + DateUtils.getDateTimeNow(5);
        etPackageName.setText(exportZipPackage);

        // Puts the cursor after the prefilled text so typing appends to it.
        etPackageName.setSelection(etPackageName.length());
        // Ends with "/" and is also the target passed to exportConfigData, e.g. root "/r" and
        // project "proj" give "/r/" + EXPORT_DIR + "/proj/".
        exportPath = rootPath + "/" + EXPORT_DIR + "/" + currentProjectName + "/";
        tvExportConfigPath.setText(exportPath);

        ArrayList<ExportDataConfigBean> beans = getExportContent();
        exportConfigAdapter = new ExportDataConfigAdapter(this, beans);
        listViewExportConfigContent.setAdapter(exportConfigAdapter);

    }

    private void addMenu() {
        addMenuButton("导出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = etPackageName.getText().toString();
                // Checks run in order (package name, version, selection); the first one that fails
                // shows a dialog and nothing is exported.
                if (TextUtils.isEmpty(packageName)) {
                    AlertDialogs.getInstance().showCustomViewDialog(context, "导出包名必填");
                } else {
                    String expertVersion = etExportVersion.getText().toString();
                    if (TextUtils.isEmpty(expertVersion)) {
                        AlertDialogs.getInstance().showCustomViewDialog(context, "导出版本必填");
                    } else {
                        ArrayList<ExportDataConfigBean> selectBean = exportConfigAdapter.getSelect();
                        if (selectBean == null || selectBean.size() == 0) {
                            AlertDialogs.getInstance().showCustomViewDialog(context, "请选择要导出的内容");
                        } else {
                            // Only each entry's export name is passed on; the availability flag
                            // from getExportContent is not part of the export request.
                            List<String> selectList = new ArrayList<>();
                            for (ExportDataConfigBean bean : selectBean) {
                                selectList.add(bean.getExportName());
                            }
                            showExportDialog(packageName, expertVersion, selectList);

                        }
                    }

                }
            }
        });

    }

    private void showExportDialog(String packageName, String expertVersion, List<String> selectBean) {
        MZLog.MZStabilityLog("");
        CommonTask commonTask = new CommonTask(context, "请稍等，正在导出...", new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                // The database path is read when the task runs, on its worker side, not when the
                // dialog is built.
                String zdbPath = MapzoneConfig.getInstance().getDataZdbPath();
                ExportData exportData = new ExportData();
                return exportData.exportConfigData(exportPath, zdbPath, packageName, expertVersion, selectBean);
            }

            @Override
            public boolean resultOperate(Context context, Object value) {
                // The export result is cast to int; codes other than 0 and -1 show no message at
                // all.
                int result = (int) value;
                switch (result) {
                    case 0:
                        AlertDialogs.getInstance().showCustomViewDialog(context, "导出成功");
                        break;
                    case -1:
                        AlertDialogs.getInstance().showCustomViewDialog(context, "版本号" + expertVersion + "已被使用，请输入一个未导出过的版本号！");
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        });
        commonTask.execute();


    }

    private String getCurrentDataPath() {
        MZLog.MZStabilityLog("");
        String xmlPath = MapzoneConfig.getInstance().getLastMzmapPath();
        File file = new File(xmlPath);
        return file.getParent();
    }

    private ArrayList<ExportDataConfigBean> getExportContent() {
        ArrayList<ExportDataConfigBean> beans = new ArrayList<>();
        // Each entry is marked available when its source exists: files ending in ".mzmap" or
        // ".cus" are matched by suffix, "表单" is matched with isSuffix false, and the dictionary
        // and check entries depend on their tables.
        beans.add(new ExportDataConfigBean("地图文档", isExistFile(".mzmap", true)));
        beans.add(new ExportDataConfigBean("字典", isTableExist("FL_SYS_BACKUPDICTS")));
        beans.add(new ExportDataConfigBean("质检", isTableExist("FS_DATACHECK_ITEM")));
        beans.add(new ExportDataConfigBean("表单", isExistFile("表单", false)));
        beans.add(new ExportDataConfigBean("高级设置", isExistFile(".cus", true)));
        return beans;
    }

    /**
     * Returns true when FileUtils.getFiles finds at least one match in the current data folder; a
     * null or empty result gives false.
     */
    private boolean isExistFile(String formatString, boolean isSuffix) {
        MZLog.MZStabilityLog("");
        String dataPath = getCurrentDataPath();
        File[] files = FileUtils.getFiles(dataPath, formatString, isSuffix);
        if (files == null || files.length == 0) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isTableExist(String tableName) {
        MZLog.MZStabilityLog("");
        boolean isExist = false;
        IDataProvider metaDataProvider = DataManager.getInstance().getMetaDataProvider();
        // Looks in sqlite_master for a table of exactly this name; any returned row means it
        // exists, while a null or empty record set gives false.
        String sql = "SELECT * FROM sqlite_master where type='table' and name='" + tableName + "'";
        RecordSet recordSet = metaDataProvider.rawQuery(sql);
        if (recordSet != null && recordSet.size() > 0) {
            isExist = true;
        }
        return isExist;
    }
}
