/*
 * Lets the user browse external storage for a database file and then either imports it as a
 * project or passes it on to the dictionary import screen. The openWith intent extra, read in
 * onCreate, picks which one. initList rebuilds the list and header for one folder and records that
 * folder's parent, so the back key and the return row can step up. The click listener either goes
 * into a folder or branches on openWith. Project import copies the .zdb and the first .zmd beside
 * it into a data folder named after the file, then opens it. Dictionary import may first copy the
 * folder's files to a cache folder and run ProcessDataUtil on the copies before it launches
 * ImportDictionaryActivity.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.FileManagerAdapter;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.OpenProjectHelper;

import com.draderio.mapzone.data.core.ProcessDataUtil;
import com.calvira.dradavo.asynctask.CommonTask;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * File browser that starts at external storage and lists folders and .zdb files. In dictionary
 * mode it also lists dradavo.zmd. The openWith extra selects between importing a zdb project and
 * importing dictionaries.
 */
public class OpenZdbActivity extends BaseActivity {

    /**
     * Name of the folder under MapzoneConfig's root path that copyDataToCachePath wipes and
     * refills before each dictionary processing run.
     */
    public static final String IMPORT_DICTIONARY_CACHE_DIR = "ImportDictionaryCache";

    /**
     * 由不同传入参数 openWith 来控制该界面是导入zdb，还是导入字典
     */
    public static final String INTENT_KEY_OPEN_WITH = "openWith";
    /**
     * Default mode, also used when the intent carries no openWith extra. Any value other than 1
     * gets the dictionary title and dictionary click handling, but only 2 also lists dradavo.zmd.
     */
    public static final int OPEN_WITH_IMPORT_ZDB = 1;
    public static final int OPEN_WITH_IMPORT_DICTIONARY = 2;

    private TextView mCurrentPath;
    private View mPathLine;
    private TextView mReturn;
    private ListView mList;
    /**
     * Set only when a non-root folder is shown, and read only while the return row says 返回上一级, so
     * at the root it is never used.
     */
    private String mReturnPath = null;  //上一级路径
    /**
     * One map per row with icon, name and path keys. The click listener and importZDBData read it
     * by list position, so it must keep the same order as the data handed to the adapter.
     */
    private ArrayList<Map<String, Object>> infos = null;
    private FileManagerAdapter adapter;

    //打开方式
    private int openWith = OPEN_WITH_IMPORT_ZDB;

    /**
     * Returns true when the key was used to move up one folder. The return row's text doubles as
     * the "below root" flag: initList sets it to 返回上一级 only for non-root folders and clears it at
     * the root. At the root this returns false, so the key is not treated as consumed here.
     */
    @Override
    protected boolean keycodeBack() {

        boolean isUsed = false;

        if (mReturn.getText().toString().equals("返回上一级")) {

            initList(mReturnPath);

            isUsed = true;
        }

        return isUsed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.openzdb_list);

        MZLog.MZStabilityLog("OpenZdbActivity，执行导入字典");

        Intent intent = getIntent();
        // Read before setTitle and initView because both the title and the first listing's
        // filtering depend on the mode.
        openWith = intent.getIntExtra(INTENT_KEY_OPEN_WITH, OPEN_WITH_IMPORT_ZDB);

        setTitle(getTitleName());

