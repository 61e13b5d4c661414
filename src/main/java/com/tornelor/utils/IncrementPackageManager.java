/*
 * Wraps replica-database calls on the phone database: opening and releasing connections, stamping
 * the system table's version tag, generating a difference package from an ADU file, and clearing
 * or reverting the records a sync has marked. Each operation takes a short-lived data manager from
 * mzReplicaFactory and disposes it in a finally block. Most operations run inside a transaction
 * and roll it back on failure. After a successful run, each operation copies the manager's last
 * error into the shared static errorLog. When that error is non-empty, writeErrorLog appends it to
 * a log file.
 */
package com.tornelor.utils;

import android.text.TextUtils;

import com.lorvetec.api.foundation.mzRunLog;
import com.lorvetec.api.replica.mzMCDBDataManager;
import com.lorvetec.api.replica.mzReplica;
import com.lorvetec.api.replica.mzReplicaConnection;
import com.lorvetec.api.replica.mzReplicaFactory;
import com.lorvetec.api.replica.mzReplicaManager;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.UploadAndDownMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * [数据项-手簿端服务同步] 增量包操作
 */

public class IncrementPackageManager {

	/**
	 * Shared by every static method here: overwritten with the data manager's last error after
	 * each successful operation, then read by writeErrorLog.
	 */
	public static String errorLog = "";

	/**
	 * 修改系统表数据库版本标记
	 */
	public static boolean UpdateSysParamTag(String strPhoneDatabaseFile, String strDateTime) {
		// 打开数据库
		mzReplicaConnection pPhoneConnection = null;

		// The connection is opened here and always released in the finally below, so callers pass
		// only a file path and never own this connection.
		pPhoneConnection = CreateDBConnection(strPhoneDatabaseFile, pPhoneConnection);

		if (pPhoneConnection == null) {
			return false;
		}
		mzMCDBDataManager dataManager = null;
		try {
			dataManager = mzReplicaFactory.CreateMCDBDataManager();
			return dataManager.UpdateSysParamTagValue(pPhoneConnection, strDateTime);
		} finally {
			if (dataManager != null)
				dataManager.dispose();
			// Runs even when UpdateSysParamTagValue throws, so the connection is closed and
			// disposed on every path after a successful connect.
			ReleaseDbConnection(pPhoneConnection);
		}
	}

	/**
	 * 打开数据库连接，连接失败时返回 null
	 */
	public static mzReplicaConnection CreateDBConnection(String strPhoneDatabaseFile, mzReplicaConnection pPhoneConnection) {
		// The incoming argument's value is discarded. The caller gets either a connected new
		// instance or null, and must later hand a non-null result to ReleaseDbConnection.
		pPhoneConnection = new mzReplicaConnection();
		if (!pPhoneConnection.Connect(strPhoneDatabaseFile)) {
			pPhoneConnection = null;
		}

		return pPhoneConnection;
	}

	/**
	 * 删除客户端数据表的删除标记的记录
	 */
	public static boolean DeleteMSuccessRecs(mzReplicaConnection pPhoneConnection, String[] packageName) {
		if (pPhoneConnection == null)
			return false;

		mzMCDBDataManager pMCDBManager = null;
		boolean bTrans = false;

		try {

			pMCDBManager = mzReplicaFactory.CreateMCDBDataManager();

			boolean bRet = false;

			MZLog.MZStabilityLog("执行方法BeginTransaction");
			// bTrans records whether a transaction actually started. Commit and rollback below are
			// only issued when it did.
			bTrans = pMCDBManager.BeginTransaction(pPhoneConnection);

			// packageName only selects the branch: both branches run the same delete with state 1
			// and roll back on a false result.
			if (packageName != null && packageName.length > 0) {
				MZLog.MZStabilityLog("执行方法DeleteAllTableMtableStateSimplify");
				bRet = pMCDBManager.DeleteAllTableMtableStateSimplify(pPhoneConnection, 1);

				if (!bRet) {
					if (bTrans) {
						MZLog.MZStabilityLog("执行方法RollbackTransaction");
						pMCDBManager.RollbackTransaction(pPhoneConnection);
					}
					return false;
				}
			} else {
				MZLog.MZStabilityLog("执行方法DeleteAllTableMtableStateSimplify");
				if (!pMCDBManager.DeleteAllTableMtableStateSimplify(pPhoneConnection, 1)) {
					if (bTrans) {
						MZLog.MZStabilityLog("执行方法RollbackTransaction");
						pMCDBManager.RollbackTransaction(pPhoneConnection);
					}
					return false;
				}
			}

			if (bTrans) {
				MZLog.MZStabilityLog("执行方法CommitTransaction");
				pMCDBManager.CommitTransaction(pPhoneConnection);
			}

			// Reached only after a successful delete, so a non-empty last error here is logged but
			// does not change the true result.
			errorLog = pMCDBManager.GetLastError();
			if (!TextUtils.isEmpty(errorLog)) {
				writeErrorLog();
			}

		} catch (Exception e) {
			// An exception thrown between BeginTransaction and commit undoes any partial delete
			// before returning false.
			if (bTrans) {
				pMCDBManager.RollbackTransaction(pPhoneConnection);
			}
			mzRunLog.RunlogDebug(e.toString());
			return false;
		} finally {
			pMCDBManager.dispose();
		}
		return true;
	}

