/*
 * Provides one shared entry point for storing, querying, counting, updating and deleting
 * attachment rows in the FS_DOCUMENT table. Inserts, deletes and updates go to both an
 * AdjunctSqliteDatabaseHelper and an AjunctDBHelper, while reads and counts use only the SQLite
 * helper. Batch adds and condition searches wait in a queue on one background thread, which runs
 * them one at a time in arrival order. Single adds, deletes, updates and string queries run on the
 * caller's thread. Registered listeners hear of adds and deletes through a copied snapshot of the
 * list, on whichever thread made the change.
 */
package main.java.com.mz_map_adjunct;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.draderio.mapzone.data.core.DataManager;

import java.util.ArrayList;
import java.util.LinkedList;

@SuppressWarnings("unused")
public class AdjunctManager {
	/**
	 * This list is guarded by its own monitor, and a listener equal to one already registered is
	 * refused, so each listener hears an event once.
	 */
	private ArrayList<IAdjunctListen> adjunctChangelistens = new ArrayList<>();
	private final String TAG = "AdjunctManager";
	private AdjunctConfig adjunctConfig;
	/**
	 * Both helpers are static but are assigned in the private constructor, so they stay null until
	 * getInstance has been called once.
	 */
	private static AjunctDBHelper helper;
	private static AdjunctSqliteDatabaseHelper sqliteHelper;

	private TaskExecuteThread executeThread = new TaskExecuteThread();

	private interface ITask {
		void execaute();
	}

	/**
	 * This single worker blocks on taskQueue while it is empty and is woken by execute. Its loop
	 * never exits, so queued tasks run strictly first in, first out.
	 */
	private class TaskExecuteThread extends Thread {
		private LinkedList<ITask> taskQueue;

		{
			taskQueue = new LinkedList<>();
		}

		public TaskExecuteThread() {

		}

		@Override
		public void run() {
			while (true) {
				ITask task;
				synchronized (taskQueue) {
					while (taskQueue.isEmpty()) {
						try {
							// An interrupt is only logged and the loop waits again, so
							// interrupting this thread does not stop it.
							taskQueue.wait();
						} catch (InterruptedException e) {
							Log.e(TAG, "InterruptedException :" + e.getMessage());
						}
					}

					task = taskQueue.removeFirst();
				}

				try {
					// The task runs outside the lock, so callers can keep queuing meanwhile; a
					// RuntimeException is logged and the worker goes on to the next task.
					task.execaute();
				} catch (RuntimeException e) {
					Log.e(TAG, "RuntimeException :" + e.getMessage());
				}
			}
		}

		public void execute(ITask task) {
			synchronized (taskQueue) {
				taskQueue.addLast(task);
				taskQueue.notify();
			}
		}
	}

	private AdjunctManager() {
		executeThread.start();
		helper = new AjunctDBHelper();
		sqliteHelper = new AdjunctSqliteDatabaseHelper();
	}

	private static class AdjunctManagerHolder {
		/**
		 * The holder class loads on the first getInstance call, so the manager, its thread and
		 * both helpers are created lazily and only once.
		 */
		private static AdjunctManager INSTANCE = new AdjunctManager();
	}

	public static AdjunctManager getInstance() {
		return AdjunctManagerHolder.INSTANCE;
	}

	/**
	 * 获取附件配置
	 * 
	 * @return 附件配置类
	 */
	public AdjunctConfig getAdjunctConfig() {
		return adjunctConfig;
	}

	/**
	 * 设置附件配置
	 * 
	 * @param adjunctConfig
	 *            附件配置类
	 */
	public void setAdjunctConfig(AdjunctConfig adjunctConfig) {
		this.adjunctConfig = adjunctConfig;
	}

	/**
	 * 注册附件改变事件
	 */
	public void registerAdjunctChangeListen(IAdjunctListen adjunctListen) {
		synchronized (adjunctChangelistens) {
			if (!adjunctChangelistens.contains(adjunctListen)) {
				adjunctChangelistens.add(adjunctListen);
			}
		}

	}