        // 初始化
        initView();
    }

    /**
     * Only the value 1 gives 导入zdb. Every other openWith value, including unknown ones, gets 导入字典.
     */
    @NonNull
    private String getTitleName() {
        String title;

        if (openWith == OPEN_WITH_IMPORT_ZDB) {
            title = "导入zdb";
        } else {
            title = "导入字典";
        }
        return title;
    }

    /**
     * 初始化控件
     */
    private void initView() {

        //当前路径
        mCurrentPath = (TextView)findViewById(R.id.file_path);
        // The separator line is hidden and shown together with the return row in initList.
        mPathLine = findViewById(R.id.file_path_line);
        mReturn = (TextView)findViewById(R.id.file_return);
        //文件列表对象
        mList = (ListView)findViewById(R.id.file_list);
        //绑定
        mList.setOnItemClickListener(clickListener);

        //返回上一级回调
        mReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same text check as keycodeBack, so a tap does nothing at the root, where
                // initList has cleared the text and hidden the row.
                if (mReturn.getText().toString().equals("返回上一级")) {
                    initList(mReturnPath);
                }
            }
        });

        // The first listing is the storage root. initList recognises it by comparing against this
        // same absolute path string, so the header shows 根目录列表 and the return row starts hidden.
        initList(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * 初始化文件列表
     * 对目录path下面的文件进行遍历，显示（文件名，图标等）
     */
    private void initList(String path) {

        File rootFile = new File(path);
        // listFiles gives null when the path is not a readable folder. The loop below then throws,
        // the catch swallows it, and an empty list is shown with the header already updated.
        File[] rootFiles = rootFile.listFiles();

        infos = new ArrayList<Map<String, Object>>();

        Map<String, Object> item = new HashMap<String, Object>();

        // Root detection is an exact string match with the storage root's absolute path.
        if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            //根目录列表
            Drawable img = getResources().getDrawable(R.drawable.icon_dir);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            mCurrentPath.setCompoundDrawablePadding(10);
            mCurrentPath.setCompoundDrawables(img, null, null, null);
            mCurrentPath.setText("根目录列表");
            // Clearing the text is what stops keycodeBack and the return row from moving up while
            // the root is shown.
            mReturn.setText("");
            mReturn.setVisibility(View.GONE);
            mPathLine.setVisibility(View.GONE);
        } else {
            //非根目录列表
            Drawable back = getResources().getDrawable(R.drawable.icon_dir);
            back.setBounds(0, 0, back.getMinimumWidth(), back.getMinimumHeight());
            mReturn.setCompoundDrawables(back, null, null, null);
            mReturn.setText("返回上一级");
            // Example: at /storage/emulated/0/Data the parent is /storage/emulated/0, which equals
            // the root path, so going back shows the root view again rather than a subfolder.
            mReturnPath = rootFile.getParent();
            mCurrentPath.setVisibility(View.VISIBLE);
            mReturn.setVisibility(View.VISIBLE);
            mPathLine.setVisibility(View.VISIBLE);
            mCurrentPath.setText(rootFile.getPath());
        }

        try {
            // Three kinds of entry are kept. First, folders. Second, files whose extension from
            // FileUtils.getExtension (compared with its leading dot) is .zdb in any case. Third,
            // in mode 2 only, a file named dradavo.zmd in any case. Everything else is left out,
            // including other .zmd files.
            for(int i = 0; i < rootFiles.length; i++)
            {
                item = new HashMap<String, Object>();
                File temp = rootFiles[i];
                //如果是文件夹
                if (temp.isDirectory()) {
                    // The icon is a drawable resource id. The name is what the comparator and the
                    // import prompts use, and the path is what the click listener opens.
                    item.put("icon",R.drawable.icon_dir);
                    item.put("name", temp.getName());
                    item.put("path", temp.getAbsolutePath());
                    infos.add(item);
                    //如果是zdb文件
                } else if (FileUtils.getExtension(temp.getName()).toLowerCase().equals(".zdb")) {

                    item.put("icon",R.drawable.icon_xml_map);
                    item.put("name", temp.getName());
                    item.put("path", temp.getAbsolutePath());
                    infos.add(item);
                    //导入字典时也显示forestar.zmd
                } else if (openWith == OPEN_WITH_IMPORT_DICTIONARY
                        && temp.getName().toLowerCase().equals("dradavo.zmd")){
                    item.put("icon",R.drawable.icon_xml_map);
                    item.put("name", temp.getName());
                    item.put("path", temp.getAbsolutePath());
                    infos.add(item);
                }

            }
        } catch (Exception e) {

            e.printStackTrace();

        }
        //排序
        Comparator<Map<String, Object>> comparator = new Comparator<Map<String, Object>>() {

            @Override
            public boolean equals(Object object) {

                return false;
            }

            /**
             * 按名称排序，不区分大小写，也不区分文件夹和文件
             */
            @Override
            public int compare(Map<String, Object> map1, Map<String, Object> map2) {

                String name1 = (String)map1.get("name");
                String name2 = (String)map2.get("name");

                // Example: entries Beta, alpha.zdb and Gamma are listed as alpha.zdb, Beta, Gamma.
                return name1.toLowerCase().compareTo(name2.toLowerCase());
            }
        };

        // Sorting happens before the adapter gets the list, so adapter positions line up with
        // indices into infos.
        Collections.sort(infos, comparator);

        // A fresh adapter is built on every call, replacing the previous folder's listing as a
        // whole.
        adapter = new FileManagerAdapter(this);

        adapter.setFileListInfo(infos);

        mList.setAdapter(adapter);
    }

    /**
     * 点击事件
     */
    private final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {

            // The path is taken from the row map at the clicked position, and the folder test is
            // made on the file as it is now.
            final File file = new File(
                    (String) infos.get(position).get("path"));

            if (file.isDirectory()) {

                String path=(String)infos.get(position).get("path");

                // Going into a folder rebuilds infos and the header, and records the clicked
                // folder's parent as the new return target.
                initList(path);

            } else if(openWith == OPEN_WITH_IMPORT_ZDB){ //普通zdb数据

                // Only the position is passed. importZDBData reads the name and path from infos
                // itself when the user confirms.
                importZDBData(position);

            }else {//字典zdb数据

                // In dictionary mode any clicked file, whether .zdb or dradavo.zmd, is treated as
                // the dictionary source.
                importDictionaryData(file.getAbsolutePath());

            }
        }
    };

    /**
     * 导入字典，需要整理时先复制到缓存目录并整理数据，再打开字典导入界面
     * @param zdbFile 字典文件
     */
    private void importDictionaryData(final String zdbFile) {

        // Logs the chosen path for stability tracing before anything else happens.
        MZLog.MZStabilityLog("zdbFile = " + zdbFile);

        // This is the chosen file's folder, or an empty string when the file no longer exists.
        // ProcessDataUtil decides from that folder whether processing is needed.
        String projectDir = getProjectPath(zdbFile);

        boolean dataNeedProcessed = ProcessDataUtil.getInstance().isDataNeedProcessed(projectDir);
        // When no processing is needed, the chosen file itself goes to ImportDictionaryActivity.
        // Otherwise the folder's files are copied to the cache and processed there, so processing
        // runs on the copies rather than the chosen files.
        if (!dataNeedProcessed){
            loadDictionaries(zdbFile);
        }else {

            // A one-element array lets the background callback hand the cache path to
            // resultOperate. Anonymous classes can only capture final locals, but the array's slot
            // can still be written.
            final String[] copyCacheZDBPath = new String[1];

            CommonTaskListener taskListener = new CommonTaskListener() {

                @Override
                public Object doingOperate() {
                    // The -1 stays when nothing was copied, so an empty copy result shows the same
                    // 没有找到可用的数据库文件 message as a -1 result code.
                    int result = -1;
                    copyCacheZDBPath[0] = copyDataToCachePath(zdbFile);
                    if (!TextUtils.isEmpty(copyCacheZDBPath[0])){
                        result = ProcessDataUtil.getInstance().disposeData(copyCacheZDBPath[0]);
                    }
                    return result;
                }

                @Override
                public void resultOperate(Context context, Object obj) {

                    // Codes -1, -2, -3 and -10 to -12 map to fixed messages, and -3 takes its text
                    // from ProcessDataUtil.getErrorInfo. Any other code counts as success unless
                    // ProcessDataUtil's error list has entries. An empty message is the only path
                    // to loadDictionaries.
                    if (obj instanceof Integer){//整理结果码

                        int value = (Integer)obj;
                        String errorMsg = "";

                        switch (value){
                            case -1:
                                errorMsg = "没有找到可用的数据库文件。";
                                break;
                            case -2:
                                errorMsg = "当前打开的工程目录内包含两个zdb文件，请处理后再打开";
                                break;
                            case -3:
                                errorMsg = ProcessDataUtil.getErrorInfo();
                                break;
                            case -10:
                                errorMsg = "整理表 FS_DATA_DATAREG 时出错，请检查数据后再打开";
                                break;
                            case -11:
                                errorMsg = "整理表 FL_SYS_TABLE 时出错，请检查数据后再打开";
                                break;
                            case -12:
                                errorMsg = "整理表 FL_SYS_TABLEMETADATA 时出错，请检查数据后再打开";
                                break;
                            default:
                                ArrayList<StackTraceElement[]> errorList = ProcessDataUtil.getInstance().getErrorList();
                                if (errorList.size() > 0){
                                    errorMsg = "整理数据出现异常，无法导入字典";
                                }
                                break;
                        }

                        if (!TextUtils.isEmpty(errorMsg)){
                            // On an error the dialog only closes itself, and the user stays on the
                            // browser to choose another file.
                            AlertDialogs.getInstance().showCustomViewDialog(
                                    context,
                                    Constances.app_name,
                                    errorMsg, true,
                                    new AlertDialogs.DialogOnClickListener() {
                                @Override
                                public void onClickListener(View v, Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }else {
                            // After processing, the cache copy, not the chosen file, is what
                            // ImportDictionaryActivity receives.
                            loadDictionaries(copyCacheZDBPath[0]);
                        }

                    }
                }

                @Override
                public void resultCancel(Context context) {

                }
            };
            // The task shows the load_data string while copying and processing run. resultOperate
            // then inspects the Integer that doingOperate returned.
            CommonTask commonTask = new CommonTask(context, R.string.load_data, false, taskListener);
            commonTask.execute();
        }
    }

    /**
     * Clears the cache folder, then copies dradavo.zmd and the chosen .zdb (every .zdb when the
     * chosen file is not a .zdb) from the chosen file's folder into it. It returns the cache path
     * of the copied .zdb (the last in listing order when several), or "" when none was copied.
     */
    private String copyDataToCachePath(String zdbPath) {

        // getCacheDataDir ends with a slash, so file names are appended to it directly below.
        String targetPath = getCacheDataDir();
        File targetFile = new File(targetPath);
        // Wiping the folder first keeps files from an earlier run out of this run's processing.
        FileUtils.deleteDir(targetFile.getAbsolutePath());
        if (!targetFile.exists()){
            targetFile.mkdirs();
        }
        File projectDir = new File(zdbPath).getParentFile();

        // Only plain files count. Matching trims and lower-cases the name, so A.ZDB and
        // Dradavo.zmd are picked up too.
        File[] files = projectDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {

                if (!pathname.isDirectory()) {//如果是文件

                    String name = pathname.getName();

                    if (name.trim().toLowerCase().endsWith(".zdb") || name.trim().toLowerCase().equals("dradavo.zmd")) {

                        return true;

                    }
                }

                return false;
            }
        });

        String zdbFile = "";
        String chosenName = new File(zdbPath).getName();
        boolean chosenIsZdb = chosenName.trim().toLowerCase().endsWith(".zdb");
        for (File file : files){
            String fileName = file.getName();
            // Example: choosing /sd/p/a.zdb in a folder holding a.zdb, b.zdb and dradavo.zmd
            // copies a.zdb and dradavo.zmd and returns the cache path ending in a.zdb. Choosing
            // dradavo.zmd instead copies all three and returns whichever .zdb came last in the
            // listing.
            if (chosenIsZdb && fileName.trim().toLowerCase().endsWith(".zdb")
                    && !fileName.equals(chosenName)){
                continue;
            }
            String targetFilePath = targetPath + file.getName();
            if (fileName.trim().toLowerCase().endsWith(".zdb")){
                zdbFile = targetFilePath;
            }
            // Each file keeps its own name inside the cache folder.
            FileUtils.copyFile(file.getAbsolutePath(), targetFilePath);
        }

        return zdbFile;
    }

    /**
     * The path is rebuilt from MapzoneConfig's root path on every call. The trailing slash is
     * relied on by copyDataToCachePath.
     */
    public String getCacheDataDir() {

        return MapzoneConfig.getInstance().getMZRootPath()
                + "/" + IMPORT_DICTIONARY_CACHE_DIR + "/";

    }

    /**
     * Passes the path under the zdbPath extra and finishes this screen, so leaving the import
     * screen does not come back to the browser.
     */
    private void loadDictionaries(String zdbFile) {

        Intent intent = new Intent(OpenZdbActivity.this, ImportDictionaryActivity.class);
        intent.putExtra("zdbPath", zdbFile);
        startActivity(intent);
        finish();
    }

    private String getProjectPath(String zdbFile) {

        File zdbFileInstance = new File(zdbFile);

        String projectPath = "";

        // A missing file gives an empty string instead of its parent folder.
        if (zdbFileInstance.exists()){
            projectPath = zdbFileInstance.getParentFile().getAbsolutePath();
        }

        return projectPath;
    }

    /**
     * 导入普通的zdb项目
     * @param position
     */
    private void importZDBData(final int position) {

        // The prompt names the file as listed, before any folder or space checks run.
        String tipStr = "是否把" + (String) infos.get(position).get("name")
                + "导入到当前数据目录下";

        AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name,
                tipStr,
                false, new AlertDialogs.DialogOnClickListener() {

                    @Override
                    public void onClickListener(View v, Dialog dialog) {
                        // Both buttons report through this one callback. Only dialog_cancel is
                        // treated as a refusal, and any other view id counts as confirmation.
                        if (v.getId() == R.id.dialog_cancel) {
                            dialog.dismiss();
                        } else {
                            // 文件名作为新创建的文件夹名字
                            String dirName = (String) infos.get(position)
                                    .get("name");
                            // The folder name drops only the last extension, so forest.v2.zdb
                            // becomes forest.v2.
                            dirName = dirName
                                    .substring(0, dirName.lastIndexOf("."));

                            // 空间不足
                            if (!FileUtils.hasEnoughMemory((String) infos.get(
                                    position).get("path"))) {
                                MZLog.MZStabilityLog("存储空间不足");
                                Toast.makeText(OpenZdbActivity.this, "存储空间不足",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }

                            // The project folder sits directly under MapzoneConfig's data path,
                            // named after the file without its extension.
                            final File dirFile = new File(MapzoneConfig.getInstance().getMZDataPath() + "/" + dirName);

                            // A missing folder is created and filled straight away. An existing
                            // one needs a second confirmation and is then emptied and refilled.
                            if (!dirFile.exists()) {
                                dirFile.mkdirs();
                            } else {
                                String tipStr = (String) infos.get(position)
                                        .get("name") + "在数据目录已存在，是否覆盖";
                                AlertDialogs.getInstance().showCustomViewDialog(
                                        OpenZdbActivity.this,
                                        Constances.app_name, tipStr, false,
                                        new AlertDialogs.DialogOnClickListener() {

                                            @Override
                                            public void onClickListener(View v,
                                                                        final Dialog dialog) {
                                                // Dismissed before the cancel check, so either
                                                // choice closes the overwrite prompt.
                                                dialog.dismiss();

                                                if (v.getId() == R.id.dialog_cancel) {
                                                    return;
                                                }

                                                CommonTaskListener listener = new CommonTaskListener() {

                                                    @Override
                                                    public Object doingOperate() {

                                                        // 删除原有文件
                                                        FileUtils.deleteDir(dirFile
                                                                .getAbsolutePath());
                                                        // 创建文件夹
                                                        dirFile.mkdirs();
                                                        // 复制文件
                                                        FileUtils.copyFile(
                                                                (String) infos
                                                                        .get(position).get(
                                                                        "path"),
                                                                dirFile.getAbsolutePath()
                                                                        + "/"
                                                                        + (String) infos
                                                                        .get(position).get(
                                                                                "name"));
                                                        // 查找Zmd文件
                                                        File curTempFile = new File(
                                                                (String) infos.get(
                                                                        position).get(
                                                                        "path"));
                                                        // Only the first .zmd in the source folder's listing
                                                        // order is copied beside the .zdb. With none
                                                        // present, only the .zdb is copied.
                                                        File[] zmdFiles = curTempFile
                                                                .getParentFile()
                                                                .listFiles(new FilenameFilter() {
                                                                    @Override
                                                                    public boolean accept(
                                                                            File dir,
                                                                            String filename) {

                                                                        return (FileUtils
                                                                                .getExtension(
                                                                                        filename)
                                                                                .toLowerCase()
                                                                                .equals(".zmd"));
                                                                    }
                                                                });
                                                        if (zmdFiles != null
                                                                && zmdFiles.length > 0) {
                                                            FileUtils
                                                                    .copyFile(
                                                                            zmdFiles[0].getAbsolutePath(),
                                                                            dirFile.getAbsolutePath()
                                                                                    + "/"
                                                                                    + zmdFiles[0].getName());
                                                        }
                                                        return null;
                                                    }

                                                    @Override
                                                    public void resultOperate(
                                                            Context context,
                                                            Object result) {

                                                        String projectDir = dirFile.getAbsolutePath();

                                                        MZLog.MZStabilityLog("OpenZdbActivity 覆盖 ：projectDir = " + projectDir);

                                                        // The project is opened from the data folder copy,
                                                        // not from the browsed location.
                                                        OpenProjectHelper.asyncOpenProject(context, projectDir);
                                                    }

                                                    @Override
                                                    public void resultCancel(
                                                            Context context) {
                                                    }
                                                };
                                                CommonTask task = new CommonTask(
                                                        OpenZdbActivity.this,
                                                        R.string.loading, false,
                                                        listener);
                                                task.execute();
                                            }
                                        });
                                // Returning here stops the fresh-folder copy below from also
                                // running. Overwriting then proceeds only from the second prompt's
                                // callback.
                                return;
                            }

                            // Same copy steps as the overwrite branch without the delete, since
                            // the folder was just created empty.
                            CommonTaskListener listener = new CommonTaskListener() {

                                @Override
                                public Object doingOperate() {

                                    // 复制文件
                                    FileUtils.copyFile((String) infos.get(
                                            position).get("path"), dirFile
                                            .getAbsolutePath()
                                            + "/"
                                            + (String) infos.get(position)
                                            .get("name")
                                    );

                                    // 查找Zmd文件
                                    File curTempFile = new File(
                                            (String) infos.get(position).get(
                                                    "path"));
                                    // The extension match ignores case, so any .zmd in the source
                                    // folder, not just dradavo.zmd, may be the one copied.
                                    File[] zmdFiles = curTempFile.getParentFile()
                                            .listFiles(new FilenameFilter() {
                                                @Override
                                                public boolean accept(File dir,
                                                                      String filename) {

                                                    return (FileUtils
                                                            .getExtension(
                                                                    filename)
                                                            .toLowerCase()
                                                            .equals(".zmd"));
                                                }
                                            });
                                    if (zmdFiles != null && zmdFiles.length > 0) {

                                        FileUtils.copyFile(zmdFiles[0].getAbsolutePath(),
                                                dirFile.getAbsolutePath() + "/" + zmdFiles[0].getName());

                                    }

                                    return null;

                                }

                                @Override
                                public void resultOperate(Context context, Object result) {

                                    String projectDir = dirFile.getAbsolutePath();

                                    MZLog.MZStabilityLog("OpenZdbActivity ：projectDir = " + projectDir);

                                    // Opening starts from the task's result callback, after the
                                    // copying in doingOperate has finished.
                                    OpenProjectHelper.asyncOpenProject(context, projectDir);
                                }

                                @Override
                                public void resultCancel(Context context) {

                                }
                            };
                            CommonTask task = new CommonTask(OpenZdbActivity.this,
                                    R.string.loading, false, listener);
                            task.execute();
                        }
                    }
                }
        );

    }

}
