/*
 * Wraps the replica library's zdb operations as static helpers: opening and closing a connection,
 * updating a system parameter tag, clearing or setting record edit states, and generating an
 * incremental package by attaching a target file. Callers open a connection with
 * CreateDBConnection, pass it to the record and package methods, and release it with
 * ReleaseDbConnection; only UpdateSysParamTag opens and releases its own. Every operation that
 * needs a data manager creates and disposes its own. Most of them copy the manager's last error
 * text into the shared static errorLog after a successful run and append it to a log file when it
 * is not empty.
 */
package com.tordedor;

import android.text.TextUtils;

import com.lorvetec.api.foundation.mzRunLog;
import com.lorvetec.api.replica.mzMCDBDataManager;
import com.lorvetec.api.replica.mzReplica;
import com.lorvetec.api.replica.mzReplicaConnection;
import com.lorvetec.api.replica.mzReplicaFactory;
import com.lorvetec.api.replica.mzReplicaManager;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 增量包创建 高亮更新 删除操作 后台实现工具类
 */
public class IncrementPackageManager {
    //记录最后一次错误
    public static String errorLog = "";


    /**
     * <p>Description:  更新zdb系统参数标记值</p >
     *
     * @param zdbPath   zdb路径
     * @param paramTags 需要更新的标记值
     * @return 更新结果
     */
    public static boolean UpdateSysParamTag(String zdbPath, String paramTags) {
        mzReplicaConnection pDbConn = null;
        // The null passed in is ignored; only the returned connection counts.
        pDbConn = CreateDBConnection(zdbPath, pDbConn);
        if (pDbConn == null) {
            return false;
        }

        // The finally block releases both the manager and the connection, whether the update
        // succeeds, returns false or throws.
        mzMCDBDataManager pReplicaManager = mzReplicaFactory.CreateMCDBDataManager();
        try {
            return pReplicaManager.UpdateSysParamTagValue(pDbConn, paramTags);
        } finally {
            pReplicaManager.dispose();
            ReleaseDbConnection(pDbConn);
        }
    }

    /**
     * <p>Description:  创建数据库连接</p >
     *
     * @param zdbPath zdb路径
     * @return 当前zdb链接，连接失败时为null
     */
    public static mzReplicaConnection CreateDBConnection(String zdbPath, mzReplicaConnection pDbConn) {
        // The parameter is overwritten, so callers must use the return value. A failed Connect
        // yields null rather than an exception.
        pDbConn = new mzReplicaConnection();
        boolean bRet = pDbConn.Connect(zdbPath);
        if (!bRet)
            pDbConn = null;

        return pDbConn;
    }

    /**
     * <p>Description:  删除所有成功上传的空间要素的编辑状态 set  unedit</p >
     *
     * @param pDbConn   目标库的连接
     * @param mtbname 需要更新的要素层list
     * @return 是否更新成功
     */
    public static boolean DeleteMSuccessRecs(mzReplicaConnection pDbConn, String[] mtbname) {
        boolean fReturn = false;
        boolean bTrans = false;
        mzMCDBDataManager pMCDBManager = null;
        if (pDbConn == null) {
            if (pMCDBManager != null) {
                pMCDBManager.dispose();
            }
            return fReturn;
        }
        try {
            // 创建数据管理器
            pMCDBManager = mzReplicaFactory.CreateMCDBDataManager();
            // Later rollback and commit calls happen only if the transaction actually started.
            bTrans = pMCDBManager.BeginTransaction(pDbConn);
            //更新所有同步成功要素层状态
            if (mtbname == null || mtbname.length <= 0) {
                // On failure the transaction is rolled back and false is returned, before any
                // error text is recorded.
                fReturn = pMCDBManager.DeleteAllTableMtableStateSimplify(pDbConn, 1);
                if (!fReturn) {
                    if (bTrans) {
                        pMCDBManager.RollbackTransaction(pDbConn);
                    }
                    return fReturn;
                }
            } else {
                fReturn = pMCDBManager.DeleteAllTableMtableStateSimplify(pDbConn, 1);
                if (!fReturn) {
                    if (bTrans) {
                        pMCDBManager.RollbackTransaction(pDbConn);
                    }
                    return fReturn;
                }
            }

            if (bTrans) {
                pMCDBManager.CommitTransaction(pDbConn);
            }

            // The last error is read after the commit and written to the log, but the method still
            // returns true.
            errorLog = pMCDBManager.GetLastError();
            if (!TextUtils.isEmpty(errorLog)) {
                writeErrorLog();
            }
            fReturn = true;
        } catch (Exception e) {
            // Any exception rolls back an open transaction, goes to the run log and yields false;
            // the finally block still disposes the manager.
            if (bTrans) {
                pMCDBManager.RollbackTransaction(pDbConn);
            }
            mzRunLog.RunlogDebug(e.toString());
            return false;
        } finally {
            pMCDBManager.dispose();
        }
        return fReturn;
    }

