/*
 * Shows the properties of the open map project and offers tools that act on its data. The project
 * name and folder come from the path given by setXmlPath, and the coordinate system comes from the
 * map given by setGeoMap. initView reads both when the view is created, so both must be set first,
 * as createFragment does. On each resume the fragment rebuilds the layer list and the
 * related-table list. Tool taps are routed by the tool's display name to activities or background
 * tasks (backup, increment package, upload, track upload, submit). The upload actions first
 * require a login, which is started for result with request code 291 on the host activity.
 */
package cn.dradavo.mapzone.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.CreateLayerActivity;
import cn.dradavo.mapzone.activity.DictionaryManagerActivity;
import cn.dradavo.mapzone.activity.ExportDataConfigActivity;
import cn.dradavo.mapzone.activity.ExportShapeActivity;
import cn.dradavo.mapzone.activity.ImportShapeAcvity;
import cn.dradavo.mapzone.activity.ImportUpdateConfigAcvity;
import cn.dradavo.mapzone.activity.LayerSettingTActivity;
import cn.dradavo.mapzone.adapter.ProjectPropertyTableLvAdapter;
import cn.dradavo.mapzone.adapter.ProjectlayersListNewAdapter;
import cn.dradavo.mapzone.adapter.ToolBoxAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.ExtraOptions;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.BackupUtils;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.DataTransmissionNineteen;
import cn.dradavo.mapzone.util.DataTransmission_new;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ProjectValidityCheck;
import cn.dradavo.mapzone.wiget.ToolBoxBean;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginCASActivity;

import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.biz.UniActionListen;
import com.calvira.dradavo.biz.UniActionListenManager;
import com.calvira.dradavo.commontask.MzCommonTask;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.ExDataService;
import com.tornelor.utils.ExDataAnalysisUtils;
import com.tornelor.utils.ExDataServiceDefine;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

/**
 * A base-fragment page titled by getTitle. Its setData, beforeCloseListen and saveData hooks do
 * nothing beyond returning fixed values.
 */
public class CurrentProjectFragment extends com.draderio.mapzone.fragment.BaseFragment {

	private ListView lvLayerList;
	private GeoMap geoMap;
	private String xmlPath;
	private List<ILayer> iLayers;
	private ProjectlayersListNewAdapter layerAdapter;
	private CheckBox back_up_rootpath, back_up_sdpath, back_up_utgpath;
	private BackupUtils utils;
	/**
	 * 属性表
	 */
	private ListView shuxing_tables_listview;
	/**
	 * 工程名称
	 */
	private String mapName;

	/**
	 * Read from the application in onCreateView. uploadData uses it only when the application has
	 * no primary data transmission object, while uploadTrack calls it directly.
	 */
	public DataTransmission_new dataTransmission_new;

	public void setGeoMap(GeoMap geoMap) {
		this.geoMap = geoMap;
	}