	/**
	 * Same delete without a transaction. bTrans stays false, so the catch never rolls back, and a
	 * partial delete cannot be undone here.
	 */
	public static boolean DeleteMSuccessRecs(mzReplicaConnection pPhoneConnection) {
		if (pPhoneConnection == null)
			return false;
		mzMCDBDataManager pMCDBManager = null;
		boolean bTrans = false;

		try {

			pMCDBManager = mzReplicaFactory.CreateMCDBDataManager();

			boolean bRet = false;

			MZLog.MZStabilityLog("执行方法DeleteAllTableMtableStateSimplify");
			bRet = pMCDBManager.DeleteAllTableMtableStateSimplify(pPhoneConnection, 1);
			if (!bRet) {
				return false;
			}

			errorLog = pMCDBManager.GetLastError();
			if (!TextUtils.isEmpty(errorLog)) {
				writeErrorLog();
			}
		} catch (Exception e) {
			if (bTrans) {
				pMCDBManager.RollbackTransaction(pPhoneConnection);
			}
			mzRunLog.RunlogDebug(e.toString());
			return false;
		} finally {
			if (pMCDBManager != null)
				pMCDBManager.dispose();
		}
		return true;

	}

	/**
	 * Close is called before dispose; a null connection is ignored, so this is safe to call with
	 * CreateDBConnection's failed result.
	 */
	public static void ReleaseDbConnection(mzReplicaConnection pPhoneConnection) {
		if (pPhoneConnection != null) {
			pPhoneConnection.Close();
			pPhoneConnection.dispose();
		}
	}