    /**
     * <p>Description:  删除所有成功上传的空间要素的编辑状态 set  unedit</p >
     *
     * @param pDbConn 目标库的连接
     * @return 是否更新成功
     */
    public static boolean DeleteMSuccessRecs(mzReplicaConnection pDbConn) {
        boolean fReturn = false;
        boolean bTrans = false;
        mzMCDBDataManager pMCDBManager = null;
        if (pDbConn == null) {
            if (pMCDBManager != null) {
                pMCDBManager.dispose();
            }
            return fReturn;
        }
        try {
            //更新所有同步成功要素层状态
            pMCDBManager = mzReplicaFactory.CreateMCDBDataManager();
            fReturn = pMCDBManager.DeleteAllTableMtableStateSimplify(pDbConn, 1);
            if (!fReturn) {
                return fReturn;
            }
            errorLog = pMCDBManager.GetLastError();
            if (!TextUtils.isEmpty(errorLog)) {
                writeErrorLog();
            }
            fReturn = true;
        } catch (Exception e) {
            if (bTrans) {
                pMCDBManager.RollbackTransaction(pDbConn);
            }
            mzRunLog.RunlogDebug(e.toString());
            return false;
        } finally {
            if (pMCDBManager != null) {
                pMCDBManager.dispose();
            }
        }
        return fReturn;
    }

    /**
     * <p>Description:  释放数据库工程连接</p >
     *
     * @param pDbConn 待释放数据库连接
     */
    public static void ReleaseDbConnection(mzReplicaConnection pDbConn) {
        // Close comes before dispose. A null connection is ignored, so this can be called on a
        // failed CreateDBConnection result.
        if (pDbConn != null) {
            pDbConn.Close();
            pDbConn.dispose();
        }
    }

