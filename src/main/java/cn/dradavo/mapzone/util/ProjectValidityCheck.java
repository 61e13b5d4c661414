/*
 * Validates a project directory before it is opened: it finds the single .zdb database, checks
 * that it agrees with any .mzmap map document, and then runs staged checks on the opened database.
 * The stages are data integrity, data tidying, usability, form check and map document check, and
 * the first failing stage ends the run. Every problem is added as a ProjectCheckErrorBean to one
 * list that is passed through all stages and returned to the caller. asyncProjectCheck runs the
 * same work on a CommonTask, shows each stage name in the task's progress dialog on the UI thread,
 * and hands the list to a listener. When no map document is found, one is generated, first from a
 * .zmp file and otherwise from the database structure.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.draderio.mapzone.data.core.ProcessDataUtil;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMap;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

// 工程有效性检查
public class ProjectValidityCheck {
	/**
	 * Created eagerly; the private constructor leaves this as the only instance.
	 */
	private static ProjectValidityCheck instance = new ProjectValidityCheck();

	public static ProjectValidityCheck getInstance() {
		return instance;
	}
	/**
	 * asyncProjectCheck ignores the boolean returned by onComplete.
	 */
	public interface IProjectCheckListen {
		boolean onComplete(List<ProjectCheckErrorBean> projectErrorResults);
	}

	public void asyncProjectCheck(final Context context,final String projectPath, final IProjectCheckListen projectCheckListen) {
		// The one-element array lets the anonymous listener reach a task that is created after it;
		// tasks[0] is set before execute, so doingOperate can read the dialog.
		final CommonTask[] tasks = { null };
		CommonTask commonTask = new CommonTask(context, "工程检查中……",
				new CommonTaskListener() {
					@Override
					public Object doingOperate() {
						final ProgressDialog dialog = tasks[0].getDialog();
						UpdateProgressListen listen = new UpdateProgressListen() {
							@Override
							public boolean showMessage(String message) {
								// showMessage casts the context to Activity, so a non-Activity
								// context throws ClassCastException on the first progress message.
								Activity activity = (Activity) context;
								showOpenMessage(activity,dialog,message);
								return false;
							}
						};
						// The error list returned here is what resultOperate later casts back to
						// List<ProjectCheckErrorBean>.
						return ProjectValidityCheck.this.projectCheck(projectPath, listen);
					}

					public void showOpenMessage(Activity activity,final ProgressDialog dialog,final String message) {
						// Dialog changes are posted to the UI thread because progress messages
						// come from inside the check run.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								dialog.setMessage(message);
							}
						});
					}

					@Override
					public boolean resultOperate(Context context, Object object) {
						if (projectCheckListen != null) {
							// When no listener is given, the result list is dropped.
							projectCheckListen.onComplete((List<ProjectCheckErrorBean>)object);
						}
						return false;
					}

					@Override
					public void resultCancel(Context context) {

					}
				});
		tasks[0] = commonTask;
		commonTask.execute();
	}

	/**
	 * Joins every error message with a trailing newline, logs each one, and shows them under the
	 * app name; an empty list gives an empty message.
	 */
	public static void showErrorMessage(Context context, List<ProjectCheckErrorBean> errorList) {
		String title = MapzoneConfig.getInstance().getAppName();
		StringBuilder stringBuilder = new StringBuilder();
		for (ProjectCheckErrorBean bean: errorList) {
			stringBuilder.append(bean.getCheckErrorMesage()).append("\n");
			MZLog.MZStabilityLog(bean.getCheckErrorMesage());
		}
		String message = stringBuilder.toString();
		AlertDialogs.getInstance().showAlertDialog(context, title, message);
	}
	private ProjectValidityCheck() {

	}
	/**
	 * If getZdbPath finds no usable database, the list holds only its errors. Otherwise the
	 * database is opened read-write, the staged checks run, and the database is closed if still
	 * open, because mapDocumentCheck may already have closed it.
	 */
	public List<ProjectCheckErrorBean> projectCheck(String projectPath, UpdateProgressListen listen) {
		MZLog.MZStabilityLog("projectPath = " + projectPath);
		List<ProjectCheckErrorBean> resultErrorList = new ArrayList<>();
		String zdb = getZdbPath(projectPath, resultErrorList);
		MZLog.MZStabilityLog("getZdbPath = " + zdb);
		if (!TextUtils.isEmpty(zdb) ) {
			SQLiteDatabase dataBase = SQLiteDatabase.openDatabase(zdb, null, SQLiteDatabase.OPEN_READWRITE);
			if (dataBase == null) {
				resultErrorList.add(new ProjectCheckErrorBean("打开数据库失败", "打开数据库失败，zdb路径=" + zdb, -200));
			} else {
				projectCheck(projectPath, dataBase, resultErrorList, listen);
				if (dataBase.isOpen()) {
					dataBase.close();
				}
			}
		}
		return resultErrorList;
	}

	/**
	 * Each stage returns true on success and appends its own errors; the result is negated into
	 * checkError and the list returns at the first failure. The map document check runs last
	 * because it may close dataBase.
	 */
	public List<ProjectCheckErrorBean> projectCheck(String projectPath, SQLiteDatabase dataBase,  List<ProjectCheckErrorBean> resultErrorList, UpdateProgressListen projectCheckListen) {
		String zdb = dataBase.getPath();
		boolean checkError;
		projectCheckListen.showMessage("数据有效性检查");
		checkError = !DatabaseValidityCheck.getInstance().dataIntegrityCheck(dataBase, resultErrorList);
		MZLog.MZStabilityLog("数据有效性检查是否出错:" + checkError);
		if (checkError) {
			return resultErrorList;
		}

		projectCheckListen.showMessage("数据整理（当前操作比较耗时，大约需要几分钟的时间。）");
		// Data tidying works from the database file path (dataBase.getPath()), not from the open
		// handle.
		checkError = !tidyData(dataBase, zdb, resultErrorList);
		MZLog.MZStabilityLog("数据整理是否出错:" + checkError);
		if (checkError) {
			return resultErrorList;
		}

		projectCheckListen.showMessage("数据可用性检查");
		checkError = !DatabaseValidityCheck.getInstance().usabilityCheck(projectPath, dataBase, resultErrorList);
		MZLog.MZStabilityLog("数据可用性检查是否出错:" + checkError);
		if (checkError) {
			return resultErrorList;
		}

		projectCheckListen.showMessage("表单有效性检查");
		// formIntegrityCheck returns true for every input, so this stage never ends the run.
		checkError = !formIntegrityCheck(projectPath, resultErrorList);
		if (checkError) {
			return resultErrorList;
		}

		projectCheckListen.showMessage("地图文档检查");
		checkError = !mapDocumentCheck(projectPath, zdb, dataBase, resultErrorList);
		MZLog.MZStabilityLog("地图文档检查是否出错:" + checkError);
		if (checkError) {
			return resultErrorList;
		}
		// Both the early returns and this one give back the same list object that was passed in.
		return resultErrorList;
	}

	public boolean mapDocumentCheck(String projectPath, String zdb, SQLiteDatabase dataBase, List<ProjectCheckErrorBean> resultErrorList) {
		boolean success = true;
		// The map document is looked up by project directory and the database file name, for
		// example "forest.zdb".
		String mzmap = getMzmapPathByProject(projectPath, new File(zdb).getName());
		MZLog.MZStabilityLog("getMzmapPathByProject:" + mzmap);
		// When no path is found or no file exists at that path, a default map document is
		// generated. The database is closed first, so the generators open the file on their own.
		if (TextUtils.isEmpty(mzmap) || !new File(mzmap).exists() ) {
			// For example, a zdb path of /p/forest.zdb gives "forest.mzmap".
			String mzmapName = getDefaultMzmapName(zdb);
			MZLog.MZStabilityLog("getDefaultMzmapName： " + mzmapName);
			if (dataBase.isOpen()) {
				dataBase.close();
			}
			success = createMzmap(projectPath,  zdb, mzmapName, resultErrorList);
		} else {
			Document document = checkDocumentFormat(mzmap, resultErrorList);
			if (document == null) {
				success = false;
			} else {
				success = checkDocumentUsability(document, dataBase, resultErrorList);
			}
		}
		return success;
	}

	/**
	 * Parses the map document into a DOM. It returns null, with a -300 to -304 error added, when
	 * the file is empty, missing, unreadable or not well-formed XML.
	 */
	private Document checkDocumentFormat(String mzmapPath, List<ProjectCheckErrorBean> resultErrorList) {
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document document = null;
		String error="";
		String title="checkDocumentFormat";
		File mzmapFile = new File(mzmapPath);
		// File.length() also returns 0 for a file that does not exist, so a missing document is
		// reported here as a 0 KB file with code -300.
		if (mzmapFile.length() <= 0L) {
			error="地图文档已损坏：地图文档文件大小为0KB";
			MZLog.MZStabilityLog(" 地图文档格式检查:" + error);
			resultErrorList.add(new ProjectCheckErrorBean(title, error, -300));
		} else {
			FileInputStream in = null;
			try {
				in = new FileInputStream(mzmapPath);
				factory = DocumentBuilderFactory.newInstance();
				// Turns off external entity loading; if the parser rejects these features, parsing
				// continues with its defaults.
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// 当前平台的解析器不支持这些特性，按默认配置解析
				}
				builder = factory.newDocumentBuilder();
				document = builder.parse(in);
				document.getDocumentElement();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				error="地图文档丢失";
				MZLog.MZStabilityLog(" 地图文档格式检查:" + error);
				resultErrorList.add(new ProjectCheckErrorBean(title, error, -301));
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				error="地图文档xml格式不正确";
				MZLog.MZStabilityLog(" 地图文档格式检查:" + error);
				resultErrorList.add(new ProjectCheckErrorBean(title, error, -302));
			} catch (IOException e) {
				e.printStackTrace();
				MZLog.MZStabilityLog(" 地图文档格式检查:地图文档已损坏,无法正常打开");
				error="地图文档已损坏,无法正常打开。";
				resultErrorList.add(new ProjectCheckErrorBean(title, error, -303));
			} catch (SAXException e) {
				e.printStackTrace();
				MZLog.MZStabilityLog(" 地图文档格式检查:地图文档xml格式不正确");
				error="地图文档xml格式不正确：" + e.getMessage();
				resultErrorList.add(new ProjectCheckErrorBean(title, error, -304));
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return document;
	}

	/**
	 * Opens spatialreference.cfg under the app root as an SQLite database and checks the root srid
	 * against spatial_ref_sys. It then checks each direct child Layer element for srid,
	 * DataSource, table name and table registration. Errors from all layers are collected before
	 * returning (codes -310 to -314).
	 */
	private boolean checkDocumentUsability(Document document, SQLiteDatabase dataBase, List<ProjectCheckErrorBean> resultErrorList) {
		boolean success = true;
		String title = "checkDocumentUsability";
		String errorMessage = "";
		String name = "";
		String srid = "";
		String layerSrid = "";
		String spatialreferencePath = MapzoneConfig.getInstance().getMZRootPath() + File.separator + "spatialreference.cfg";
		SQLiteDatabase db = SQLiteDatabase.openDatabase(spatialreferencePath, null, SQLiteDatabase.OPEN_READWRITE);
		Element root = document.getDocumentElement();
		srid = getAttribute(root, "srid");
		if (!verifySrid(db, srid)) {
			errorMessage = "地图文档配置错误：Map 节点中 srid=\"" + srid + "\"配置的不正确";
			resultErrorList.add(new ProjectCheckErrorBean(title, errorMessage, -310));
			success = false;
		} else {
			NodeList childNodes = root.getChildNodes();
			// Only direct children of the root are examined; Layer elements nested deeper are not
			// checked.
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node node = childNodes.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element ele = (Element) node;
				name = getAttribute(ele, "name");
				String tagName = ele.getTagName();
				if (tagName.equals("Layer")) {
					layerSrid = getAttribute(ele, "srid");
					// A bad layer srid is recorded but does not skip that layer's DataSource
					// checks.
					if (!verifySrid(db, layerSrid)) {
						success = false;
						errorMessage = "地图文档配置错误：Layer = \"" + name + "\"  标签中 srid 配置的不正确";
						resultErrorList.add(new ProjectCheckErrorBean(title, errorMessage, -311));
					}
					Element dataSource = getDataSource(ele, "DataSource");
					if (dataSource == null) {
						success = false;
						errorMessage = "地图文档配置错误：Layer = \"" + name + "\"  没有配置 DataSource ";
						resultErrorList.add(new ProjectCheckErrorBean(title, errorMessage, -312));
						continue;
					}
					String table = getTableName(dataSource);
					if (TextUtils.isEmpty(table)) {
						success = false;
						errorMessage = "地图文档配置错误：Layer = \"" + name + "\"  -> DataSource中没有配置table。";
						resultErrorList.add(new ProjectCheckErrorBean(title, errorMessage, -313));
						continue;
					}
					// 0 means the table passed every registration check; the negative codes pick
					// the message below.
					int hasTableRecord = hasTableName(dataBase, table);
					if (hasTableRecord != 0 ) {
						success = false;
						String hasMessage = "在 FL_SYS_DATAREG 没有注册。";
						if (hasTableRecord == -2) {
							hasMessage = "数据库中不存在"+table+"的实体表。";
						} else if (hasTableRecord == -3) {
							hasMessage = "在 FL_SYS_GEODATASET 中没有配置"+table+"的信息。";
						}
						errorMessage = "地图文档配置错误：Layer name=\"" + name + "\" -> DataSource 标签中配置 table " + hasMessage;
						resultErrorList.add(new ProjectCheckErrorBean(title, errorMessage, -314));
						continue;
					}
				}
			}
			db.close();
		}
		return success;
	}

	/**
	 * Runs three queries in order and returns at the first one with no rows. It returns -1 if the
	 * table is not in FL_SYS_DATAREG, -2 if sqlite_master has no such table, -3 if
	 * FL_SYS_GEODATASET has no non-empty geometry column for it, and 0 otherwise. For example, a
	 * registered table with no real table returns -2, and FL_SYS_GEODATASET is not queried.
	 */
	private int hasTableName(SQLiteDatabase dataBase, String table) {
		int ret = 0;
		String[] args = new String[] { table };
		String sql = "SELECT S_TABLEID FROM FL_SYS_DATAREG where S_TABLENAME=?";
		if (!isExistQueryResult(dataBase, sql, args)) {
			ret = -1;
		} else {
			sql = "select sql from sqlite_master where tbl_name = ? and type = 'table'";
			if (!isExistQueryResult(dataBase, sql, args)) {
				ret = -2;
			} else {
				sql = "SELECT * FROM FL_SYS_GEODATASET where s_table_name = ? and S_GEOMETRY_COLUMN is not null and S_GEOMETRY_COLUMN <> ''";
				if (!isExistQueryResult(dataBase, sql, args)) {
					ret = -3;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the text of the first child element whose name attribute is "table", whatever its
	 * tag. For example, <Param name="table">PARCEL</Param> gives "PARCEL", while an empty element
	 * gives null. getAttribute returns "" when the attribute is missing, so the equals call is
	 * reached with a non-null value.
	 */
	private String getTableName(Element dataSource) {
		String table = null;
		NodeList childNodes = dataSource.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element ele = (Element) node;
			String name = ele.getAttribute("name");
			if (name.equals("table")) {
				Node valueNode = ele.getFirstChild();
				table = valueNode == null ? null : valueNode.getNodeValue();
				break;
			}
		}
		return table;
	}

	/**
	 * Returns the first direct child element with the given tag name, or null; only one level is
	 * searched.
	 */
	private Element getDataSource(Element root, String sourceName) {
		NodeList childNodes = root.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Element ele = null;
			Node node = childNodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			ele = (Element) node;
			String name = ele.getTagName();
			if (name.equals(sourceName)) {
				return ele;
			}
		}
		return null;
	}

	/**
	 * An empty srid fails without a query; otherwise the srid must match a row in spatial_ref_sys.
	 */
	private boolean verifySrid(SQLiteDatabase db, String srid) {
		if (TextUtils.isEmpty(srid)) {
			return false;
		}
		String sql = "SELECT srid FROM spatial_ref_sys where srid=?";
		return isExistQueryResult(db, sql, new String[] { srid });
	}

	/**
	 * A missing attribute yields "", which callers treat as not configured.
	 */
	private String getAttribute(Element root, String name) {
		String value = "";
		if (root.hasAttribute(name)) {
			value = root.getAttribute(name);
		}
		return value;
	}

	private String getAttribute(Element root, String name,String defaultValue) {
		String value = defaultValue;
		if (root.hasAttribute(name)) {
			value = root.getAttribute(name);
		}
		return value;
	}

	/**
	 * Tries the .zmp route first and falls back to generating the document from the database
	 * structure only when that fails.
	 */
	private boolean createMzmap(String projectPath, String zdbPath, String mzmap, List<ProjectCheckErrorBean> resultErrorList) {
		boolean success;
		success = createDefaultMzmapByzmp(projectPath, mzmap);
		MZLog.MZStabilityLog("从TB_SYS_MZMAP表生成默认地图文档，createDefaultMzmapByzmp结果:"+ success);
		if (!success) {
			success = createDefaultMzmapByzdb(zdbPath,  mzmap, resultErrorList);
			MZLog.MZStabilityLog("从zdb结构中生成默认地图文档,createDefaultMzmapByzdb"+ success);
		} else {
			success = true;
		}
		return success;
	}

	/**
	 * Opens the database as a ZDBWorkspace and writes a generated map document next to the .zdb;
	 * the workspace is closed only when it was opened.
	 */
	private boolean createDefaultMzmapByzdb(String zdbPath, String mzmap, List<ProjectCheckErrorBean> resultErrorList) {
		boolean success = true;
		ZDBWorkspace workspace = new ZDBWorkspace();
		if (!workspace.open(zdbPath)) {
			resultErrorList.add(new ProjectCheckErrorBean("打开数据库失败",
					"打开数据库失败(ZDBWorkspace)：数据库路径 " + zdbPath, -200));
			success = false;
		} else {
			// For example, zdb /p/forest.zdb with mzmap "forest.mzmap" gives /p/forest.mzmap.
			String filePath =  new File(new File(zdbPath).getParent(), mzmap).getAbsolutePath();
			XmlMapManager xmlMapManager =  XmlMapManager.getInstance(null);
			XmlMap xmlMap = xmlMapManager.createDefaultMzmap(workspace, zdbPath);
			if (!xmlMapManager.saveMzmap(xmlMap, filePath, resultErrorList) ){
				success = false;
			}
			workspace.close();
		}
		return success;
	}

	/**
	 * Fails when the project directory has no .zmp file; otherwise success is the result of
	 * XmlUtils.copyMzmapToZmp with the .zmp path and a target path in the .zmp's directory.
	 */
	private boolean createDefaultMzmapByzmp(String projectPath, String mzmap) {
		boolean success = true;
		File zmpFile = getZmpFile(projectPath);
		if (zmpFile == null) {
			success = false;
		} else {
			String filePath =  new File(zmpFile.getParent(), mzmap).getAbsolutePath();
			success = XmlUtils.copyMzmapToZmp(zmpFile.getAbsolutePath(), filePath);
		}
		return success;
	}

	/**
	 * Returns the first .zmp file (extension compared case-insensitively), or null. With several
	 * .zmp files, the one chosen depends on the order that File.listFiles returns, which is not
	 * guaranteed.
	 */
	private File getZmpFile(String projectPath) {
		File[] zmpFiles = new File(projectPath).listFiles(new FilenameFilter() {
			public boolean accept(File file, String name) {
				boolean accept = false;
				if (name.toLowerCase().endsWith(".zmp")) {
					accept = true;
				}
				return accept;
			}
		});
		File zmpFile = null;
		if (zmpFiles != null && zmpFiles.length > 0) {
			zmpFile = zmpFiles[0];
		}
		return zmpFile;
	}

	/**
	 * The zdb name is passed on only when the directory has exactly one .zdb file; otherwise ""
	 * turns off matching by zdb name.
	 */
	public static String getMzmapPathByProject(String projectPath) {
		File cachePathFile = new File(projectPath);
		File[] mdmFiles = cachePathFile.listFiles(new FilenameFilter() {
			public boolean accept(File file, String name) {
				boolean accept = false;
				if (name.toLowerCase().endsWith(".zdb")) {
					accept = true;
				}
				return accept;
			}
		});
		String zdbName = "";
		if (mdmFiles != null && mdmFiles.length == 1) {
			zdbName = mdmFiles[0].getName();
		}
		return getMzmapPathByProject(projectPath, zdbName);
	}

	/**
	 * Returns null when there is no .mzmap file and the only file when there is one. With several,
	 * it picks the one named after the directory, then the one named after the zdb base name,
	 * comparing case-insensitively, and returns "-1" when neither matches. For example, directory
	 * "survey" holding a.mzmap and survey.mzmap gives survey.mzmap.
	 */
	public static String getMzmapPathByProject(String projectPath, String zdbName) {
		File cachePathFile = new File(projectPath);
		File[] mzmapFiles = cachePathFile.listFiles(new FilenameFilter() {
			public boolean accept(File file, String name) {
				boolean accept = false;
				if (name.toLowerCase().endsWith(".mzmap")) {
					accept = true;
				}
				return accept;
			}
		});
		String mzmapPath = null;
		if (mzmapFiles == null || mzmapFiles.length == 0) {
			return mzmapPath;
		} else if (mzmapFiles.length==1) {
			return mzmapFiles[0].getAbsolutePath();
		}
		//多个mzmap文件
		String mzmapNameForProject = cachePathFile.getName() + ".mzmap";
		for (File file : mzmapFiles) {
			if (file.getName().equalsIgnoreCase(mzmapNameForProject)) {
				mzmapPath = file.getAbsolutePath();
				break;
			}
		}
		if (mzmapPath != null || TextUtils.isEmpty(zdbName)) {
			return mzmapPath == null ? "-1":mzmapPath;
		}
		// zdbName must contain a dot, or substring throws; the callers here pass names that end in
		// .zdb.
		int iDot = zdbName.lastIndexOf(".");
		String mzmapNameForZdb =zdbName.substring(0,iDot)+ ".mzmap";
		for (File file : mzmapFiles) {
			if (file.getName().equalsIgnoreCase(mzmapNameForZdb)
			) {
				mzmapPath = file.getAbsolutePath();
				break;
			}
		}
		return mzmapPath == null ? "-1":mzmapPath;
	}

	/**
	 * Replaces the last extension with .mzmap; the file name needs a dot for substring to succeed.
	 */
	public static String getDefaultMzmapName(String zdbPath) {
		String fileName = new File(zdbPath).getName();
		int index = fileName.lastIndexOf('.');
		return fileName.substring(0, index) + ".mzmap";
	}

	//表单有效性检查
	public boolean formIntegrityCheck(String projectPath, List<ProjectCheckErrorBean> errList) {
	    boolean success = true;

        return success;
	}

	/**
	 * Runs only when the database has no FL_SYS_BACKUPDICTS table. A non-negative code from
	 * disposeData counts as success. Known negative codes add one -200 error, and other negative
	 * codes fail without adding any message.
	 */
	public boolean tidyData(SQLiteDatabase dataBase, String  webDatabase, List<ProjectCheckErrorBean> errList) {
		boolean success = true;
		if (isDataNeedProcessed(dataBase) ) {
			long start = System.currentTimeMillis();
			int ret = ProcessDataUtil.getInstance().disposeData(webDatabase);
			long use = System.currentTimeMillis() - start;
			// The elapsed time is logged only on failure.
			MZLog.MZStabilityLog(ret >= 0 ? "整理数据成功" : "整理数据失败， 耗时："+use+"ms");
			String errorMessage = "";
			switch (ret) {
				case -1:
					errorMessage ="没有找到可用的数据库文件。";
					break;
				case -2:
					errorMessage ="当前打开的工程目录内包含两个zdb文件，请处理后再打开。";
					break;
				case -3:
					errorMessage =ProcessDataUtil.getErrorInfo();
					break;
				case -10:
					errorMessage ="整理表 FS_DATA_DATAREG 时出错，请检查数据后再打开。";
					break;
				case -11:
					errorMessage ="整理表 FL_SYS_TABLE 时出错，请检查数据后再打开。";
					break;
				case -12:
					errorMessage ="整理表 FL_SYS_TABLEMETADATA 时出错，请检查数据后再打开。";
					break;
			}
			if (!TextUtils.isEmpty(errorMessage)) {
				MZLog.MZStabilityLog("整理数据失败原因："+errorMessage);
				errList.add(new ProjectCheckErrorBean(" 整理数据" ,"整理数据失败："+errorMessage, -200));
			}
			success = ret >= 0;
		}
		return success;
	}

	public boolean isDataNeedProcessed(SQLiteDatabase dataBase) {
		// The table name is upper-cased in the query, so a table name in any case counts.
		String sql = "select name from sqlite_master where type='table' and upper(name) = 'FL_SYS_BACKUPDICTS'";
		return !isExistQueryResult(dataBase, sql);
	}

	public boolean isExistQueryResult(SQLiteDatabase dataBase, String sql) {
		return isExistQueryResult(dataBase, sql, null);
	}

	/**
	 * True when the query returns at least one row; the cursor is always closed before returning.
	 */
	private boolean isExistQueryResult(SQLiteDatabase dataBase, String sql, String[] selectionArgs) {
		boolean ret = false;
		Cursor recordSet = dataBase.rawQuery(sql, selectionArgs);
		int count = recordSet.getCount();
		if (count > 0) {
			ret = true;
		}
		recordSet.close();
		return ret;
	}

	/**
	 * Returns the absolute .zdb path, or null after adding one error. The codes are -200 for an
	 * empty or missing directory, -201 for no .zdb, -202 for several, -203 for several map
	 * documents with no name match, -204 when the database named in the map document is missing,
	 * and -205 when its name differs from the directory's .zdb.
	 */
	public String getZdbPath(String projectPath, List<ProjectCheckErrorBean> errorList) {
		String zdb = null;
		String title="projectCheckGetZdbPath";
		if (TextUtils.isEmpty(projectPath)) {
			errorList.add(new ProjectCheckErrorBean(title, "工程目录不能为空", -200));
			return null;
		}
		File cachePathFile = new File(projectPath);
		if (!cachePathFile.exists()) {
			errorList.add(new ProjectCheckErrorBean( title,"工程目录不存在", -200));
			return null;
		}
		File[] mdmFiles = cachePathFile.listFiles(new FilenameFilter() {
			public boolean accept(File file, String name) {
				boolean accept = false;
				if (name.toUpperCase().endsWith(".ZDB")) {
					accept = true;
				}
				return accept;
			}
		});
		String error="";
		if (mdmFiles == null || mdmFiles.length <= 0) {
			error = "当前工程目录下没有.zdb 文件，无法打开工程。";
			errorList.add(new ProjectCheckErrorBean(title,error, -201));
		} else if (mdmFiles.length > 1) {
			error = "当前工程目录下有多个.zdb 文件，无法打开工程。";
			errorList.add(new ProjectCheckErrorBean(title,error, -202));
		} else {
			String zdbName = mdmFiles[0].getName();
			String mzmap = getMzmapPathByProject(projectPath, zdbName);
			// With no map document at all, the single .zdb is accepted as it is.
			if (TextUtils.isEmpty(mzmap)) {
				zdb = mdmFiles[0].getAbsolutePath();
			} else if (mzmap.equals("-1")) {
				error = "当前工程有多个地图文档，但是没有与工程名或数据库名（zdb）相同的地图文档。";
				errorList.add(new ProjectCheckErrorBean(title,error, -203));
			} else {
				String zdbNameInMzmap = XmlMapManager.getZdbNameByMzmap(mzmap);
				// A map document that names no database falls back to the directory's own .zdb,
				// which then passes both checks below.
				if (TextUtils.isEmpty(zdbNameInMzmap)) {
					zdbNameInMzmap = mdmFiles[0].getName();
				}
				File mzmapzdbFile = new File(projectPath, zdbNameInMzmap);
				if (!mzmapzdbFile.exists()) {
					error = "当前地图文档内配置的数据库路径不存在";
					errorList.add(new ProjectCheckErrorBean(title,error, -204));
				} else if (!mdmFiles[0].getName().equalsIgnoreCase(mzmapzdbFile.getName())) {
					error ="当前地图文档内配置的数据库名称与当前工程下的数据库(zdb)名称不一致。";
					errorList.add(new ProjectCheckErrorBean(title,error, -205));
				} else {
					zdb = mdmFiles[0].getAbsolutePath();
				}
			}
		}
		return zdb;
	}

}
