/*
 * Sets up the process-wide state when the app starts, tracks the app's screens, reacts to licence
 * checks and handles shutdown. onCreate runs the startup steps in a fixed order: layout tuning,
 * database engine, config, lifecycle hooks, a crash-marker check that can end the process, native
 * library, licence listeners, a one-time GNSS parameter pass, data-transfer objects, logging and
 * routing. Activities and fragments share one stack with the newest at index 0, and the close,
 * return and finish methods walk it. Licence results are posted to a Handler, which shows dialogs
 * over the last resumed activity. exitApp closes the project, and closeApp then stops services,
 * clears fragments and activities and kills the process.
 */
package cn.dradavo.mapzone.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.AuthorizationActivity;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.CoordinateParameterActivity;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.bussiness.MzRoute;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.form.IFormCellValueChangeListen;
import cn.dradavo.mapzone.fragment.SidebarChildListFragment;
import cn.dradavo.mapzone.listen.CheckRuleListen;
import cn.dradavo.mapzone.listen.ChildTableListen;
import cn.dradavo.mapzone.listen.ProjectOperationListen;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.service.TrackService;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.BackupUtils;
import cn.dradavo.mapzone.util.DataTransmission;
import cn.dradavo.mapzone.util.DataTransmissionNineteen;
import cn.dradavo.mapzone.util.DataTransmission_new;
import cn.dradavo.mapzone.util.Notify;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.util.UncaughtExceptionHandlerImpl;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzone.wiget.offline.MzOfflineService;
import cn.dradavo.mapzoneloginmodule.LoginCASActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvetec.api.InitialSo;
import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.utils.LayoutAdaption;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.welleren.AuthorizationGPSResultListener;
import com.welleren.AuthorizationManager;
import com.welleren.AuthorizationResultListener;
import com.welleren.ModuleBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * ClassName: MapzoneApplication
 * Description: 应用全局对象，管理界面栈、授权结果回调及前后台状态
 */