    /**
     * <p>Description:  增量包生成操作</p >
     *
     * @param pDbConn    需要生成增量包的zdb
     * @param tableNames 需要增量包的要素名称
     * @param strADUPath 增量包生成保存路径
     * @return 是否生成成功
     */
    public static boolean Generate(mzReplicaConnection pDbConn, String[] tableNames, String strADUPath) {
        // The package file must already exist; it is attached to the zdb, not created here.
        File fileTest = new File(strADUPath);
        if (!fileTest.exists()) {
            MZLog.MZStabilityLog("增量生成失败");
            return false;
        }
        boolean fReturn = false;
        mzReplicaManager pReplicaManager = null;
        mzMCDBDataManager pMCDBManager = null;
        // Alias under which the package file is attached and later detached.
        String utmp_name = "utmp_name";
        boolean bAttached = false;
        mzReplica pDstReplica = null;

        if (pDbConn == null) {
            if (pReplicaManager != null) {
                pReplicaManager.dispose();
            }
            if (pMCDBManager != null) {
                pMCDBManager.dispose();
            }
            return fReturn;
        }
        try {
            pDstReplica = mzReplicaFactory.CreateReplica();
            pMCDBManager = mzReplicaFactory.CreateMCDBDataManager();
            MZLog.MZStabilityLog("执行方法AttachTables");
            // If attaching fails there is nothing to undo, so the method returns false at once.
            if (!pMCDBManager.AttachTables(pDbConn, strADUPath, utmp_name)) {
                MZLog.MZStabilityLog("增量生成失败");
                return false;
            }
            bAttached = true;
            // Each table's current client changes are gathered into pDstReplica through the
            // attached alias.
            for (String table : tableNames) {
                MZLog.MZStabilityLog("执行方法GetOneTableCurrentClientUInfoSimplify");
                pMCDBManager.GetOneTableCurrentClientUInfoSimplify(pDbConn, table, utmp_name, pDstReplica);
            }

            MZLog.MZStabilityLog("执行方法DetachTables");
            // Cleared before detaching, so an exception inside DetachTables does not make the
            // catch detach again.
            bAttached = false;
            if (!pMCDBManager.DetachTables(pDbConn, utmp_name)) {
                MZLog.MZStabilityLog("增量生成失败");
                return false;
            }

            errorLog = pMCDBManager.GetLastError();
            if (!TextUtils.isEmpty(errorLog)) {
                writeErrorLog();
            }
            fReturn = true;
            MZLog.MZStabilityLog("增量生成成功");

            return fReturn;
        } catch (Exception e) {
            // Any exception, even in the middle of the loop, detaches the package if it is still
            // attached and returns false without logging.
            if (bAttached) {
                pMCDBManager.DetachTables(pDbConn, utmp_name);
            }
            return false;
        } finally {
            // The replica and the manager are disposed whatever the outcome.
            if (pDstReplica != null) {
                pDstReplica.dispose();
            }
            if (pReplicaManager != null) {
                pReplicaManager.dispose();
            }

            if (pMCDBManager != null) {
                pMCDBManager.dispose();
            }
        }
    }

    /**
     * <p>Description:  将所有要素层记录的状态更新为编辑状态</p >
     *
     * @param mtableNames 需要修改标注的要素名称
     * @param pDbConn          待加载的zdb连接
     * @return 是否更新成功
     */
    public static boolean SetMRecsToEdit(mzReplicaConnection pDbConn, String[] mtableNames) {
        boolean fReturn = false;
        boolean bTrans = false;
        mzMCDBDataManager pMCDBManager = null;
        if (pDbConn == null) {
            if (pMCDBManager != null) {
                pMCDBManager.dispose();
            }
            return fReturn;
        }
        try {
            pMCDBManager = mzReplicaFactory.CreateMCDBDataManager();
            bTrans = pMCDBManager.BeginTransaction(pDbConn);
            // Sets the records of every table to edit state in one call, inside the transaction
            // started above.
            fReturn = pMCDBManager.UpDateAllTableMtableStateToEditSimplify(pDbConn);

            if (!fReturn) {
                if (bTrans) {
                    pMCDBManager.RollbackTransaction(pDbConn);
                }
                return fReturn;
            }
            if (bTrans) {
                pMCDBManager.CommitTransaction(pDbConn);
            }
            errorLog = pMCDBManager.GetLastError();
            if (!TextUtils.isEmpty(errorLog)) {
                writeErrorLog();
            }
            fReturn = true;
        } catch (Exception e) {
            if (bTrans) {
                pMCDBManager.RollbackTransaction(pDbConn);
            }
            mzRunLog.RunlogDebug(e.toString());
            return false;
        } finally {
            if (pMCDBManager != null) {
                pMCDBManager.dispose();
            }
        }
        return fReturn;
    }

    /**
     * Appends errorLog and a CRLF to IncrementErrorLog.log in the configured log folder, creating
     * the file first if needed; I/O errors are only printed.
     */
    private static void writeErrorLog() {

        try {
            File log_file = new File(MapzoneConfig.getInstance().getMZLogPath() + "IncrementErrorLog.log");

            if (!log_file.exists()) {

                log_file.createNewFile();

            }

            // Append mode keeps earlier entries.
            FileOutputStream fs2 = new FileOutputStream(log_file, true);

            // The text is encoded with the platform default charset.
            fs2.write(errorLog.getBytes());

            fs2.write("\r\n".getBytes());

            fs2.flush();

            fs2.close();

        } catch (IOException e) {

            e.printStackTrace();

        }
    }
}
