/*
 * Lets the user browse external storage for zip data packages, listing only folders and files
 * whose extension is .zip, starting at the storage root. Each navigation calls initList, which
 * rebuilds infos, sorts it and installs a fresh adapter. Tapping a zip row runs
 * ExDataAnalysisUtils.analysisData in a CommonTask. A non-empty result path opens the project from
 * that path's parent folder, and an empty one shows ExDataAnalysisUtils.errorLog. The return label
 * text doubles as the flag for whether a parent level exists, and both the back key and the label
 * read it before moving up to mReturnPath.
 */
package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.FileManagerAdapter;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.OpenProjectHelper;

import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.calvira.dradavo.utils.MZLog;
import com.tornelor.utils.ExDataAnalysisUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description:  zip，选择数据包
 */
public class ZipSelectActivity extends BaseActivity {
    // 当前目录
    private TextView mCurrentPath;
    // 返回上一级目录
    private TextView mReturn;
    // 列表显示
    private ListView mList;
    // 文件列表项数据容器
    private ArrayList<Map<String, Object>> infos = null;
    //文件管理适配器
    private FileManagerAdapter adapter;
    // 记录上一级目录地址
    private String mReturnPath = null;
    //目录与文件路径分隔线
    private View mPathLine;


    /**
     * Moves up one level and reports the key as handled only when initList has set the return
     * label, which it does for every folder except the root; at the root it returns false.
     */
    @Override
    protected boolean keycodeBack() {
        boolean isDone = false;
        if (mReturn.getText().toString().equals("返回上一级")) {
            initList(mReturnPath);
            isDone = true;
        }
        return isDone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.openzdb_list);
        this.initView();
        setTitle("选择数据包(*.zip)");