	/**
	 * 取消附件改变事件注册
	 */
	public void removeAdjunctChangeListen(IAdjunctListen adjunctListen) {
		synchronized (adjunctChangelistens) {
			if (adjunctChangelistens.contains(adjunctListen)) {
				adjunctChangelistens.remove(adjunctListen);
			}
		}
	}

	/**
	 * 添加单个附件
	 * 
	 * @param adjunct
	 *            附件
	 * @return 添加是否成功
	 */
	public boolean addAdjunct(AdjunctBean adjunct) {
		boolean result = false;
		// Listeners hear of a single add only when the insert reports success; addAdjuncts
		// bypasses this method and sends one batch event instead.
		if (addAdjunctN(adjunct)) {
			onAddAdjunct(adjunct);
			result = true;
		}
		return result;
	}

	private boolean addAdjunctN(AdjunctBean adjunct) {
		boolean result = false;
		// An invalid bean (one with an empty name) touches neither store, and the method returns
		// false.
		if (adjunct.isValid()) {
			String fieldNames = adjunct.getFieldNames();
			sqliteHelper.insert(fieldNames, adjunct.toString());
			// The SQLite insert runs first and its outcome is ignored, so the returned value
			// reflects only the second helper's insert.
			result = helper.insert(fieldNames, adjunct.toString());
		}
		return result;
	}

	private void onAddAdjunct(AdjunctBean adjunct) {
		for (IAdjunctListen listen : listens()) {
			listen.onAddAdjunctListen(adjunct);
		}
	}

