/*
 * Closes the loaded project and opens another in a background CommonTask as a resumable sequence
 * of steps. asyncOpenProject records the start step in OpenProjectExecuteStep and then runs from
 * that step: step 1 is the before-open listener, step 2 closes the loaded project through
 * closeProject, and step 3 is the validity check. Errors in step 1 or 2 end the run, and the
 * collected list is the result. resultOperate opens the project through openProject's broadcast
 * when the list is empty, and otherwise hands the list to showErrorMessage. For low error codes,
 * that dialog can restart asyncOpenProject at the recorded step plus one.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.listen.ProjectOperationListen;

import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class OpenProjectHelper {

	/**
	 * 关闭工程
	 * @param mapControl 主地图视图
	 */
	public static List<ProjectCheckErrorBean> closeProject(final Context context, MapControl mapControl) {
		MZLog.MZStabilityLog("");
		// Errors from saving the XML and from backup collect here; when no project is loaded the
		// list stays empty, which callers treat as success.
		List<ProjectCheckErrorBean> errorList = new ArrayList<>();
		if (DataManager.getInstance().isLoadData()) {
			// 保存信息到XML
			XmlMapManager.getInstance(context).saveXml(mapControl, false, errorList);
			// The path is read once and used both to close the database and for the auto-backup.
			String zdbPath = MapzoneConfig.getInstance().getDataZdbPath();

			// 关闭主地图
            MapControl mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
            // The main map control may not exist, in which case only the database is closed.
            if (mainMapControl != null) {
                mainMapControl.getGeoMap().close();
            }

            // The database is closed before the auto-backup of the same path runs.
            closeProjectDB(zdbPath);

			AutoBackupProject.getInstance()
					.autoBackupProject(context, zdbPath, errorList, true);

			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Posted with runOnUiThread because closeProject is also called from the
					// task's doingOperate; context must be an Activity, or the cast throws
					// ClassCastException.
					MainPageStateBiz.getInstance().closeNavigation("切换工程后，会关闭正在进行的导航！");
					MapzoneApplication.getInstance().clearFragment();
				}
			});
		}

		return errorList;
	}

	/**
	 * 关闭工程数据库对象
	 * @param zdbPath 工程数据库路径
	 */
    @Nullable
    public static void closeProjectDB(String zdbPath) {
        // 把zdata清理掉
        Object object = BaseObjectPool.getDefault().lockObject(zdbPath);
        if (object != null && object instanceof ZDBWorkspace) {
            ZDBWorkspace zdbWorkspace = (ZDBWorkspace) object;
            zdbWorkspace.close();
        } else {
            MZLog.MZStabilityLog("关闭工程数据库连接出错，未获取到WorkSpace对象");
        }
        // After the workspace, the DataManager is closed and the whole default pool is cleared, so
        // every pooled object is dropped, not only the one for this path.
        DataManager.getInstance().close();

        BaseObjectPool.getDefault().clear();
    }

    public static void asyncOpenProject(final Context context, final String projectPath) {
        // Start step 0 runs the full sequence from the before-open listener.
        asyncOpenProject(context, projectPath, 0);
    }

    public static void asyncOpenProject(final Context context, final String projectPath, final int startStep) {
        // 设置执行到第几步
        OpenProjectExecuteStep.getInstance().setExecuteStep(startStep);
        // Resets the flag so a true value left from an earlier run cannot change the wording of
        // this run's dialog.
        OpenProjectExecuteStep.getInstance().setCloseProject(false);
        MZLog.MZStabilityLog("projectPath = " + projectPath);

        // A one-element array lets the listener reach the task object, which exists only after the
        // constructor returns and is stored just before execute.
        final CommonTask[] tasks = {null};

        String operationMsg = "打开工程";
        // The wording changes to switching when a project is already loaded.
        if (DataManager.getInstance().isLoadData()) {
            operationMsg = "切换工程";
        }
        CommonTask commonTask = new CommonTask(context, operationMsg + "中……", new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                List<ProjectCheckErrorBean> errorList = new ArrayList<>();
                final String[] errorAction = {""};
                try {
                    ProgressDialog progressDialog = tasks[0].getDialog();
                    UpdateProgressListen listen = new UpdateProgressListen() {
                        @Override
                        public boolean showMessage(String msg) {
                            // Keeps the part of the latest progress message before the first
                            // full-width "（".
                            errorAction[0] = msg.split("（")[0];
                            Activity activity = (Activity) context;
                            showOpenMessage(activity, progressDialog, msg);
                            return false;
                        }
                    };

                    // Cases fall through, so starting at step n runs every later step. Each step
                    // records the next step number before falling through, which leaves the
                    // failing step recorded. For example, validity errors at step 3 leave 3, and
                    // continuing starts at 4. That hits default and returns an empty list, so
                    // resultOperate opens the project.
                    switch (startStep) {
                        case 0:
                            // 从第0步开始，即正常步骤
                        case 1:
                            // Steps 0 and 1 both record 1, so a resume after listener errors
                            // starts at 1+1 = 2, closing the previous project.
                            OpenProjectExecuteStep.getInstance().setExecuteStep(1);
                            // 第1步，调用操作监听ProjectOperationListen的工程打开前操作
                            ProjectOperationListen projectOperationListen = MapzoneApplication.getInstance().getProjectOperationListen();
                            if (projectOperationListen != null) {
                                List<ProjectCheckErrorBean> projectOperationListenErrors = projectOperationListen.beforeProjectOpenOperation(projectPath, context);
                                // A null or empty result from the listener counts as no errors.
                                if (projectOperationListenErrors != null && projectOperationListenErrors.size() > 0) {
                                    errorList.addAll(projectOperationListenErrors);
                                    // 有错误，需要返回等待用户操作
                                    return errorList;
                                }
                            }
                            OpenProjectExecuteStep.getInstance().setExecuteStep(2);
                        case 2:
                            // 第2步，关闭上次打开的工程
                            if (DataManager.getInstance().isLoadData()) {
                                listen.showMessage("关闭上次打开的工程");
                                List<ProjectCheckErrorBean> closeProjectErrorList = closeProject(context, MapzoneApplication.getInstance().getMainMapControl());
                                // Close errors also set the close flag, so the dialog words its
                                // prompt as switching. By this point the old project has already
                                // been closed.
                                if (closeProjectErrorList != null && closeProjectErrorList.size() > 0) {
                                    errorList.addAll(closeProjectErrorList);
                                    // 有错误，需要返回等待用户操作
                                    OpenProjectExecuteStep.getInstance().setCloseProject(true);
                                    return errorList;
                                }
                            }
                            OpenProjectExecuteStep.getInstance().setExecuteStep(3);
                        case 3:
                            // 第3步，工程校验
                            OpenProjectExecuteStep.getInstance().setCloseProject(false);
                            // Unlike the earlier steps, check errors do not return early; break
                            // leads to the shared return below.
                            List<ProjectCheckErrorBean> checkErrors = ProjectValidityCheck.getInstance().projectCheck(projectPath, listen);
                            errorList.addAll(checkErrors);
                            break;
                        default:
                            // Only starts above 3 reach this; nothing runs, and the empty list
                            // makes resultOperate open the project.
                            return errorList;
                    }
                } catch (Exception e) {
                    // Any exception becomes one error with code 500, which showErrorMessage
                    // answers with a dialog that closes the database if data is still loaded.
                    e.printStackTrace();
                    String errorInfo = HomeScreenHelper.getExceptionMessage(e);
                    errorList.add(new ProjectCheckErrorBean("", "打开工程失败：" + e.toString() + "\n" + errorInfo, 500));
                }
                return errorList;
            }

            public void showOpenMessage(Activity activity, ProgressDialog progressDialog, final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage(msg);
                    }
                });
            }

            @Override
            public boolean resultOperate(final Context context, Object obj) {
                // doingOperate always returns a List, so the cast holds.
                List<ProjectCheckErrorBean> errorList = (List<ProjectCheckErrorBean>) obj;
                // The step returns to 0 only on success; on failure it keeps the recorded step for
                // a resume.
                if (errorList == null || errorList.size() == 0) {
                    OpenProjectExecuteStep.getInstance().setExecuteStep(0);
                }

                if (errorList != null && errorList.size() > 0) {
                    showErrorMessage(context, errorList, projectPath);
                } else {
                    // The .mzmap path is derived from the project path and opened by broadcast.
                    String mzmapPath = ProjectValidityCheck.getMzmapPathByProject(projectPath);
                    openProject(context, mzmapPath);
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }

        });
        // Stored before execute so that doingOperate can read the progress dialog from it.
        tasks[0] = commonTask;
        commonTask.execute();
    }

	private static void showErrorMessage(Context context, List<ProjectCheckErrorBean> errorList, String projectPath) {
		// Only a single error gets code-specific handling; a list with two or more errors goes to
		// the generic dialog.
		if (errorList.size() == 1) {
			String title = MapzoneConfig.getInstance().getAppName();
			ProjectCheckErrorBean checkErrorBean = errorList.get(0);
			String message = checkErrorBean.getCheckErrorMesage();
			// The absolute value lets negative codes share the positive cases, e.g. -400 is
			// handled as 400 and -150 as a warning below 200.
			int code = Math.abs(checkErrorBean.getCheckErrorCode());
            // Code 500 comes from an exception in the task; on dismiss the database is closed only
            // if data is still loaded.
            if (code == 500) {
                AlertDialogs.getInstance().showCustomViewDialog(context, title, message, true, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener(View v, Dialog dialog) {
                        dialog.dismiss();
                        if (DataManager.getInstance().isLoadData()) {
                            String zdbPath = MapzoneConfig.getInstance().getDataZdbPath();
                            closeProjectDB(zdbPath);
                        }

                    }
                });
            } else if (code == 400) {
                // Code 400 ends the app once the dialog is dismissed.
                AlertDialogs.getInstance().showCustomViewDialog(context, title, message, true, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener(View v, Dialog dialog) {
                        dialog.dismiss();
                        MapzoneApplication.getInstance().closeApp();
                    }
                });
            } else if (code < 200) {
                // Codes under 200 are warnings, and the user may go on with the open or switch.
                String operation = "打开";
                if (OpenProjectExecuteStep.getInstance().isCloseProject) {
                    operation = "切换";
                }
                message += "\n错误提醒不影响工程的正常" + operation + "，是否要继续" + operation + "工程？";
                AlertDialogs.getInstance().showDialog(context, title, message,
                        "继续" + operation, false, new AlertDialogs.DialogOnClickListener() {
                            @Override
	                    public void onClickListener(View v, Dialog dialog) {
                                dialog.dismiss();
                                // 点击取消按钮则停止，否则从下一步继续
	                        if (v.getId() != R.id.dialog_cancel) {
	                            // Resumes one past the recorded step, e.g. listener warnings
	                            // recorded at step 1 restart the task at step 2.
	                            int executeStep = OpenProjectExecuteStep.getInstance().getExecuteStep();
	                            executeStep += 1;
	                            asyncOpenProject(context, projectPath, executeStep);
	                        }
	                    }
	                });
            } else {
                // Codes from 200 upward other than 400 and 500 get the generic error dialog.
                ProjectValidityCheck.showErrorMessage(context, errorList);
            }
        } else {
            ProjectValidityCheck.showErrorMessage(context, errorList);
        }
    }

	/**
	 * 打开mzmap项目
	 */
	public static void openProject(Context context, String mzmapPath) {
		openProject(context,mzmapPath,false);
	}

	/**
	 * 打开mzmap项目
	 */
    public static void openProject(Context context, String mzmapPath, boolean isCreateProject) {
        MZLog.MZStabilityLog("mzmapPath = " + mzmapPath + ", isCreateProject = " + isCreateProject);
        // A null or empty path does nothing: nothing is broadcast and there is no return to the
        // home page.
        if (!TextUtils.isEmpty(mzmapPath)) {
            // The open itself is handed off by broadcast, with the bundle carrying the map path
            // and the project-creation flag.
            Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
            Bundle dataBundle = new Bundle();
            dataBundle.putString("xmlPath", mzmapPath);
            dataBundle.putBoolean("isCreateProject", isCreateProject);
            intent.putExtras(dataBundle);
            intent.putExtra("intentFlag", 101);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.sendBroadcast(intent);

            // 新建工程时不返回首页
            if (!isCreateProject) {
                // Creating a project stays on the current page; an ordinary open returns to the
                // home page.
                MapzoneApplication.getInstance().returnHomePage();
            }
        }
    }
}
