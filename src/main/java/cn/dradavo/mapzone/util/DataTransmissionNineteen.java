/*
 * Runs district data downloads and table uploads through a DataTransmissionCASToDistrict, and
 * sends the user to CAS login first when no session exists. The project ID comes from string
 * resources, and an app setting chooses the download flow: version 1, or version 2, which first
 * loads region download info and picks the district from a tree fed by ZQDataProvider. Both
 * variants build their server query by splitting the chosen district code into province-to-village
 * levels and merging in values from an optional DataTransmissionNineTeenListener, which can also
 * take over the start and the end of a download. The exchange object's callbacks later read fields
 * holding the context, the last chosen code and the listener's pre-download map, and onSuccess
 * opens the downloaded project unless the listener handles it.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.zq.ZQDataProvider;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginCASActivity;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tordedor.DataTransmissionCASToDistrict;
import com.tordedor.UploadAndDownMessage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * 数据交换接口父类 使用方法如下（ 1、构造函数写具体的实现类
 **/

public class DataTransmissionNineteen implements UploadAndDownMessage {
    /**
     * okhttp3
     */
    private OkHttpClient okHttpClient;

    /**
     * 数据交换接口
     */
    private DataTransmissionCASToDistrict dataTransmission;

    /**
     * 上下文
     */
    private Context context;
    /**
     * 是否删除旧文件
     */
    private boolean isDeleteOldFile = false;

    /**
     * 上传表集合
     */
    private String uploadTables = null;

    /**
     * 项目权限ID
     */
    private String projectId;

    /**
     * setDataTransmissionListener 接口辅助类
     */
    private DataTransmissionNineTeenListener dataTransmissionListener;
    /**
     * 根据数据下载进行设置
     */
    private DownloadDataListen downloadDataListen;

    /**
     * Map returned by the listener's districtBefore. Each query map built later starts as a copy
     * of it, so the level and user ID keys added afterwards replace entries with the same key.
     */
    private Map<String, Object> beforeMap;

    /**
     * 选择的编码
     */
    private String selectCode;


    /**
     * False unless changed; passed to districtBefore and downloadData when a download starts.
     */
    public void setDeleteOldFile(boolean deleteOldFile) {
        isDeleteOldFile = deleteOldFile;
    }

    public DataTransmissionNineteen(Context context) {
        // The ID is resolved once from resources. The context itself is not kept here;
        // downloadData and uploadData store it.
        projectId = getProjectId(context);
    }

    public String getUploadTables() {
        return uploadTables;
    }

    /**
     * 需要上传的表集合名称，多个用分号分开 zddk;gdzl;dk;zdqsdc
     *
     * @param uploadTables
     */
    public void setUploadTables(String uploadTables) {
        this.uploadTables = uploadTables;
    }


    /**
     * @param dataTransmissionListener
     */
    public void setDataTransmissionListener(DataTransmissionNineTeenListener dataTransmissionListener) {
        this.dataTransmissionListener = dataTransmissionListener;
    }

    public void setDownloadDataListen(DownloadDataListen downloadDataListen) {
        this.downloadDataListen = downloadDataListen;
    }

    @NonNull
    public static String getProjectId(Context context) {
        // Joins the two resource strings with a hyphen when the secondary one is non-empty, so
        // mapzone_id mz with secondary_mapzone_id s1 gives mz-s1; otherwise mapzone_id is returned
        // alone.
        String secondary_mapzoneid = context.getResources().getString(
                R.string.secondary_mapzone_id);
        String mapzoneid = context.getResources().getString(
                R.string.mapzone_id);
        if(!TextUtils.isEmpty(secondary_mapzoneid)) {
            mapzoneid = mapzoneid + "-" + secondary_mapzoneid;
        }
        return mapzoneid;
    }

    /**
     * 下载数据
     *
     * @param context
     */
    public void downloadData(Context context) {
        MZLog.MZStabilityLog("");
        // When not logged in, only the login screen starts: the context field is not updated and
        // no exchange object is built in this call.
        if (!isLogin()) {//没有进行登录，需要先进行登录
            login(context);
        } else {
            // The context must be stored before the exchange object is built, because its
            // constructor receives the field's current value.
            this.context = context;
            initDataTransmission();
        }
    }

    private boolean isLogin() {
        return LoginCAS.getInstance().isLogin();
    }