        String strLog = "ZipSelectActivity，执行选择数据包";
        MZLog.MZStabilityLog(strLog);
    }

    private void initView() {
        mCurrentPath = (TextView) findViewById(R.id.file_path);
        mPathLine = findViewById(R.id.file_path_line);
        mReturn = (TextView) findViewById(R.id.file_return);
        mList = (ListView) findViewById(R.id.file_list);
        // Row clicks are dispatched by the icon resource stored in each infos entry, so the
        // listener depends on initList filling infos first.
        mList.setOnItemClickListener(clickListener);
        mReturn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same check as keycodeBack: the label is emptied and hidden at the root, so a tap
                // there does nothing.
                if (mReturn.getText().toString().equals("返回上一级")) {
                    initList(mReturnPath);
                }
            }
        });
        //初始化列表
        initList(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * @Description:初始化列表
     */
    private void initList(String currentPath) {
        File currentFile = new File(currentPath);
        // listFiles returns null for a path that is not a readable folder; files.length then
        // throws inside the try below and the list simply shows no rows.
        File[] files = currentFile.listFiles();
        infos = new ArrayList<Map<String, Object>>();
        Map<String, Object> item = new HashMap<String, Object>();
        // Only an exact string match with the storage root counts as the root; there the return
        // row and divider are hidden so browsing cannot go above it.
        if (currentPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_dir);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            //当前路径
            mCurrentPath.setCompoundDrawablePadding(10);
            mCurrentPath.setCompoundDrawables(drawable, null, null, null);
            mCurrentPath.setText("根目录列表");
            //返回上一级
            mReturn.setText("");
            mReturn.setVisibility(View.GONE);
            mPathLine.setVisibility(View.GONE);
        } else {
            //当前路径
            Drawable drawable = getResources().getDrawable(R.drawable.icon_dir);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mReturn.setCompoundDrawables(drawable, null, null, null);
            //返回上一级
            mReturn.setText("返回上一级");
            // Remembers the parent for the back action, e.g. /storage/emulated/0/maps gives
            // /storage/emulated/0, which matches the root on the next initList.
            mReturnPath = currentFile.getParent();//上一级目录
            mCurrentPath.setVisibility(View.VISIBLE);
            mReturn.setVisibility(View.VISIBLE);
            mPathLine.setVisibility(View.VISIBLE);

            mCurrentPath.setText(currentFile.getPath());
        }
        // Any failure while reading entries is only printed, leaving infos holding the rows added
        // so far.
        try {
            for (int i = 0; i < files.length; i++) {
                item = new HashMap<String, Object>();
                File file = files[i];
                if (file.isDirectory()) {
                    item.put("icon", R.drawable.icon_dir);
                    item.put("name", file.getName());
                    item.put("path", file.getAbsolutePath());
                    infos.add(item);
                } else {
                    // The name is lower-cased before comparing, so Data.ZIP is listed as well;
                    // other files are skipped, and directories are always kept so the user can
                    // descend.
                    String extension = FileUtils.getExtension(file.getName()).toLowerCase();
                    if (extension.equals(".zip")) {
                        item.put("icon", R.drawable.icon_xml_map);
                        item.put("name", file.getName());
                        item.put("path", file.getAbsolutePath());
                        infos.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Orders rows by String.compareTo on the name, which is case-sensitive and mixes folders
        // with zips, e.g. Zeta sorts before alpha.
        Comparator<Map<String, Object>> com = new Comparator<Map<String, Object>>() {

            public int compare(Map<String, Object> object1, Map<String, Object> object2) {
                String fileName1 = (String) object1.get("name");
                String fileName2 = (String) object2.get("name");
                return fileName1.compareTo(fileName2);
            }

            @Override
            public boolean equals(Object object) {
                return false;
            }
        };
        Collections.sort(infos, com);
        // A new adapter is built on every listing instead of refreshing the old one, so adapter
        // always matches the current infos.
        adapter = new FileManagerAdapter(this);
        adapter.setFileListInfo(infos);
        mList.setAdapter(adapter);
    }

    private final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
            // The icon id doubles as the row type: icon_dir means folder, icon_xml_map means zip
            // package.
            int resourceId = (int) infos.get(position).get("icon");
            if (resourceId == R.drawable.icon_dir) {
                String path = (String) infos.get(position).get("path");
                initList(path);
            } else {
                if (resourceId == R.drawable.icon_xml_map) {
                    CommonTask mTask = new CommonTask(ZipSelectActivity.this, "正在解析数据包", new CommonTaskListener() {

                        @Override
                        public Object doingOperate() {
                            // Runs the package analysis, reading the path from infos by the tapped
                            // position; it expects analysisData to return the extracted project
                            // file path, or an empty value on failure.
                            return ExDataAnalysisUtils.analysisData((String) infos.get(position).get("path"));

                        }

                        @Override
                        public boolean resultOperate(Context context, Object result) {
                            String projectPath=(String)result;
                            // An empty or null path means the analysis failed, so the stored error
                            // text is both logged and shown to the user with the app name as the
                            // title.
                            if (TextUtils.isEmpty(projectPath)) {
                                MZLog.MZStabilityLog(ExDataAnalysisUtils.errorLog);
                                String appName = getResources().getString(R.string.app_name);

                                AlertDialogs.getInstance().showAlertDialog(ZipSelectActivity.this,appName,ExDataAnalysisUtils.errorLog);
                            } else {
                                MZLog.MZStabilityLog("");
                                //开工程
                                openProject(context, projectPath);
                            }
                            return false;
                        }

                        @Override
                        public void resultCancel(Context context) {

                        }
                    });
                    mTask.execute();
                }
            }
        }
    };

    /**
     * Opens the folder that holds the returned file rather than the file itself, e.g.
     * /data/proj/main.zdb opens /data/proj.
     */
    private void openProject(Context context, String zdbPath) {
        File file = new File(zdbPath);
        String parentDir = file.getParent();
        // 打开工程 上层目录
        OpenProjectHelper.asyncOpenProject(context, parentDir);
    }
}
