/*
 * Runs the backup steps for a project when it is opened or closed. The first is a data backup
 * through AutoBackupUtils, gated by a stored setting; the second is a backup of the map file
 * through XmlMapManager. A nonzero error code from the first step stops before the second and
 * returns false.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.content.Context;

import cn.dradavo.mapzone.config.APPConfiguration;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;

public class AutoBackupProject {
    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * partly constructed instance.
     */
    private volatile static AutoBackupProject instance;

    private AutoBackupProject() {
    }

    public static AutoBackupProject getInstance() {
        if (instance == null) {
            synchronized (AutoBackupProject.class) {
                if (instance == null) {
                    instance = new AutoBackupProject();
                }
            }
        }

        return instance;
    }

    public boolean autoBackupProject(Context context, final String mzmapPath, List<ProjectCheckErrorBean> errorDataList, boolean isCloseProject) {
        final boolean[] result = {false};

        MZLog.MZStabilityLog("自动备份工程");

        MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
        // On close the setting defaults to true; on open it defaults to APPConfiguration's value.
        // When the relevant setting is off, the data step is skipped, but the map backup below
        // still runs.
        if (isCloseProject && mapzoneConfig.getBoolean("autobackup_is_close_data", true)) {
            AutoBackupUtils autoBackupUtils = AutoBackupUtils.getInstance();
            int errorCode = autoBackupUtils.autoBackup(mzmapPath, errorDataList, isCloseProject);
            // Any nonzero code returns false without backing up the map file.
            if (errorCode != 0) {
                return result[0];
            }
        } else {
            if (!isCloseProject && mapzoneConfig.getBoolean("autobackup_is_open_data", APPConfiguration.ProjectConfig.defaultUseAutoBackupZdb)) {
                AutoBackupUtils autoBackupUtils = AutoBackupUtils.getInstance();
                int errorCode = autoBackupUtils.autoBackup(mzmapPath, errorDataList, isCloseProject);
                if (errorCode != 0) {
                    return result[0];
                }
            }
        }
        // The value returned is the result of this map backup alone.
        result[0] = XmlMapManager.getInstance(context).backupMzmap(mzmapPath);
        return result[0];
    }


    /**
     * Shows a one-button message dialog rather than a toast. The context must be an Activity
     * because of the cast, and the dialog is posted to that Activity's UI thread.
     */
    private void showToast(Context context, String content) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogs.getInstance().showCustomViewDialog(context, content);
            }
        });
    }
}