    /**
     * 上传数据
     */
    public void uploadData(String path, Context context) {
        MZLog.MZStabilityLog("");
        if (!isLogin()) {
            //没有进行登录，需要先进行登录
            login(context);
        } else {
            this.context = context;
            // Uploads use the version 1 exchange object whatever the download version setting is.
            dataTransmission = createDataTransmissionCAS();
            String tables = DataManager.getInstance().getProperties().getUpDateTable();
            if (!TextUtils.isEmpty(tables)) {
                // Tables named in the project properties are appended after a semicolon, so
                // uploadTables zddk with property tables dk;gdzl gives zddk;dk;gdzl. When no
                // uploadTables is set, the property tables are used alone.
                uploadTables = TextUtils.isEmpty(uploadTables) ? tables : uploadTables + ";" + tables;
            }
            dataTransmission.uploadData(path, uploadTables);
        }
    }

    private void login(Context context) {
        // Opens the CAS login screen for request code 291 with this instance's project ID and the
        // login URL; the context has to be an Activity for the cast to succeed.
        Intent intentLogin = new Intent(context, LoginCASActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
        bundle.putString(LoginCAS.VERSION, "1001");
        bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
        bundle.putString(LoginCAS.PROJECTID, projectId);
        bundle.putString(LoginCAS.SERVICE, Constances.LOGIN_URL());// 登录地址
        intentLogin.putExtras(bundle);
        ((Activity) context).startActivityForResult(intentLogin, 291);
    }


    /**
     * 初始化数据交换接口
     */
    public void initDataTransmission() {
        MZLog.MZStabilityLog("");
        /** 设置交换接口 */
        int versionNumber = AppSettingsConfig.getInstance().getDownload_data_get_district_data_version();
        // A setting other than 1 or 2 builds nothing and starts no download.
        if (versionNumber == 1) {
            dataTransmission = createDataTransmissionCAS();
            if (dataTransmissionListener != null) {
                beforeMap = null;
                // If the listener returns null, the download starts here. A non-null map leaves
                // the start to the listener, and that map then seeds every query condition map.
                beforeMap = dataTransmissionListener.districtBefore(dataTransmission, isDeleteOldFile);
                if (beforeMap == null) {
                    dataTransmission.downloadData(isDeleteOldFile);
                }
            } else {
                dataTransmission.downloadData(isDeleteOldFile);
            }
        } else if (versionNumber == 2) {
            dataTransmission = createDataTransmissionCAS2();
            // The version 2 download waits until region download info has loaded. Only the first
            // error message is shown in a dialog, and the flow continues after it.
            ZQDataProvider.getInstance().getDownloadInfo(new ZQDataProvider.InitListen() {
                @Override
                public void onResult(List<String> errorInfo) {
                    if (!errorInfo.isEmpty()) {
                        String title = MapzoneConfig.getInstance().getAppName();
                        AlertDialogs.getInstance().showAlertDialog(context, title, errorInfo.get(0));
                    }
                    if (dataTransmissionListener != null) {
                        beforeMap = null;
                        beforeMap = dataTransmissionListener.districtBefore(dataTransmission, isDeleteOldFile);
                        if (beforeMap == null) {
                            dataTransmission.downloadData(isDeleteOldFile);
                        }
                    } else {
                        dataTransmission.downloadData(isDeleteOldFile);
                    }
                }
            });
        }
    }

    /**
     * 配置获取区域的版本1
     *
     * @return
     */
    private DataTransmissionCASToDistrict createDataTransmissionCAS() {
        // Version 1 variant: the database is named after the district code, query conditions come
        // from getTablecondition, and the after-district step goes to the listener, or returns
        // false when no listener is set.
        DataTransmissionCASToDistrict dataTransmission = new DataTransmissionCASToDistrict(this, context,
                projectId, Constances.SERVICE_URL(),
                Constances.getSERVICE_IP(), Constances.getDataProject(context)) {
            @Override
            public String getZdbName(String districtCode) {
                return districtCode;
            }

            @Override
            public Map<String, Object> getTablecondition(String code) {
                // Also records the code in selectCode, which onSuccess later hands to the
                // listener. For example, code 430102 adds 省 43, 市 4301 and 县 430102, and levels
                // that obtainDistrict leaves at -1 are left out.
                Map<String, Object> map = new HashMap<>();
                if (beforeMap != null) {
                    for (String key : beforeMap.keySet()) {
                        map.put(key, beforeMap.get(key));
                    }
                }

                //获取选择的code
                selectCode = code;
                String[] zqcodes = obtainDistrict(code);
                if (!zqcodes[0].equals("-1"))
                    map.put("省", zqcodes[0]);
                if (!zqcodes[1].equals("-1"))
                    map.put("市", zqcodes[1]);
                if (!zqcodes[2].equals("-1"))
                    map.put("县", zqcodes[2]);
                if (!zqcodes[3].equals("-1"))
                    map.put("乡", zqcodes[3]);
                if (!zqcodes[4].equals("-1"))
                    map.put("村", zqcodes[4]);

                map.put("用户ID", LoginCAS.getInstance().getLoginInfo().getUserID());

                if (dataTransmissionListener != null) {
                    // The listener's return value is ignored, so it must change the passed map in
                    // place for its conditions to count.
                    dataTransmissionListener.getTablecondition(code, map);
                }
                return map;
            }

            @Override
            public boolean districtAfter(final AlertDialog alertDialog,
                                         DataTransmissionCASToDistrict dataTransmissionCASToDistrict,
                                         Map<String, Object> selectZQMap, String zdbFilePath,
                                         Context context) {

                if (dataTransmissionListener != null) {
                    return dataTransmissionListener.districtAfter(alertDialog,
                            dataTransmissionCASToDistrict, selectZQMap, zdbFilePath, context);
                } else {
                    return false;
                }

            }
        };
        return dataTransmission;
    }

    /**
     * 配置获取区域的版本2
     *
     * @return
     */
    private DataTransmissionCASToDistrict createDataTransmissionCAS2() {
        // Version 2 variant: beyond the version 1 hooks, it lets the user pick a node from a
        // district tree fed by ZQDataProvider, checks the node before download and builds the
        // download parameters from it.
        DataTransmissionCASToDistrict dataTransmission = new DataTransmissionCASToDistrict(this, context, projectId,
                Constances.SERVICE_URL(), Constances.getSERVICE_IP(), Constances.getDataProject(context)) {
            @Override
            public String getZdbName(String districtCode) {
                return districtCode;
            }

            @Override
            public Map<String, Object> getTablecondition(String code) {
                Map<String, Object> map = new HashMap<>();
                if (beforeMap != null) {
                    for (String key : beforeMap.keySet()) {
                        map.put(key, beforeMap.get(key));
                    }
                }
                selectCode = code;
                String[] zqcodes = obtainDistrict(code);
                if (!zqcodes[0].equals("-1")) {
                    map.put("省", zqcodes[0]);
                }
                if (!zqcodes[1].equals("-1")) {
                    map.put("市", zqcodes[1]);
                }
                if (!zqcodes[2].equals("-1")) {
                    map.put("县", zqcodes[2]);
                }
                if (!zqcodes[3].equals("-1")) {
                    map.put("乡", zqcodes[3]);
                }
                if (!zqcodes[4].equals("-1")) {
                    map.put("村", zqcodes[4]);
                }
                map.put("用户ID", LoginCAS.getInstance().getLoginInfo().getUserID());
                if (dataTransmissionListener != null) {
                    dataTransmissionListener.getTablecondition(code, map);
                }
                return map;
            }

            @Override
            public boolean beforeDownload(Context context, TreeAdapterBean selectBean) {
                // Routes through the public beforeDownload so a subclass can stop a download; the
                // default lets it proceed.
                return DataTransmissionNineteen.this.beforeDownload(context, this, selectBean);
            }

            @Override
            public boolean districtAfter(AlertDialog alertDialog,
                                         DataTransmissionCASToDistrict dataTransmissionCASToDistrict,
                                         Map<String, Object> map, String zdbFilePath, Context context) {
                if (dataTransmissionListener != null) {
                    return dataTransmissionListener.districtAfter(alertDialog, dataTransmissionCASToDistrict, map, zdbFilePath, context);
                } else {
                    return false;
                }
            }

            @Override
            public boolean isAllowDownload(TreeAdapterBean selectBean) {
                // The optional DownloadDataListen can refuse a node first; otherwise
                // ZQDataProvider decides by the node's level.
                if (downloadDataListen != null) {
                    if (!downloadDataListen.isAllowDownload(selectBean)) {
                        return false;
                    }
                }
                int level = selectBean.getLevel();
                return ZQDataProvider.getInstance().isAllowDownload(level);
            }

            @Override
            public Map<String, Object> initDownloadParam(TreeAdapterBean selectBean) {
                // The node's name serves as its district code. The query map is extended with code
                // and with the level as a string, so level 3 becomes "3".
                String code = selectBean.getName();
                Map<String, Object> param = getTablecondition(code);
                param.put("code", code);
                param.put("level", Integer.toString(selectBean.getLevel()));
                return param;
            }

            @Override
            public void loadDistrict(TreeAdapterBean node) {
                // Child districts are fetched for the node's name and description, and this
                // exchange object is passed as the last argument.
                ZQDataProvider.getInstance().getNodeChildren(DataTransmissionNineteen.this.context, node.getName(), node.getDesc(), this);
            }

            @Override
            public List<TreeAdapterBean> initDistrictDatas(List<TreeAdapterBean> mDatas) {
                // The tree root is a copy of the user's region from ZQDataProvider. Without one,
                // it is built from the login info: the region code is both the name and the
                // numeric ID (ID 0 if the code does not parse as an int), with parent ID 0 and
                // level 0.
                TreeAdapterBean user = ZQDataProvider.getInstance().getUserZQ();
                if (user != null) {
                    mDatas.add(new TreeAdapterBean(user.get_id(), user.getpId(), user.getName(), user.getDesc(), user.getLevel()));
                } else {
                    String zqCode = LoginCAS.getInstance().getLoginInfo().getZqcode();
                    int id = 0;
                    try {
                        id = Integer.parseInt(zqCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mDatas.add(new TreeAdapterBean(id, 0L, zqCode, LoginCAS.getInstance().getLoginInfo().getZqInfo(), 0));
                }
                return mDatas;
            }
        };
        return dataTransmission;
    }

    /**
     * Hook for subclasses, called by the version 2 exchange object before each download; returning
     * true lets the download go ahead.
     */
    public boolean beforeDownload(Context context, DataTransmissionCASToDistrict dataTransmissionCASToDistrict, TreeAdapterBean selectBean) {
        return true;
    }

    /**
     * 获取选择的编码是属于哪些等级
     */
    private String[] obtainDistrict(String code) {
        MZLog.MZStabilityLog("");
        // Five slots for province, city, county, township and village, each -1 until filled. A
        // code of 2, 4, 6, 9 or 12 characters fills that many leading levels by prefix, so
        // 430102001 gives 43, 4301, 430102 and 430102001. Lengths 5, 7, 8, 10, 11 or above 12
        // leave every slot at -1.
        String[] strings = new String[]{"-1", "-1", "-1", "-1", "-1"};
        if (code.length() <= 2) {
            strings[0] = code.substring(0, 2);
        } else if (code.length() <= 4) {
            strings[0] = code.substring(0, 2);
            strings[1] = code.substring(0, 4);
        } else if (code.length() == 6) {
            strings[0] = code.substring(0, 2);
            strings[1] = code.substring(0, 4);
            strings[2] = code.substring(0, 6);
        } else if (code.length() == 9) {
            strings[0] = code.substring(0, 2);
            strings[1] = code.substring(0, 4);
            strings[2] = code.substring(0, 6);
            strings[3] = code;
        } else if (code.length() == 12) {
            strings[0] = code.substring(0, 2);
            strings[1] = code.substring(0, 4);
            strings[2] = code.substring(0, 6);
            strings[3] = code.substring(0, 9);
            strings[4] = code;
        }
        return strings;
    }


    /**
     * Progress and failure messages are not acted on here.
     */
    @Override
    public void onReceiveMessage(int schedule, String State, Object object) {

    }

    @Override
    public void onFail(String State, Object object) {

    }

    @Override
    public void onSuccess(String State, Object object) {
        // State carries the path of the downloaded project folder; if that path does not exist,
        // the call ends without opening anything.
        File path = new File(State);
        if (!path.exists()) {
            return;
        }
        if (dataTransmissionListener == null) {
            openProject(path);
        } else {
            //判断onDownLoadSuccess 返回值false 执行下一步
            boolean flag = dataTransmissionListener.onDownLoadSuccess(selectCode, dataTransmission.getmDatas(), context);
            if (!flag) {
                openProject(path);
            }
        }
    }

    /**
     * 打开工程
     *
     * @param path
     */
    private void openProject(File path) {
        String projectDir = path.getAbsolutePath();
        MZLog.MZStabilityLog("打开工程");
        // Opening runs asynchronously with the stored context.
        OpenProjectHelper.asyncOpenProject(context, projectDir);
    }

    /**
     * Optional per-node check, consulted by the version 2 exchange object before ZQDataProvider's
     * level check.
     */
    public interface DownloadDataListen {
        boolean isAllowDownload(TreeAdapterBean treeAdapterBean);

    }

}