public class MapzoneApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null for any caller that runs before that
     * point.
     */
    private static MapzoneApplication instance;

    /**
     * Holds Activity and Fragment objects together; addStack puts each new entry at index 0, so
     * index 0 is the newest entry.
     */
    private Stack<Object> stack = new Stack<>();

    /**
     * Created lazily by the first background transition in onStop and reused after that.
     */
    public Notify appStateNotify;
    public static final int STATE_ONSTOP = 0, STATE_ONRESUME = 1;

    public static final int MESSAGE_WHAT_OFFLINE_DOWLOAD_START = 2;
    public static final int MESSAGE_WHAT_OFFLINE_DOWLOAD_SUCCEED = 3;

    /**
     * Starts at -1, so onResume does nothing until onStop has recorded STATE_ONSTOP at least once.
     */
    public int appState = -1;

    private MapControl mainMapControl;

    // GPS定位服务
    private LocationService mLocationService;

    private DataTransmission dataTransmission;

    private DataTransmissionNineteen dataTransmissionNineteen;

    private BackupUtils backupUtils;

    public DataTransmission_new dataTransmission_new;

    private boolean mIsBound;

    private ServiceConnection mConnection;

    private SidebarChildListFragment.ChildListIsShowCreate childListIsShowCreate;

    private Context context;

    /**
     * Updated on every activity resume; the licence dialogs and AuthorizationActivity launches use
     * it as their Context and stay null-sensitive until the first resume.
     */
    private Activity showActivity;

    private ChildTableListen childTableListen;

    public SidebarChildListFragment.ChildListIsShowCreate getChildListIsShowCreate() {
        return childListIsShowCreate;
    }

    public void setChildListIsShowCreate(SidebarChildListFragment.ChildListIsShowCreate childListIsShowCreate) {
        this.childListIsShowCreate = childListIsShowCreate;
    }

    public ChildTableListen getChildTableListen() {
        return childTableListen;
    }

    /**
     * Keyed by caller-chosen id; registering an id again replaces the earlier listener, and
     * lookups of unknown ids return null.
     */
    private HashMap<String, IFormCellValueChangeListen> cellValueChangeListMap = new HashMap<>();

    public void registerFormCellValueChangeListen(String id, IFormCellValueChangeListen li) {
        cellValueChangeListMap.put(id, li);
    }

    public IFormCellValueChangeListen getFormCellValueChangeListen(String id) {
        return cellValueChangeListMap.get(id);
    }

    public void setChildTableListen(ChildTableListen childTableListen) {
        this.childTableListen = childTableListen;
    }

    /**
     * Free-form mode string that only setModel and getModel read or write, defaulting to
     * "official".
     */
    private String SWITCHVERSION = "official";
    public  HashMap<String,Object> tags = new HashMap<String,Object>();    //记录tag 可以用来记录一些临时数据的共享
    private boolean isShowGPSPanelAVG = false;

    public boolean isShowGPSPanelAVG() {
        return isShowGPSPanelAVG;
    }

    public void setShowGPSPanelAVG(boolean showGPSPanelAVG) {
        isShowGPSPanelAVG = showGPSPanelAVG;
    }

    /**
     * 根据id获取tag
     * @param id tag的id
     * @return 返回tag对象
     */
    public Object getTag(String id){
        // Returns null both for an absent id and for an id stored with a null value, so callers
        // cannot tell the two apart.
        return  tags.containsKey(id)?tags.get(id):null;
    }

    public void setTag(String id,Object object){
        tags.put(id,object);
    }

    private ProjectOperationListen projectOperationListen;

    public ProjectOperationListen getProjectOperationListen() {
        return projectOperationListen;
    }

    public void setProjectOperationListen(ProjectOperationListen projectOperationListen) {
        this.projectOperationListen = projectOperationListen;
    }

    /**
     * The steps depend on their order: the DB engine and layout statics are set before anything
     * reads them, config exists before initData uses it, and initData may end the process before
     * the later setup runs.
     */
    public void onCreate() {
        LayoutAdaption.isDoAction = true;
        LayoutAdaption.PHONE_MAX_SMALL_WIDTH = 399;
        LayoutAdaption.SCREEN_SIZE = 6.8f;
        DataManager.getInstance().setDbEngine(DataManager.DBEngineType.DBEngineNative);
        super.onCreate();
        MapzoneConfig.getInstance(this);
        //注册应用内Activity生命周期监听
        this.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // Must be set before initData, because initData calls getInstance().closeApp() when the
        // crash marker is found.
        instance = this;
        initData();
        // Loaded only after initData, so a run that is ended by the crash marker never loads the
        // native library.
        InitialSo.LoadLib();
        UncaughtExceptionHandlerImpl.getInstance().init(this);
        DataCheckHelper.getInstance().setCheckRuleListen(new CheckRuleListen());
        // The GPS listener is set as a single slot, while the general result listener is added
        // alongside any others.
        AuthorizationManager.getInstance().setAuthorizationGPSResultListener(authorizationGPSResultListener);
        AuthorizationManager.getInstance().addAuthorizationResultListener(authorizationResultListener);
        // Runs before the data-transfer objects are created and changes stored coordinate
        // parameters only on the first launch that lacks the GNSSISMODIFICATION flag.
        modificationGNSSParamBefore15();
        dataTransmissionNineteen = createDataTransmissionNineteen();
        // The project id comes from a static lookup on DataTransmissionNineteen using this
        // context.
        dataTransmission_new = new DataTransmission_new(DataTransmissionNineteen.getProjectId(this), this);
        // The first size argument evaluates to 100 * 5 MiB = 524,288,000 bytes and the third to 20
        // MiB = 20,971,520 bytes; both products still fit in an int.
        MZLog.buildLogDumper(MapzoneConfig.getInstance().getMZLogPath(), 100 * (1024 * 1024 * 5),
                50, 20 * (1024 * 1024),
                "MZRunLog", MapzoneConfig.getInstance().getMZLogPath());
        MZLog.start();
        MzRoute.getInstance().init(this);
        MzRoute.getInstance().putActivity("/login/LoginCASActivity", LoginCASActivity.class);
        // Replaces the 6.8 set at the start, so 6.8 holds only for the setup steps above and 4.5
        // for everything after onCreate.
        LayoutAdaption.SCREEN_SIZE = 4.5f;
    }

    @NonNull
    protected DataTransmissionNineteen createDataTransmissionNineteen() {
        return new DataTransmissionNineteen(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // ARouter is only initialised when MzRoute routes through it.
        if (MzRoute.getInstance().isUseARoute()) {
            ARouter.getInstance().destroy();
        }
    }

    public void setDownloadDataListen(DataTransmissionNineteen.DownloadDataListen downloadDataListen) {
        // Does nothing while the transfer object is null, for example before onCreate or after
        // setDataTransmissionNineteen(null).
        if (dataTransmissionNineteen != null) {
            dataTransmissionNineteen.setDownloadDataListen(downloadDataListen);
        }
    }

    /**
     * 未标记 GNSSISMODIFICATION 时，将已保存的坐标转换参数的 Dx、Dy、Dz 取反后重新保存
     * （54、80、2000 参数之间的转换除外）
     */
    private void modificationGNSSParamBefore15() {
        boolean is = MapzoneConfig.getInstance().getBoolean("GNSSISMODIFICATION");
        // This pass runs only while GNSSISMODIFICATION reads false. The flag is set once the
        // pass completes.
        if (!is) {
            String[] gpsSettingKeyList = CoordinateParameterActivity.getGpsSettingKeyList();
            if (gpsSettingKeyList != null && gpsSettingKeyList.length > 0) {
                for (String gpsKey : gpsSettingKeyList) {
                    // An empty key ends the whole loop, so keys after it are not converted in this
                    // pass.
                    if (TextUtils.isEmpty(gpsKey)) {
                        break;
                    }
                    String info = MapzoneConfig.getInstance().getString(gpsKey, "");
                    if (!TextUtils.isEmpty(info)) {
                        // Keys have the form "source到target,..."; for example "80参数到2000参数,x"
                        // gives source "80参数" and target "2000参数".
                        String sourceortarget = gpsKey.split(",")[0];
                        String[] split = sourceortarget.split("到");
                        String source = split[0];
                        String target = split[1];
                        // Because && binds tighter than ||, this excludes exactly three pairs:
                        // 54→80, 54→2000 and 80→2000; every other pair gets negated.
                        if (!(source.equals("54参数") && target.equals("80参数") || source.equals("54参数") && target.equals("2000参数") || source.equals("80参数") && target.equals("2000参数"))) {
                            GPSCoordinateParameterBean gpsCoordinateParameterBean = new GPSCoordinateParameterBean(info);
                            // Only the three translations flip sign; for example, Dx 12.5 becomes
                            // -12.5 and Dx -3 becomes 3.
                            double dXDx = 0 - gpsCoordinateParameterBean.getDx();
                            double dXDy = 0 - gpsCoordinateParameterBean.getDy();
                            double dXDz = 0 - gpsCoordinateParameterBean.getDz();

                            gpsCoordinateParameterBean.setDx(dXDx);
                            gpsCoordinateParameterBean.setDy(dXDy);
                            gpsCoordinateParameterBean.setDz(dXDz);

                            // The canshu array is rebuilt from the same negated translations, so
                            // it stays in step with Dx, Dy and Dz.
                            double canshu[] = {
                                    dXDx, dXDy, dXDz}
                                    ;
                            gpsCoordinateParameterBean.setCanshu(canshu);

                            // Saved under the name the bean reports through getFieldName(),
                            // rebuilt from the parameter string read above.
                            MapzoneConfig.getInstance().putString(gpsCoordinateParameterBean.getFieldName(), gpsCoordinateParameterBean.toString());
                        }
                    }
                }
            }
            // Set even when the list was empty or the loop stopped early, so the negation never
            // repeats on later launches.
            MapzoneConfig.getInstance().putBoolean("GNSSISMODIFICATION", true);
        }

    }


    public static MapzoneApplication getInstance() {
        return instance;
    }

    public void clearFragment() {
        MZLog.MZStabilityLog("");
        int tempFm = stack.size();
        // Walks from the oldest entry to the newest and removes as it goes; going backwards keeps
        // the indices still to be visited valid.
        for (int i = tempFm - 1; i > -1; i--) {
            Object at = stack.get(i);
            if (at != null && at instanceof Fragment) {
                Fragment subF = (Fragment) at;
                FragmentActivity aty = subF.getActivity();
                if (aty != null) {
                    // commitAllowingStateLoss lets the removal go through even after the host
                    // activity has saved its state.
                    aty.getSupportFragmentManager().beginTransaction().
                            remove(subF).commitAllowingStateLoss();
                }
                // A fragment that is no longer attached is dropped from the stack without any
                // transaction.
                stack.remove(at);
            }
        }
    }


    private void initData() {
        Constances.app_name = getResources().getString(R.string.app_name);
        MapzoneConfig tempMapzoneConfig = MapzoneConfig.getInstance(this);
        tempMapzoneConfig.setAppName(Constances.app_name);
        tempMapzoneConfig.setMZ_DIR_ROOT(getPackagePath());
        // Resets the stored "query status" to 0 on every launch.
        tempMapzoneConfig.putInt("query status", 0);
        // The marker file lives under the config root path; its presence is checked on each start.
        File tmpFile = new File(MapzoneConfig.getInstance().getMZRootPath() + "/beMurderedFile");
        boolean exists = tmpFile.exists();
        MZLog.MZStabilityLog("initData: Check MAPZONE_WAS_KILL_BY_CRASHHANDLER = " + exists +
                "\n\rbeMurderedFile = " + tmpFile.getAbsolutePath() +
                "\n\rBuild.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        if (exists) {
            // Below API 21 the marker is left in place and startup carries on normally.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 上次被崩溃处理杀掉：删除标记文件并直接退出程序
                tmpFile.delete();
                // closeApp ends by finishing all stacked activities and calling System.exit, so
                // the process stops inside this call.
                MapzoneApplication.getInstance().closeApp();
                MZLog.MZStabilityLog("initData: close app, because the app was run after murdered.");
                System.gc();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }

    /**
     * Shutdown order: offline downloads, live tracking, the tracking service, notifications,
     * fragments, and last the activities, where closeActivity exits the process.
     */
    public void closeApp() {
        // 离线下载结束
        MzOfflineService mzOfflineService = MzOfflineService.getInstance();
        if (mzOfflineService != null) {
            mzOfflineService.close();
        }

        //关闭实时跟踪
        if (mainMapControl != null && mainMapControl.getTrackStatus()) {
            mainMapControl.setTrackStatus(false);
        }
        //关闭跟踪服务
        MapzoneApplication.getInstance().stopTrackService();

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app posted, including the background notice shown by
        // onStop.
        manager.cancelAll();
        //关闭fragment
        MapzoneApplication.getInstance().clearFragment();
        //关闭Activity
        MapzoneApplication.getInstance().closeActivity();
    }

    /**
     * Closes the open project inside a CommonTask that shows the text "退出程序中……"; the result step
     * then decides whether to close right away or to show the collected errors first.
     */
    public void exitApp(Context context) {
        MZLog.MZStabilityLog("MapzoneApplication，退出程序中");
        CommonTask task = new CommonTask(context, "退出程序中……", new CommonTaskListener() {

            @Override
            public Object doingOperate() {
                List<ProjectCheckErrorBean> listError = new ArrayList<ProjectCheckErrorBean>();
                try {
                    // Any errors closeProject reports are gathered into the list; an exception
                    // becomes one error entry with code -200, so the exit still goes ahead.
                    List<ProjectCheckErrorBean> tmpList = OpenProjectHelper.closeProject(context, MapzoneApplication.this.getMainMapControl());
                    listError.addAll(tmpList);
                } catch (Exception e) {
                    e.printStackTrace();
                    listError.add(new ProjectCheckErrorBean("退出程序出错", "错误信息: " + e.toString(), -200));
                    MZLog.MZStabilityLog("退出程序出错，错误信息: " + e.toString());
                }
                return listError;
            }

            @Override
            public boolean resultOperate(Context context, Object result) {
                List<ProjectCheckErrorBean> listError = (List<ProjectCheckErrorBean>) result;
                // An empty list closes the app at once; any error delays closing until the user
                // presses the button in the error dialog.
                if (listError != null && listError.size() > 0) {
                    MapzoneApplication.this.showErrorMessage(context, listError);
                } else {
                    MapzoneApplication.this.closeApp();
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }

        });
        task.execute();
    }

    /**
     * Joins every error message with a newline after each one and logs each message, so three
     * errors give three lines in the dialog.
     */
    private void showErrorMessage(Context context, List<ProjectCheckErrorBean> listError) {
        String title = MapzoneConfig.getInstance().getAppName();
        StringBuilder stringBuilderContent = new StringBuilder();

        for (int i = 0; i < listError.size(); i++) {
            ProjectCheckErrorBean proj = listError.get(i);
            stringBuilderContent.append(proj.getCheckErrorMesage()).append("\n");
            MZLog.MZStabilityLog(proj.getCheckErrorMesage());
        }
        String contentMessage = stringBuilderContent.toString();

        AlertDialogs.getInstance().showDialog(context, title, contentMessage, "退出程序", false, new AlertDialogs.DialogOnClickListener() {

            @Override
            public void onClickListener(View view, Dialog dialog) {
                // Errors never block the exit: dismissing the dialog always goes on to closeApp.
                dialog.dismiss();
                MapzoneApplication.this.closeApp();
            }
        });
    }

    public void stopTrackService() {
        // 跟踪服务
        if (Utils.isServiceRunning(MapzoneApplication.this,
                TrackService.class.getName())) {
            Intent trackServiceIntent = new Intent(MapzoneApplication.this,
                    TrackService.class);
            stopService(trackServiceIntent);
        }
    }

    public void closeActivity() {//结束所有ACTIVITY
        // Finishes every Activity in the stack and ignores fragments; the stack is not cleared
        // because the process exits straight after.
        for (Object object : stack) {
            if (object instanceof Activity) {
                Activity activity = (Activity) object;
                activity.finish();
            }
        }

        System.exit(1);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 把界面对象添加到全局任务里的最前面
     */
    public void addStack(Object otherAT) {
        // Both branches leave the new object at index 0; for example, adding A and then B gives
        // [B, A], and getStack(0) returns B.
        if (stack.size() < 1)
            stack.add(otherAT);
        else {
            stack.add(0, otherAT);
        }
    }

    /**
     * 把界面对象从记录里删除
     */
    public void removeStack(Object otherAT) {
        // Matches by class, not by identity, and stops at the first hit, so with two instances of
        // one class the newer one is removed whichever instance is passed.
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).getClass().equals(otherAT.getClass())) {
                stack.remove(i);
                break;
            }
        }
    }

    public void removeStack(int loc) {
        // On an empty stack this does nothing; on a non-empty stack, loc must be in range or
        // Stack.remove throws.
        if (!stack.isEmpty()) {
            stack.remove(loc);
        }
    }

    public void removeAllStack() {
        if (stack != null) {
            stack.clear();
        }
    }

    public Object getStack(int loc) {
        // Returns null for an empty stack; otherwise loc must be within range.
        return stack.isEmpty() ? null : stack.get(loc);
    }

    public void returnHomePage() {
        MZLog.MZStabilityLog("");
        int tempTask = stack.size();
        // Finishes every stacked Activity except BaseMainActivity and its subclasses, from the
        // oldest to the newest; the entries themselves stay in the stack.
        for (int i = tempTask - 1; i > -1; i--) {
            Object at = stack.get(i);
            if (at != null && at instanceof Activity) {
                Activity at_ = (Activity) at;
                if (!(at instanceof BaseMainActivity)) {
                    at_.finish();
                }
            }
        }
    }

    private Class<?> mainActivityClass;

    public Stack<Object> getStack() {
        return stack;
    }

    /**
     * Counts every stack entry, fragments included, not just activities.
     */
    public int howManyActivities() {
        return stack.size();
    }

    public void finishAllActivities() {
        //当前任务对象
        int tempTask = stack.size();
        // Finishes every Activity in the stack and then empties it, dropping fragments without
        // removing them through their managers.
        for (int i = 0; i < tempTask; i++) {
            if (stack.get(i) != null && stack.get(i) instanceof Activity) {
                ((Activity) stack.get(i)).finish();
            }
        }
        //清空所有对象
        if (stack != null) {
            stack.clear();
        }
    }

    public void setMainMapControl(MapControl mapControl) {
        this.mainMapControl = mapControl;
    }

    public MapControl getMainMapControl() {
        return this.mainMapControl;
    }

    public GeoMap getGeoMap() {
        // Requires setMainMapControl to have been called first; otherwise mainMapControl is null
        // here.
        return mainMapControl.getGeoMap();
    }

    /**
     * Creates the directory and any missing parents only when the path does not already exist.
     */
    private void notExistMkdirs(String path) {
        File temp = new File(path);
        if (!temp.exists()) {
            temp.mkdirs();
        }
    }

    /**
     * 返回应用根目录名（即应用名称）
     */
    public String getPackagePath() {
        // initData uses the app-name string as the root directory name.
        return getResources().getString(R.string.app_name);
    }

    /**
     * Called for every stopped activity; it acts only when no process of this package is in the
     * foreground, and a tap on the notice reopens the activity class that just stopped.
     */
    public void onStop(Class<? extends Activity> activity) {
        if (!isAppOnForeground()) {
            appState = STATE_ONSTOP;
            if (appStateNotify == null) {
                Constances.app_name = getResources().getString(R.string.app_name);
                appStateNotify = new Notify(this,
                        Constances.app_name
                                + "进入后台运行",
                        Constances.app_name
                                + "正在后台运行",
                        Constances.app_name + "正在后台，点击进入程序", null);
            }
            appStateNotify.setContentIntent_Activity(getBaseContext(), activity);
            appStateNotify.closeShake();
            // Posted with id 5231, the same id on every background transition.
            appStateNotify.show(5231);
        }
    }

    public void onResume() {
        // Acts only on a move back from a recorded background state, closing the background notice
        // and recording STATE_ONRESUME.
        if (isAppOnForeground() && appState == STATE_ONSTOP) {
            appState = STATE_ONRESUME;
            if (appStateNotify != null) {
                appStateNotify.close();
            }
        }
    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        // Only a process whose name equals the package name counts, so other processes of the app
        // never make this return true; a null process list gives false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // 前台
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void setModel(String model) {
        SWITCHVERSION = model;
    }

    public String getModel() {
        return SWITCHVERSION;
    }

    public LocationService getLocationService() {
        return mLocationService;
    }

    public void setLocationService(LocationService locationService) {
        mLocationService = locationService;
    }

    public DataTransmission getDataTransmission() {
        return dataTransmission;
    }

    public void setDataTransmission(DataTransmission dataTransmission) {
        this.dataTransmission = dataTransmission;
    }

    public DataTransmission_new getDataTransmission_new() {
        return dataTransmission_new;
    }

    public void setDataTransmission_new(DataTransmission_new dataTransmission_new) {
        this.dataTransmission_new = dataTransmission_new;
    }

    public DataTransmissionNineteen getDataTransmissionNineteen() {
        return dataTransmissionNineteen;
    }

    public void setDataTransmissionNineteen(DataTransmissionNineteen dataTransmissionNineteen) {
        this.dataTransmissionNineteen = dataTransmissionNineteen;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files are loadable by the time startup
        // code touches them.
        MultiDex.install(this);
    }

    public BackupUtils getBackupUtils() {
        return backupUtils;
    }


    private ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Keeps a reference to the last resumed activity, which stays set after that activity
            // stops until another one resumes.
            showActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Forwards every stop to onStop, which checks for itself whether the whole app has
            // gone to the background.
            MapzoneApplication.this.onStop(activity.getClass());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
    /**
     * 鉴权失败
     */
    public static final int AUTHORIZATION_ERROR = 4;

    /**
     * 鉴权成功
     */
    public static final int AUTHORIZATION_SUC = 5;

    /**
     * Both listener objects only post a message code, so the dialog and activity work always runs
     * through the handler's looper.
     */
    private AuthorizationResultListener authorizationResultListener = new AuthorizationResultListener() {
        @Override
        public void authorizationError(ModuleBean authorizationResultBean, long requestDate) {
            handler.sendEmptyMessage(AUTHORIZATION_ERROR);
        }

        @Override
        public void authorizationSuccess(ModuleBean moduleBean) {
            handler.sendEmptyMessage(AUTHORIZATION_SUC);
        }

        @Override
        public void countDownEnd() {

        }
    };

    private AuthorizationGPSResultListener authorizationGPSResultListener = new AuthorizationGPSResultListener() {

        @Override
        public void authorizationError(ModuleBean moduleBean, long time) {
            handler.sendEmptyMessage(AUTHORIZATION_ERROR);
        }

        @Override
        public void authorizationSuccess(ModuleBean moduleBean) {
            handler.sendEmptyMessage(AUTHORIZATION_SUC);
        }
    };

    /**
     * 程序鉴权 成功
     */
    private void authorizationSuccess() {
        // l comes from Utils.daysBetween on the authorization day and the stop day; each band
        // (30–21, 20–11, 10–6, 5–3, 2, 1, 0) is stored in authorizationToastTime, so the dialog
        // shows once per band.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            long authorizationTime = AuthorizationManager.getInstance().getLoginModule().getAuthorizationTime();

            // The authorization time in milliseconds is formatted as yyyyMMdd digits and parsed to
            // a long, then passed back to daysBetween as a string.
            long starttime = Long.parseLong(sdf.format(new Date(authorizationTime)));
            long stoptime = Long.parseLong(AuthorizationManager.getInstance().getLoginModule().getStrStopTime());
            long l = Utils.daysBetween(starttime + "", stoptime + "");

            int time = MapzoneConfig.getInstance().getIntValue("authorizationToastTime", -1);
            boolean is = false;

            // For example, l = 15 falls in band 2: a stored value of 1 triggers the dialog and
            // stores 2, and a later check with l = 14 finds 2 and shows nothing. Values above 30
            // or below 0 show nothing.
            if (l <= 30 && l > 20) {
                if (time != 1) {
                    is = true;
                    MapzoneConfig.getInstance().putInt("authorizationToastTime", 1);
                }
            } else if (l <= 20 && l > 10) {
                if (time != 2) {
                    is = true;
                    MapzoneConfig.getInstance().putInt("authorizationToastTime", 2);
                }
            } else if (l <= 10 && l > 5) {
                if (time != 3) {
                    is = true;
                    MapzoneConfig.getInstance().putInt("authorizationToastTime", 3);
                }
            } else if (l <= 5 && l > 2) {
                if (time != 4) {
                    is = true;
                    MapzoneConfig.getInstance().putInt("authorizationToastTime", 4);
                }
            } else if (l == 2) {
                if (time != 5) {
                    is = true;
                    MapzoneConfig.getInstance().putInt("authorizationToastTime", 5);
                }
            } else if (l == 1) {
                if (time != 6) {
                    is = true;
                    MapzoneConfig.getInstance().putInt("authorizationToastTime", 6);
                }
            } else if (l == 0) {
                if (time != 7) {
                    is = true;
                    MapzoneConfig.getInstance().putInt("authorizationToastTime", 7);
                }
            }

            // With a dialog, the AuthorizationActivity closes only when the user clicks; without
            // one, it is finished at once.
            if (is) {
                Date startdata = sdf.parse(AuthorizationManager.getInstance().getLoginModule().getStrStartTime());
                Date stopdata = sdf.parse(AuthorizationManager.getInstance().getLoginModule().getStrStopTime());
                SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日");

                String message = "";

                if (l == 0) {
                    message = "授权将于本日到期 " + "\n" + "有效期:" + day.format(startdata) + "到" + day.format(stopdata);
                } else {
                    message = "授权剩余时间" + l + "天 " + "\n" + "有效期:" + day.format(startdata) + "到" + day.format(stopdata);
                }

                AlertDialogs.getInstance().showCustomViewDialog(showActivity, Constances.app_name, message, true, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener(View view, Dialog dialog) {
                        if (showActivity instanceof AuthorizationActivity) {
                            showActivity.finish();
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                if (showActivity instanceof AuthorizationActivity) {
                    showActivity.finish();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 程序鉴权 失败
     */
    private void authorizationError() {
        // Opens AuthorizationActivity from the last resumed activity unless that activity is
        // already the authorization screen, in which case its view is refreshed instead.
        if (!(showActivity instanceof AuthorizationActivity)) {
            Intent intent = new Intent(showActivity, AuthorizationActivity.class);
            showActivity.startActivity(intent);
        } else {
            ((AuthorizationActivity) showActivity).refreshView();
        }
    }

    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // True only when the FLAG_DEBUGGABLE bit is set in the application flags.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    public String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // Returns an empty string when the package lookup throws NameNotFoundException.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Built with the one-argument constructor, so it binds to the looper of the thread that
     * creates the application object, the main thread; codes 4 and 5 are the only ones handled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case AUTHORIZATION_ERROR:
                    authorizationError();
                    break;
                case AUTHORIZATION_SUC:
                    authorizationSuccess();
                    break;
            }
            return false;
        }
    });

    public void setMainActivityClass(Class<?> mainActivityClass) {
        this.mainActivityClass = mainActivityClass;
    }

    public Class<?> getMainActivityClass() {
        return mainActivityClass;
    }
}