	/**
	 * 生成差异数据包
	 */
	public static boolean Generate(mzReplicaConnection pPhoneConnection, String[] strATTATableNameArray,
								   String strADUPath, UploadAndDownMessage m_UploadAndDownProcess) {
		// Fails before touching the database when the ADU file is absent, reporting through both
		// the message and failure callbacks.
		if (!new File(strADUPath).exists()) {
			if (m_UploadAndDownProcess != null) {
				m_UploadAndDownProcess.onReceiveMessage(0, ExDataServiceDefine.GENERATEERROR + ":adu文件创建失败", null);
				m_UploadAndDownProcess.onFail(ExDataServiceDefine.GENERATEERROR + ":adu文件创建失败", null);
			}
			return false;
		}

		mzReplicaManager replicaManager=null;
		mzMCDBDataManager dataManager=null;
		if (pPhoneConnection == null) {
			if(replicaManager!=null)
				replicaManager.dispose();
			if(dataManager!=null)
				dataManager.dispose();
			return false;
		}
		// Alias under which the ADU file is attached; the same alias must be passed to each
		// per-table call and to DetachTables.
		String utmp_name = "utmp_name";
		try {
			mzReplica pPhoneReplica = mzReplicaFactory.CreateReplica();
			dataManager = mzReplicaFactory.CreateMCDBDataManager();

			MZLog.MZStabilityLog("执行方法AttachTables");
			// Attach failure is usually a locked database, which the message asks the user to
			// resolve by restarting.
			if (!dataManager.AttachTables(pPhoneConnection, strADUPath, utmp_name)) {

				if (m_UploadAndDownProcess != null) {
					m_UploadAndDownProcess.onReceiveMessage(0, ExDataServiceDefine.GENERATEERROR + ":" +
							dataManager.GetLastError() + " 可能是数据库被占用，请重启程序后再上传", null);
					m_UploadAndDownProcess.onFail(ExDataServiceDefine.GENERATEERROR + ":" +
							dataManager.GetLastError() + " 可能是数据库被占用，请重启程序后再上传", null);
				}
				return false;
			}

			// Each listed table's client update info is gathered through the attached alias into
			// pPhoneReplica. A null array throws inside the try and ends in the catch's false.
			for (String s : strATTATableNameArray) {
				MZLog.MZStabilityLog("执行方法GetOneTableCurrentClientUInfoSimplify");
				dataManager.GetOneTableCurrentClientUInfoSimplify(pPhoneConnection, s, utmp_name, pPhoneReplica);
			}

			// Detach runs after every table is processed. A failed detach is reported like a
			// failed attach and makes the whole generation return false.
			if (!dataManager.DetachTables(pPhoneConnection, utmp_name)) {

				if (m_UploadAndDownProcess != null) {
					m_UploadAndDownProcess.onReceiveMessage(0, ExDataServiceDefine.GENERATEERROR + ":" +
							dataManager.GetLastError() + " 可能是数据库被占用，请重启程序后再上传", null);
					m_UploadAndDownProcess.onFail(ExDataServiceDefine.GENERATEERROR + ":" +
							dataManager.GetLastError() + " 可能是数据库被占用，请重启程序后再上传", null);
				}

				return false;
			}

			errorLog = dataManager.GetLastError();
			if (!TextUtils.isEmpty(errorLog)) {
				writeErrorLog();
			}
			return true;

		} catch (Exception e) {
			// Exceptions return false without invoking either callback, unlike the attach and
			// detach failures.
			return false;
		} finally {
			if (replicaManager != null) {
				replicaManager.dispose();
			}
			if (dataManager != null) {
				dataManager.dispose();
			}
		}
	}

	/**
	 * 设置退回的要素项数据状态
	 */
	public static boolean SetMRecsToEdit(mzReplicaConnection pPhoneConnection, String[] packageName) {
		if (pPhoneConnection == null)
			return false;

		mzMCDBDataManager pMCDBManager = null;
		boolean bTrans = false;

		try {

			pMCDBManager = mzReplicaFactory.CreateMCDBDataManager();

			boolean bRet = false;

			MZLog.MZStabilityLog("执行方法BeginTransaction");
			bTrans = pMCDBManager.BeginTransaction(pPhoneConnection);

			MZLog.MZStabilityLog("执行方法UpDateAllTableMtableStateToEditSimplify");
			// Resets marked feature records to the edit state. A false result rolls back so no
			// table is left partly reverted.
			bRet = pMCDBManager.UpDateAllTableMtableStateToEditSimplify(pPhoneConnection);
			if (!bRet) {
				if (bTrans) {
					pMCDBManager.RollbackTransaction(pPhoneConnection);
				}
				return false;
			}

			if (bTrans) {
				MZLog.MZStabilityLog("执行方法CommitTransaction");
				pMCDBManager.CommitTransaction(pPhoneConnection);
			}

			errorLog = pMCDBManager.GetLastError();
			if (!TextUtils.isEmpty(errorLog)) {
				writeErrorLog();
			}

		} catch (Exception e) {
			if (bTrans) {
				pMCDBManager.RollbackTransaction(pPhoneConnection);
			}
			mzRunLog.RunlogDebug(e.toString());
			return false;
		} finally {
			if (pMCDBManager != null) {
				pMCDBManager.dispose();
			}
		}
		return true;
	}

	private static void writeErrorLog(){
		try {
			// Appends to IncrementErrorLog.log under the configured log path, creating it if
			// needed, with CRLF after each entry. IOException is only printed.
			File file = new File(MapzoneConfig.getInstance().getMZLogPath() + "IncrementErrorLog.log");
			if (!file.exists())
				file.createNewFile();
			FileOutputStream fs2 = new FileOutputStream(file, true);
			fs2.write(errorLog.getBytes());
			fs2.write("\r\n".getBytes());
			fs2.flush();
			fs2.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