	public void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
	}

	/**
	 * Sets the two inputs through setters rather than an arguments Bundle, so they exist only on
	 * this instance.
	 */
	public static CurrentProjectFragment createFragment(String xmlPath, GeoMap geoMap) {
		CurrentProjectFragment currentProjectFragment = new CurrentProjectFragment();
		currentProjectFragment.setXmlPath(xmlPath);
		currentProjectFragment.setGeoMap(geoMap);
		return currentProjectFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is not attached to the container here; the fragment framework adds the
		// returned view itself.
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_current_project, container, false);
		MZLog.MZStabilityLog("CurrentProjectFragment，执行工程属性");
		initView(viewGroup);
		// Assigned after initView, so nothing inside initView can rely on this field.
		dataTransmission_new = MapzoneApplication.getInstance().getDataTransmission_new();
		return viewGroup;
	}

	private void initView(ViewGroup viewGroup) {
		initToolBox(viewGroup);
		TextView tvProjectName = (TextView) viewGroup.findViewById(R.id.map_property_mapname);
		TextView tvStorageLocation = (TextView) viewGroup.findViewById(R.id.tmap_property_mapstoragelocation);
		TextView tvCoordinateSystem = (TextView) viewGroup.findViewById(R.id.tmap_property_coordinatesystem);

		// The last two segments of the project file path give the folder and the display name. For
		// example, ".../Forest/Survey.mzmap" gives the folder "Forest" and the name "Survey". The
		// path needs at least two segments. The storage location shown is the app's data path
		// joined to that folder name, not the folder taken from xmlPath.
		String[] split = xmlPath.split("/");
		String filePath = split[split.length - 2];
		mapName = split[split.length - 1].replace(".mzmap", "");
		String mapFile = MapzoneConfig.getInstance().getMZDataPath() + filePath;
		tvProjectName.setText(mapName);
		tvStorageLocation.setText(mapFile);
		tvCoordinateSystem.setText(geoMap.getOriginCoordinateSystem().getName());

		lvLayerList = (ListView) viewGroup.findViewById(R.id.ditushuxing_layer_drag_listview);
		shuxing_tables_listview = (ListView) viewGroup.findViewById(R.id.shuxing_tables_listview);

		// The second argument asks FileUtils for the removable card path, which BackupUtils
		// receives as its SD destination.
		String extSdcardPath = FileUtils.getStoragePath(getActivity(), true);

		List<String> paths = FileUtils.getStoragePath(getActivity());
		String usbOtg = "";
		// The first mounted path that is neither primary external storage nor contains "sd" in any
		// case is taken as the USB OTG path. With ["/storage/emulated/0", "/storage/sdcard1",
		// "/storage/usbotg"] that is "/storage/usbotg". If no path qualifies, usbOtg stays an
		// empty string.
		for (String path : paths) {
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) && !path.toLowerCase().contains("sd")) {
				usbOtg = path;
				break;
			}
		}
		// The backup dialog later reads every destination from this object.
		utils = new BackupUtils(extSdcardPath, usbOtg, getActivity());
	}

	/**
	 * Called on every resume, so the adapter is rebuilt each time against the map's current
	 * layers. A null list from the map becomes an empty list.
	 */
	private void initLayerListView() {
		iLayers = geoMap.getDataLayers();
		if (iLayers == null) {
			iLayers = new ArrayList<>();
		}
		layerAdapter = new ProjectlayersListNewAdapter(getActivity(), iLayers);
		lvLayerList.setAdapter(layerAdapter);
		lvLayerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the same list instance given to the adapter, so the position indexes the
				// row that was tapped.
				layerAdapter.goLayerProperty(iLayers.get(position));
			}
		});
	}

	private void initToolBox(ViewGroup viewGroup) {
		GridView gvToolBoxList = (GridView) viewGroup.findViewById(R.id.gv_tool_box_project_property_activity);
		ArrayList<ToolBoxBean> toolBoxList = getToolBoxList();
		// With no tools enabled, the header, the scroll containers and the grid are all hidden
		// rather than left as an empty area.
		if (toolBoxList.isEmpty()) {
			viewGroup.findViewById(R.id.operate_tv).setVisibility(View.GONE);
			viewGroup.findViewById(R.id.operate_hls).setVisibility(View.GONE);
			viewGroup.findViewById(R.id.gv_tool_box_project_property_activity).setVisibility(View.GONE);
			viewGroup.findViewById(R.id.operate_hsl).setVisibility(View.GONE);
		} else {
			ToolBoxAdapter adapter = new ToolBoxAdapter(getActivity(), toolBoxList);
			gvToolBoxList.setAdapter(adapter);
			gvToolBoxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Routing uses the display name, so each case label must match the names built
					// in getToolBoxList exactly. An extra option whose name equals a built-in
					// label is handled by the built-in branch. Any other name falls through to the
					// ExtraOptions hook.
					ToolBoxBean toolBoxBean = (ToolBoxBean) parent.getAdapter().getItem(position);
					String toolName = toolBoxBean.getName();
					switch (toolName) {
					case "数据备份":
						backUpAlertDialog();
						break;
					case "导入Shape":
						// 导入Shape
						Intent importShapeIntent = new Intent(getActivity(), ImportShapeAcvity.class);
						startActivity(importShapeIntent);
						break;
					case "导出Shape":
					case "导 出 Shape":
						// 导出Shape
						if (TextUtils.isEmpty(DataManager.getInstance().getDataName())) {
							Toast.makeText(getContext(), "只有打开的数据才能导出Shape", Toast.LENGTH_LONG).show();
						} else {
							Intent shapeIntent = new Intent(getContext(), ExportShapeActivity.class);
							startActivity(shapeIntent);
						}
						break;
					case "生成增量":
						makeIncrement();
						break;
					case "字典管理":
						// 字典管理
						Intent intent = new Intent(getActivity(), DictionaryManagerActivity.class);
						startActivity(intent);
						break;
					case "数据配置更新":
						Intent importUpdateConfig = new Intent(getActivity(), ImportUpdateConfigAcvity.class);
						startActivity(importUpdateConfig);
						break;
					case "数据配置导出":
						Intent exportDataConfig = new Intent(getActivity(), ExportDataConfigActivity.class);
						startActivity(exportDataConfig);
						break;
					case "数据上传":
						// 数据上传
						uploadDataAction();
						break;
					case "轨迹上传":
						uploadTrack();
						break;
					case "数据提交":
						// The submit package is built off the UI thread from the absolute data
						// path. An empty or null result shows the library's error log instead of a
						// folder path.
						CommonTask task = new CommonTask(getContext(), "生成增量包中", new CommonTaskListener() {

							@Override
							public void resultCancel(Context context) {

							}

							@Override
							public boolean resultOperate(Context context, Object object) {
								String str = (String) object;
								if (TextUtils.isEmpty(str)) {
									AlertDialogs.getInstance().showAlertDialog(getContext(), getResources().getString(R.string.app_name),
											ExDataAnalysisUtils.errorLog);
								} else {
									AlertDialogs.getInstance().showAlertDialog(getContext(), getResources().getString(R.string.app_name),
											"增量包生成完成：" + str);
								}

								return false;
							}

							@Override
							public Object doingOperate() {
								String P2 = new File(DataManager.getInstance().getDataPath()).getAbsolutePath();
								String folder1 = ExDataAnalysisUtils.dataSubmit(P2);

								return folder1;
							}
						});
						task.execute();
						break;
					default:
						// Names not matched above come from the extra options, so the same
						// ExtraOptions object that added them handles the tap, receiving the
						// tapped cell view.
						ExtraOptions extraOptions = APPConfiguration.ProjectProperties.toolBoxExtraOptions;
						if (extraOptions != null) {
							extraOptions.doOption(getActivity(), toolName, view);
						}
						break;
					}
				}
			});
		}
	}

	/**
	 * Without a login, only the login screen is started and no upload happens in this call. When a
	 * listener is registered under "数据上传", its beforeAction runs in the background first, and a
	 * true result cancels the upload.
	 */
	@SuppressLint("StaticFieldLeak")
	private void uploadDataAction() {
		if (!isLogin()) {
			login(getActivity());
		} else {
			// 执行数据上传前的处理
			final UniActionListen actionListen = UniActionListenManager.getInstance().getActionListen("数据上传");
			if (actionListen != null) {
				MzCommonTask mzCommonTask = new MzCommonTask(getActivity(), "执行数据上传前的业务……") {
					// isStop is reset at the start of each run and read in resultOperate, which
					// runs after doingOperate.
					boolean isStop = false;

					@Override
					protected Object doingOperate() {
						isStop = false;
						if (actionListen.beforeAction(CurrentProjectFragment.this.getActivity(), "数据上传", null)) {
							isStop = true;
						}
						return null;
					}

					@Override
					protected boolean resultOperate(Context context, Object o) {
						if (!isStop) {
							uploadData();
						}
						return false;
					}

					@Override
					protected boolean uncaughtException(Context context, Exception e) {
						return false;
					}
				};
				mzCommonTask.execute();
			} else {
				uploadData();
			}
		}
	}

	/**
	 * The context is cast to Activity, so it must be one; callers here pass getActivity(). Because
	 * startActivityForResult is called on the activity, the result for code 291 goes to the
	 * activity, not to this fragment. The project id comes from DataTransmissionNineteen and the
	 * service from LOGIN_URL.
	 */
	private void login(Context context) {
		String projectId = DataTransmissionNineteen.getProjectId(context);
		Intent intentLogin = new Intent(context, LoginCASActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
		bundle.putString(LoginCAS.VERSION, "1001");
		bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
		bundle.putString(LoginCAS.PROJECTID, projectId);
		bundle.putString(LoginCAS.SERVICE, Constances.LOGIN_URL());
		intentLogin.putExtras(bundle);
		((Activity) context).startActivityForResult(intentLogin, 291);
	}

	private boolean isLogin() {
		return LoginCAS.getInstance().isLogin();
	}

	/**
	 * Exactly one transmission object is used, tried in a fixed order. The application's primary
	 * one gets the parent directory of the data path. dataTransmission_new and then the Nineteen
	 * variant get the absolute data path itself. For a data path "/x/data/P1" that means "/x/data"
	 * for the first and "/x/data/P1" for the others.
	 */
	private void uploadData() {
		if (MapzoneApplication.getInstance().getDataTransmission() != null)
			MapzoneApplication.getInstance().getDataTransmission().uploadData(new File(DataManager.getInstance().getDataPath()).getParent(),
					getActivity());
		else if (dataTransmission_new != null)
			dataTransmission_new.uploadData(new File(DataManager.getInstance().getDataPath()).getAbsolutePath(), getActivity());
		else
			MapzoneApplication.getInstance().getDataTransmissionNineteen().uploadData(
					new File(DataManager.getInstance().getDataPath()).getAbsolutePath(), getActivity());

	}

	@SuppressLint("StaticFieldLeak")
	private void makeIncrement() {
		MzCommonTask task = new MzCommonTask(getContext(), "生成增量中...") {

			boolean isStop;

			@Override
			protected Object doingOperate() {
				isStop = false;
				// Stays null when beforeAction cancels, and resultOperate then shows nothing.
				Integer resultCode = null;
				String key = "生成增量";
				UniActionListen actionListen = UniActionListenManager.getInstance().getActionListen(key);
				// A listener's beforeAction returning true cancels the whole run. afterAction is
				// called only after CreateIncrementPackage has been attempted, not on the
				// empty-path branch.
				if (actionListen != null && actionListen.beforeAction(CurrentProjectFragment.this.getContext(), key, null)) {
					isStop = true;
				} else {
					ExDataService exDataService = new ExDataService(MapzoneConfig.getInstance().getMZRootPath());
					String dataPath = DataManager.getInstance().getDataPath();
					if (TextUtils.isEmpty(dataPath)) {
						// -10 is a code local to this class, and handleMessage turns it into the
						// "project path not found" message.
						resultCode = -10;
					} else {
						// The update-table setting is a semicolon-separated list of tables; "A;B"
						// becomes ["A", "B"]. An empty setting passes null to the service.
						String upDataTable = DataManager.getInstance().getProperties().getUpDateTable();
						String[] incrementalTable = null;
						if (!TextUtils.isEmpty(upDataTable)) {
							incrementalTable = upDataTable.split(";");
						}

						resultCode = exDataService.CreateIncrementPackage(dataPath, incrementalTable, Constances.incrementPackagePattern);
						if (actionListen != null) {
							actionListen.afterAction(CurrentProjectFragment.this.getContext(), key, null);
						}
					}
				}
				return resultCode;
			}

			@Override
			protected boolean resultOperate(Context context, Object o) {
				// Only Integer results produce a message. A null code, whether from cancellation
				// or from nothing being set, shows no dialog.
				if (!isStop && o != null) {
					if (o instanceof Integer) {
						int retCode = (int) o;
						handleMessage(retCode);
					}
				}
				return false;
			}

			@Override
			protected boolean uncaughtException(Context context, Exception e) {
				return false;
			}

			// The library's codes are tested before the local -10, so if a library constant also
			// equals -10, that constant's message is shown.
			private void handleMessage(int retCode) {

				// Codes without a branch, such as -5, show a general failure message with the code.
				String msg = "";
				if (retCode == ExDataServiceDefine.INCREMENT_PACKAGE_SUC_CODE) {
					msg = "增量生成成功!";
				} else if (retCode == ExDataServiceDefine.INCREMENT_PACKAGE_ZDBNOT_CODE) {
					msg = ExDataServiceDefine.INCREMENT_PACKAGE_ZDBNOT;
				} else if (retCode == ExDataServiceDefine.INCREMENT_PACKAGE_CREATEDBERROR_CODE) {
					msg = ExDataServiceDefine.INCREMENT_PACKAGE_CREATEDBERROR;
				} else if (retCode == ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEINDEXERROR_CODE) {
					msg = ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEINDEXERROR;
				} else if (retCode == ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEERROR_CODE) {
					msg = ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEERROR;
				} else if (retCode == ExDataServiceDefine.INCREMENT_PACKAGE_NO_GENERAT_CODE) {
					msg = ExDataServiceDefine.INCREMENT_PACKAGE_NO_GENERAT;
				} else if (retCode == -10) {
					msg = "获取工程路径失败。";
				} else {
					msg = "增量生成失败: " + retCode;
				}

				AlertDialogs.getInstance().showCustomViewDialog(CurrentProjectFragment.this.getContext(),
						cn.dradavo.mapzone.constances.Constances.app_name, msg);
			}

		};
		task.execute();

	}

	/**
	 * Passes the SRID of the main map control's map, not of the geoMap field, together with the
	 * ZDBPATH configuration value.
	 */
	private void createLayer() {
		Intent intent = new Intent(getActivity(), CreateLayerActivity.class);
		intent.putExtra("coorsric", MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getOriginCoordinateSystem().getSrid());
		intent.putExtra("zdbpath", MapzoneConfig.getInstance().getString("ZDBPATH"));
		startActivity(intent);
	}

	/**
	 * The built-in tools appear in a fixed order, each gated by its own configuration flag. Extra
	 * options are appended after them in the order getExtraOptions returns them. getExtraOptions
	 * must not return null, since the loop iterates it directly.
	 */
	private ArrayList<ToolBoxBean> getToolBoxList() {
		ArrayList<ToolBoxBean> toolBoxBeans = new ArrayList<>();

		if (APPConfiguration.ProjectProperties.isShowImportShape)
			toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_import_data_normal, "导入Shape"));

		if (APPConfiguration.ProjectProperties.isShowExportShape)
			toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_export_shape_normal, "导出Shape"));

		if (APPConfiguration.ProjectProperties.isShowCreateIncrement)
			toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_increment_normal, "生成增量"));

		if (APPConfiguration.ProjectProperties.isShowDictionaryManage)
			toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_dictionary_manager_normal, "字典管理"));

		if (APPConfiguration.ProjectProperties.isShowDataBackUp)
			toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_batch_export, "数据备份"));

		if (APPConfiguration.ProjectProperties.isShowDataUpdate)
			toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_import_data_normal, "数据配置更新"));

		if (APPConfiguration.ProjectProperties.isShowDataExport)
			toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_export_shape_normal, "数据配置导出"));

		if (APPConfiguration.ProjectProperties.isShowDataUpLoad)
			toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_data_upload_normal, "数据上传"));

		if (APPConfiguration.ProjectProperties.isShowTrackUpLoad)
			toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_data_upload_normal, "轨迹上传"));

		if (APPConfiguration.ProjectProperties.isShowDataSubmit)
			toolBoxBeans.add(new ToolBoxBean(R.drawable.ic_datasubmit_normal, "数据提交"));

		ExtraOptions extraOptions = APPConfiguration.ProjectProperties.toolBoxExtraOptions;
		if (extraOptions != null) {
			List<ToolBoxBean> list = extraOptions.getExtraOptions();
			for (ToolBoxBean bean : list) {
				toolBoxBeans.add(bean);
			}
		}

		return toolBoxBeans;
	}

	/**
	 * 数据备份
	 */
	private void backUpAlertDialog() {
		// Backup requires an open data name from MapzoneConfig, whereas Shape export checks
		// DataManager instead.
		if (TextUtils.isEmpty(MapzoneConfig.getInstance().getDataName())) {
			AlertDialogs.getInstance().showCustomViewDialog(getActivity(), cn.dradavo.mapzone.constances.Constances.app_name, "没有打开数据");
		} else {

			final View view = LayoutInflater.from(getActivity()).inflate(R.layout.back_up_alertdialog, null);
			TextView tv_phone_memory = (TextView) view.findViewById(R.id.tv_storage_location_phone_memory);
			TextView tv_memory_card = (TextView) view.findViewById(R.id.tv_storage_location_memory_card);

			// The phone-memory destination is always shown. When BackupUtils has no SD
			// destination, that row shows "no memory card" and its toggle is disabled.
			tv_phone_memory.setText(utils.getBackUp().getPath());
			if (utils.getBackUpToSD() != null) {
				tv_memory_card.setText(utils.getBackUpToSD().getPath());
			} else {
				tv_memory_card.setText("没有发现内存卡");
				view.findViewById(R.id.back_up_sd).setEnabled(false);
			}

			// Both rows toggle their checkbox through viewListen, which reads the checkbox fields
			// assigned just below. Those fields always point at the most recently built dialog.
			view.findViewById(R.id.back_up_sd).setOnClickListener(viewListen);
			view.findViewById(R.id.back_up_utg).setOnClickListener(viewListen);
			back_up_rootpath = (CheckBox) view.findViewById(R.id.back_up_rootpath);
			back_up_sdpath = (CheckBox) view.findViewById(R.id.back_up_sdpath);
			back_up_utgpath = (CheckBox) view.findViewById(R.id.back_up_utgpath);

			TextView last_back_up_time = (TextView) view.findViewById(R.id.last_back_up_time);

			// Zero means no backup yet and hides the line. Otherwise the long's digits are read as
			// yyyyMMddHHmmss and reformatted into the year-month-day pattern below.
			long t = utils.getLastBackUpTime();
			if (t == 0) {
				last_back_up_time.setVisibility(View.GONE);
			} else {

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date d = null;
				try {
					d = sdf.parse(t + "");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
				String time = sdf2.format(d);
				last_back_up_time.setText("上次备份时间:" + time);
			}

			// The SD and OTG choices are hidden unless their destination exists on disk, not only
			// when it is null.
			if (utils.getBackUpToSD() == null || !utils.getBackUpToSD().exists()) {
				view.findViewById(R.id.back_up_sd).setVisibility(View.GONE);
				view.findViewById(R.id.back_up_sd_message_ll).setVisibility(View.GONE);
			}

			if (utils.getBackUpToUSBOTG() == null || !utils.getBackUpToUSBOTG().exists()) {
				view.findViewById(R.id.back_up_utg).setVisibility(View.GONE);
			}

			AlertDialogs.getInstance().showCustomViewDialog(getActivity(), view, "数据备份", new AlertDialogs.DialogOnClickListener() {

				@Override
				public void onClickListener(View v, final Dialog dialog) {
					// With no destination checked, the dialog stays open and only a toast appears.
					// Otherwise the dialog is dismissed before the task starts.
					if (back_up_rootpath.isChecked() || back_up_sdpath.isChecked() || back_up_utgpath.isChecked()) {
						com.calvira.dradavo.asynctask.CommonTask task = new com.calvira.dradavo.asynctask.CommonTask(getActivity(),
								R.string.loading, false, new com.calvira.dradavo.asynctask.CommonTaskListener() {
							/** 检查结果集 */
							@Override
							public Object doingOperate() {

								// These locals shadow the fields and are read again from this
								// dialog's own view.
								CheckBox back_up_rootpath = (CheckBox) view.findViewById(R.id.back_up_rootpath);
								CheckBox back_up_sdpath = (CheckBox) view.findViewById(R.id.back_up_sdpath);
								CheckBox back_up_utgpath = (CheckBox) view.findViewById(R.id.back_up_utgpath);

								List<ProjectCheckErrorBean> projectCheckErrorBeanList = new ArrayList<>();

								try {
									int result;

									// Destinations run in the order root, SD, OTG. A non-zero
									// result from root or SD stops before the later ones and
									// returns the errors gathered so far. The OTG result is not
									// checked, but any errors it adds to the list are still
									// reported.
									if (back_up_rootpath.isChecked()) {
										result = utils.backUp("BACKUP_TO_ROOTPATH", projectCheckErrorBeanList);
										if (result != 0) {
											return projectCheckErrorBeanList;
										}
									}

									if (back_up_sdpath.isChecked()) {
										result = utils.backUp("BACKUP_TO_SDPATH", projectCheckErrorBeanList);
										if (result != 0) {
											return projectCheckErrorBeanList;
										}
									}

									if (back_up_utgpath.isChecked()) {
										utils.backUp("BACKUP_TO_OTSPATH", projectCheckErrorBeanList);

									}

								} catch (IOException e) {
									e.printStackTrace();
									// The exception is returned as the task result instead of a
									// list, so resultOperate must test for it before casting.
									return e;
								}

								return projectCheckErrorBeanList;
							}

							/** 检查后操作 */
							@Override
							public void resultOperate(Context context, Object o) {

								if (o instanceof IOException) {
									AlertDialogs.getInstance().showCustomViewDialog(context, cn.dradavo.mapzone.constances.Constances.app_name, "备份失败");
									return;
								}

								// Success is decided only by the error list being empty, not by
								// the backUp return codes.
								List<ProjectCheckErrorBean> projectCheckErrorBeanList = (List<ProjectCheckErrorBean>) o;

								/** 如果没有错误结果 */
								if (projectCheckErrorBeanList == null || projectCheckErrorBeanList.isEmpty() || projectCheckErrorBeanList.size() == 0) {
									AlertDialogs.getInstance().showCustomViewDialog(context, cn.dradavo.mapzone.constances.Constances.app_name, "备份成功");
								} else if (projectCheckErrorBeanList.size() == 1) {

									String title = MapzoneConfig.getInstance().getAppName();
									ProjectCheckErrorBean checkErrorBean = projectCheckErrorBeanList.get(0);
									String message = checkErrorBean.getCheckErrorMesage();

									// With exactly one error, code 400 or -400 shows a dialog,
									// and confirming it closes the whole app. Any other single
									// error code is shown through the error message list.
									if (Math.abs(checkErrorBean.getCheckErrorCode()) == 400) {
										AlertDialogs.getInstance().showCustomViewDialog(context, title, message, true, new AlertDialogs.DialogOnClickListener() {

											@Override
											public void onClickListener(View v, Dialog dialog) {
												dialog.dismiss();
												MapzoneApplication.getInstance().closeApp();
											}
										});
									} else {
										ProjectValidityCheck.showErrorMessage(context, projectCheckErrorBeanList);
									}
								} else {
									ProjectValidityCheck.showErrorMessage(context, projectCheckErrorBeanList);
								}
							}

							@Override
							public void resultCancel(Context context) {

							}
						});
						dialog.dismiss();
						task.execute();
					} else {
						Toast.makeText(v.getContext(), "请选择一个备份位置", Toast.LENGTH_LONG).show();
					}
				}
			});
		}

	}

	/**
	 * Without a login, the login screen starts with a project id made from mapzone_id plus "-" and
	 * secondary_mapzone_id when that is non-empty; "A" and "B" give "A-B". This path uses
	 * SERVICE_URL, whereas login uses LOGIN_URL and a different project id, though both use
	 * request code 291.
	 */
	private void uploadTrack() {
		if (!LoginCAS.getInstance().isLogin()) {
			String secondary_mapzpneid = getResources().getString(R.string.secondary_mapzone_id);
			String mapzpneid = getResources().getString(R.string.mapzone_id);
			if (!TextUtils.isEmpty(secondary_mapzpneid)) {
				mapzpneid = mapzpneid + "-" + secondary_mapzpneid;
			}

			Intent intentLogin = new Intent(getActivity(), LoginCASActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt(LoginCAS.ACTIONVERSION, 1001);
			bundle.putString(LoginCAS.VERSION, "1001");
			bundle.putInt(LoginCAS.PROJECTVERSION, 1001);
			bundle.putString(LoginCAS.PROJECTID, mapzpneid);
			bundle.putString(LoginCAS.SERVICE, Constances.SERVICE_URL());
			intentLogin.putExtras(bundle);
			getActivity().startActivityForResult(intentLogin, 291);
		} else {
			// 异步
			com.calvira.dradavo.asynctask.CommonTask comm = new com.calvira.dradavo.asynctask.CommonTask(getContext(),
					R.string.get_configfile, false, new com.calvira.dradavo.asynctask.CommonTaskListener() {

				@Override
				public void resultOperate(Context context, Object result) {
					// The background result is expected to be a String message.
					String msg = (String) result;

					// track.zip under the open data folder is deleted whatever the upload result
					// was, before the message is shown.
					com.velreria.data_update.FileUtils.delFile(new File(
							MapzoneConfig.getInstance().getMZDataPath() + "/" + MapzoneConfig.getInstance().getDataName() + "/track.zip").getAbsolutePath());
					// Only the generic success text is replaced with a track-specific one; any
					// other message is shown as received.
					if (msg.equals("操作成功"))
						msg = "轨迹上传成功";
					AlertDialogs.getInstance().showAlertDialog(context, "提示", msg);

				}

				@Override
				public void resultCancel(Context context) {

				}

				@Override
				public Object doingOperate() {
					String spareFolder = dataTransmission_new.uploadTrack();

					return spareFolder;
				}
			});
			comm.execute();
		}

	}

	@Override
	public void setData(Object data) {

	}

	@Override
	public boolean beforeCloseListen() {
		return false;
	}

	/**
	 * 点击监听
	 */
	View.OnClickListener viewListen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping a row flips its checkbox. This relies on backUpAlertDialog having assigned
			// the checkbox fields first.
			int i = v.getId();
			if (i == R.id.back_up_sd) {
				back_up_sdpath.setChecked(!back_up_sdpath.isChecked());

			} else if (i == R.id.back_up_utg) {
				back_up_utgpath.setChecked(!back_up_utgpath.isChecked());

			}
		}
	};
	/**
	 * 属性表关联表数组
	 */
	private ArrayList<Table> relationTable = new ArrayList<>();

	/**
	 * Both lists are rebuilt on every resume. relationTable is never cleared, but getRelationTable
	 * adds a table only if it is absent by Table.equals, so repeated resumes add no duplicates.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initLayerListView();
		initShuXingTables();
	}

	/**
	 * 初始化属性表
	 */
	private void initShuXingTables() {
		// Every data layer is cast to FeatureLayer, so each one in the map must be of that type.
		List<ILayer> dataLayers = geoMap.getDataLayers();
		int size = dataLayers.size();
		for (int i = 0; i < size; i++) {
			ILayer iLayer = dataLayers.get(i);
			FeatureLayer featureLayer = (FeatureLayer) iLayer;
			Table table = featureLayer.getTable();
			getRelationTable(table);
		}
		ProjectPropertyTableLvAdapter propertyShuxingTableLvAdapter = new ProjectPropertyTableLvAdapter(getContext());
		// The adapter and the click handler share relationTable, so a tapped position maps to the
		// same Table. Its id is passed under the "FeatureLayerName" extra.
		propertyShuxingTableLvAdapter.setData(relationTable);
		shuxing_tables_listview.setAdapter(propertyShuxingTableLvAdapter);
		shuxing_tables_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Table table = relationTable.get(position);
				Intent ysIntent = new Intent(getActivity(), LayerSettingTActivity.class);
				ysIntent.putExtra("FeatureLayerName", table.getTableId());
				getActivity().startActivity(ysIntent);
			}
		});
	}

	/**
	 * 获取当前图层所有的关联表
	 */
	private void getRelationTable(Table table) {
		// Collects sub-relation tables depth first, below the given table but not the table
		// itself. For A→[B] and B→[C], calling it with A adds B and then C.
		ArrayList<Table> subRelationTables = DataManager.getInstance().getSubRelationTables(table.getTableId());
		if (subRelationTables.size() > 0) {
			for (Table table1 : subRelationTables) {
				if (table1 != null) {
					if (!relationTable.contains(table1)) {
						relationTable.add(table1);
					}
					// Recursion happens only when this sub-table has sub-tables of its own. Its
					// list is fetched here to test that, and fetched again inside the recursive
					// call.
					ArrayList<Table> relationTables = DataManager.getInstance().getSubRelationTables(table1.getTableId());
					int size1 = relationTables.size();
					if (size1 > 0) {
						getRelationTable(table1);
					}
				}
			}
		}
	}

	/**
	 * This fixed text is the page title.
	 */
	@Override
	public String getTitle() {
		return "工程属性";
	}

	@Override
	public Object saveData() {
		return null;
	}
}