	/**
	 * 批量添加附件
	 * 
	 * @param adjuncts
	 *            附件集合
	 * @param addListener
	 *            添加结果监听
	 */
	public void addAdjuncts(final ArrayList<AdjunctBean> adjuncts,
                            final AdjunctAddListener addListener) {
		executeThread.execute(new ITask() {
			@Override
			public void execaute() {
				int addCount = 0;
				try {
					// Returning here still passes through finally, so a null or empty list reports
					// 0 added and still fires onAddAdjuncts with that same list.
					if (adjuncts == null || adjuncts.size() == 0) {
						return;
					}
					int count = adjuncts.size();
					AdjunctBean adjunct;
					// If the second helper is not open, no item is tried and the listener receives
					// 0.
					if (helper.isOpen()) {
						for (int i = 0; i < count; i++) {
							adjunct = adjuncts.get(i);
							if (addAdjunctN(adjunct)) {
								addCount++;
							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					// These callbacks run on the worker thread, even after an exception, and
					// addCount then holds how many items succeeded before it.
					if (addListener != null) {
						addListener.onAddFinish(addCount);
					}
					onAddAdjuncts(adjuncts);
				}

			}
		});

	}

	private void onAddAdjuncts(ArrayList<AdjunctBean> adjuncts) {
		for (IAdjunctListen listen : listens()) {
			listen.onAddAdjunctsListen(adjuncts);
		}
	}

	/** The listeners as they are now, so one that registers or leaves meanwhile breaks no loop. */
	private ArrayList<IAdjunctListen> listens() {
		synchronized (adjunctChangelistens) {
			return new ArrayList<>(adjunctChangelistens);
		}
	}

	/**
	 * 查询附件
	 * 
	 * @param condition
	 *            查询条件
	 * @param operateListener
	 *            查询结果监听
	 * @param flag
	 *            附加标志量
	 */
	public void getAdjuncts(final Condition condition,
                            final AdjunctSearchListener operateListener, final Object flag) {

		executeThread.execute(new ITask() {
			@Override
			public void execaute() {
				// The listener runs on the worker thread and may receive null when the cursor was
				// null or a row failed to read. flag comes back unchanged, so callers can match
				// each reply to its request.
				ArrayList<AdjunctBean> result = queryAdjuncts(condition);
				if (operateListener != null) {
					operateListener.onSearchFinish(result, flag);
				}
			}
		});

	}

	public ArrayList<AdjunctBean> queryAdjuncts(String where) {
		ArrayList<AdjunctBean> adjuncts = null;
		StringBuilder buffer = new StringBuilder();
		buffer.append("select * from ");
		buffer.append("FS_DOCUMENT").append(" ");
		// The where text is appended as it is after "where"; a null or empty value selects every
		// row.
		if (!TextUtils.isEmpty(where)) {
			buffer.append("where ").append(where);
		}
		Cursor cursor = sqliteHelper.rawQuery(buffer.toString());
		adjuncts = analysisCursor(cursor);
		return adjuncts;
	}

	public ArrayList<AdjunctBean> queryAdjuncts(Condition condition) {
		ArrayList<AdjunctBean> adjuncts = null;
		String whereStr = condition.getWhereCause() == null ? ""
				: condition.getWhereCause().toString();
		StringBuilder buffer = new StringBuilder();
		buffer.append("select * from ");
		buffer.append("FS_DOCUMENT").append(" ");
		if (!TextUtils.isEmpty(whereStr)) {
			buffer.append("where ").append(whereStr);
		}
		Cursor cursor = sqliteHelper.rawQuery(buffer.toString());
		adjuncts = analysisCursor(cursor);
		return adjuncts;
	}

	/**
	 * 查询附件数量
	 * 
	 * @param condition
	 *            查询条件
	 * @return 符合条件的附件总数
	 */
	public int getCount(Condition condition) {
		// -1 means failure: it is kept when the query throws, returns no row, or yields text that
		// is not plain digits.
		int value = -1;
		try {
			value = converge("COUNT", "*", condition);
		} catch (Exception e) {
			Log.i(TAG, "Exception-->" + e.getMessage());
		}
		return value;
	}

	/**
	 * 删除附件
	 * 
	 * @param condition
	 *            查询条件
	 * @return 删除是否成功
	 */
	public boolean deleteAdjuncts(Condition condition) {
		boolean result = false;
		DataManager.getInstance().getZDBDataProvider();
		String whereStr = condition.getWhereCause() == null ? ""
				: condition.getWhereCause().toString();
		// An empty condition deletes nothing and returns false, and listeners are told only when a
		// delete was attempted.
		if (!TextUtils.isEmpty(whereStr)) {
			sqliteHelper.delete(whereStr);
			result = helper.delete(whereStr);
			onDeleteChange();
		}

		return result;
	}

	private void onDeleteChange() {
		for (IAdjunctListen listen : listens()) {
			listen.onDeleteAdjuncts();
		}
	}

	private int converge(@ConvergeTypeLimite String convergeType, String colum,
                         Condition condition) {
		int result = -1;
		StringBuffer sql = new StringBuffer();
		sql.append("select ").append(convergeType).append("(").append(colum)
				.append(") from ").append("FS_DOCUMENT");
		if (!TextUtils.isEmpty(condition.getWhereCause())) {
			sql.append(" where ").append(condition.getWhereCause());
		}
		Cursor cursor = sqliteHelper.rawQuery(sql.toString());

		try {
			if (cursor.moveToNext()) {
				// COUNT(*) is read as text here; with 42 matching rows the string "42" passes the
				// digit check and becomes 42.
				String value = cursor.getString(0);
				if (TextUtils.isDigitsOnly(value)) {
					result = Integer.valueOf(value);
				}
			}
		} finally {
			cursor.close();
		}

		return result;
	}

	/**
	 * 修改附件
	 * 
	 * @param where
	 *            查询条件
	 * @param newValueContainer
	 *            新的值
	 * @return 更新是否成功
	 */
	public boolean updateAdjuncts(Condition where, Condition newValueContainer) {
		boolean result = false;
		// The where cause of newValueContainer becomes the SET part and the where cause of where
		// becomes the filter; only the second helper's result is returned.
		sqliteHelper.update(newValueContainer.getWhereCause().toString(), where
				.getWhereCause() == null ? null : where.getWhereCause()
				.toString());
		result = helper.update(newValueContainer.getWhereCause().toString(),
				where.getWhereCause() != null ? where.getWhereCause()
						.toString() : null);
		return result;
	}

	private ArrayList<AdjunctBean> analysisCursor(Cursor cursor) {
		ArrayList<AdjunctBean> adjuncts = null;
		// A null cursor yields null rather than an empty list, so callers must handle both cases;
		// a non-null cursor is closed in finally.
		if (cursor != null) {
			adjuncts = new ArrayList<>();
			try {
				while (cursor.moveToNext()) {
					AdjunctBean adjunct = new AdjunctBean();
					adjunct.setAdjunctType(cursor.getInt(cursor
							.getColumnIndex("ADJUNCT_TYPE")));
					adjunct.setAdjunctAuth(cursor.getString(cursor
							.getColumnIndex("ADJUNCT_AUTH")));
					adjunct.setAdjunctInfo(cursor.getString(cursor
							.getColumnIndex("ADJUNCT_INFO")));
					adjunct.setAdjunctInfo(cursor.getString(cursor
							.getColumnIndex("ADJUNCT_INFO")));
					// Coordinates go through the double setters, so each value is rounded to six
					// decimals again as it is read.
					adjunct.setAdjunctLat(cursor.getDouble(cursor
							.getColumnIndex("ADJUNCT_LAT")));
					adjunct.setAdjunctLon(cursor.getDouble(cursor
							.getColumnIndex("ADJUNCT_LON")));
					adjunct.setAdjunctName(cursor.getString(cursor
							.getColumnIndex("ADJUNCT_NAME")));
					adjunct.setAdjunctNameFormat(cursor.getString(cursor
							.getColumnIndex("ADJUNCT_NAME_FORMAT")));
					adjunct.setAdjunctPath(cursor.getString(cursor
							.getColumnIndex("ADJUNCT_PATH")));
					adjunct.setAdjunctTime(cursor.getString(cursor
							.getColumnIndex("ADJUNCT_TIME")));
					adjunct.setMainBodyGuid(cursor.getString(cursor
							.getColumnIndex("MAIN_BODY_GUID")));
					adjunct.setMainBodyTableId(cursor.getString(cursor
							.getColumnIndex("MAIN_BODY_TABLE_ID")));
					adjunct.setMZGUID(cursor.getString(cursor
							.getColumnIndex("MZGUID")));
					adjunct.setPkUid(cursor.getInt(cursor
							.getColumnIndex("PK_UID")));
					adjunct.setProjectId(cursor.getString(cursor
							.getColumnIndex("PROJECT_ID")));
					adjunct.setProjectName(cursor.getString(cursor
							.getColumnIndex("PROJECT_NAME")));
					adjuncts.add(adjunct);
				}
			} catch (Exception e) {
				// Any failure partway through drops the rows already collected, and the method
				// returns null.
				adjuncts = null;
				Log.e(TAG, "Exception:" + e.getMessage());
			} finally {
				cursor.close();
			}

		}
		return adjuncts;
	}

	public static void reset() {
		// Only the second helper is replaced; the SQLite helper and the worker thread keep running
		// unchanged.
		helper = new AjunctDBHelper();
	}

	/**
	 * Adapter for search callers that stubs out onAddFinish, so only onSearchFinish needs writing;
	 * AdjunctAddListener does the reverse.
	 */
	public static abstract class AdjunctSearchListener implements
			IAdjunctOperateListener {
		@Override
		public void onAddFinish(int result) {
		}
	}

	public static abstract class AdjunctAddListener implements
			IAdjunctOperateListener {
		@Override
		public void onSearchFinish(ArrayList<AdjunctBean> adjuncts, Object flag) {
		}
	}
}
