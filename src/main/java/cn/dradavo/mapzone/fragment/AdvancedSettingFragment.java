/*
 * Backs the advanced-settings preference screen for one table or layer. It shows and edits
 * properties of the Struct that the host activity supplies. onCreate names the preference store,
 * inflates the XML, registers a local broadcast receiver, copies the layer name, table name and
 * Struct from the host, and then looks up the preferences before refreshView writes titles from
 * the Struct. Most items open an editor activity. Results come back as local broadcasts whose
 * action picks the Struct property to set, and each broadcast then saves the Struct to the open
 * struct path and redraws. The two lock checkboxes instead write a lock code straight into the
 * Struct, save it and send an "ISDATACLOCK" broadcast.
 */
package cn.dradavo.mapzone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.AreaOrLengthFieldSettingActivity;
import cn.dradavo.mapzone.activity.AttributeAutoFillActivity;
import cn.dradavo.mapzone.activity.AutoGetCoordinateActivity;
import cn.dradavo.mapzone.activity.FeatureLayerAdvancedSettingItem;
import cn.dradavo.mapzone.activity.FeatureLayerAdvancedSettingItem_new;
import cn.dradavo.mapzone.activity.FeatureLayerAdvancedSetting_new;
import cn.dradavo.mapzone.activity.ForbidStrideBoundaryActivity;
import cn.dradavo.mapzone.activity.MultipleChoiceFieldActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.AutoGetCoordinateUtils;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ToolBoxHelper;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.AutofillAreaOrLengthBean;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystemRepository;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

/**
 * Receives its own clicks through onPreferenceClick. It must be hosted by
 * FeatureLayerAdvancedSetting_new, because onCreate casts getActivity() to that type.
 */
public class AdvancedSettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

	/**
	 * Name of the SharedPreferences file that this screen's preferences persist to; onCreate
	 * passes it to the PreferenceManager.
	 */
	String MAPZONE_3_ADVANCED_SETTING = "MAPZONE_3_ADVANCED_SETTING";

	// 请求码
	public static String REQUEST_CODE = "requestcode";
	/**
	 * Integer request codes kept next to the REQUEST_CODE extra key.
	 */
	public static final int CUSTORM_SETTING = 1;
	public static final int ADJUNCT_NAMED_SETTING = 2;

	// 高级信息设置广播
	public static final String CUSTORM_SETTING_ACTION = "custorm_setting";
	/**
	 * Action strings the receiver filters on; each one selects which Struct property the
	 * "INTENTLAYERADVANCESEVALUE" extra is written to.
	 */
	public static final String ADJUNCT_SETTING_ACTION = "adjunct_setting";
	public static final String DISTINGUISHABLE_SETTING_ACTION = "distinguishable_setting";

	// 图层名
	String featureLayerName;
	// 表名
	String tableName;

	/**
	 * Host activity cached in onCreate; initData reads the layer name, table name and Struct from
	 * it, and updateSendBroadcast sends through it.
	 */
	FeatureLayerAdvancedSetting_new activity;

	/**
	 * Configuration object every refresh reads from and every change writes into, after which it
	 * is saved with saveProperties.
	 */
	Struct struct;

	// 查询字段定义
	Preference query_field_definition;
	// 自动填写
	private Preference setting_attribute_auto_fill;
	// 多选字段
	private Preference multiple_choice_field;
	// 自动获取坐标
	private Preference auto_get_coordinate;
	// 禁止超边界
	private Preference forbid_stride_boundary;

	// 几何锁定
	private CheckBoxPreference geometry_lock;
	// 数据锁定
	private CheckBoxPreference data_lock;
	// 禁用拓扑
	private CheckBoxPreference disable_topology;
	/**
	 * Set by initGeometryLockAndDataLockValue from the stored lock code; isGeometryLocked is
	 * always true when isDataLocked is true.
	 */
	private boolean isDataLocked;
	private boolean isGeometryLocked;

	// 简要信息定义
	private Preference i_search_definition_label;
	// 照片名称定义
	private Preference photo_name_definition;
	// 查询显示字段
	Preference show_definition_field;
	// 可区分标签定义
	private Preference distinguishable_identify;
	// 面积运算
	private Preference advanced_setting_area;
	// 长度运算
	private Preference advanced_setting_length;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		// The shared-preferences name is set before addPreferencesFromResource so that the
		// checkbox states defined in the XML persist to that named file rather than the default
		// one.
		super.onCreate(savedInstanceState);

		activity = (FeatureLayerAdvancedSetting_new) getActivity();

		getPreferenceManager().setSharedPreferencesName(MAPZONE_3_ADVANCED_SETTING);
		// 通过xml添加prefenrence
		addPreferencesFromResource(R.xml.advanced_setting_preferences);

		// 注册广播
		registReceiver();

		// Must run before initPreference and refreshView, because both read tableName and struct.
		initData();

		// Must precede refreshView, which writes into the Preference fields this assigns.
		initPreference();

		// First fill of all titles from the Struct as loaded; later fills happen after each
		// received broadcast.
		refreshView();

		MZLog.MZStabilityLog("AdvancedSettingFragment，执行高级配置");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// super may return null, so the view is checked before looking up the list inside it.
		if (view != null) {
			// 去掉列表滚动条和左右内边距
			View listView = view.findViewById(android.R.id.list);

			if (listView != null) {
				listView.setVerticalScrollBarEnabled(false);
				listView.setHorizontalFadingEdgeEnabled(false);
				// Only left and right padding are cleared; top and bottom padding are kept as they
				// were.
				listView.setPadding(0, listView.getPaddingTop(), 0, listView.getPaddingBottom());
			}
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration done in onCreate, so the receiver stops getting results once
		// the fragment is gone.
		super.onDestroy();
		// 解绑广播
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}

	private void initData() {

		// Copies the three values once; later changes on the host are not seen here.
		featureLayerName = activity.getFeatureLayerName();
		tableName = activity.getTableName();
		struct = activity.getStruct();
	}

	/**
	 * 注册广播
	 * 
	 */
	private void registReceiver() {

		// Lists every action the receiver's switch handles, the three named constants plus the
		// literal ones; an action left out here never reaches onReceive.
		IntentFilter filter = new IntentFilter();

		filter.addAction(CUSTORM_SETTING_ACTION);
		filter.addAction(ADJUNCT_SETTING_ACTION);
		filter.addAction(DISTINGUISHABLE_SETTING_ACTION);
		filter.addAction("FORBIDSTRIDEBOUNDARY");
		filter.addAction("面积");
		filter.addAction("长度");
		filter.addAction("查询显示字段");
		filter.addAction("查询字段定义");
		filter.addAction("可多选字段");
		filter.addAction("自动获取坐标");
		filter.addAction("属性自动填写");

		// Uses the app-local LocalBroadcastManager, so only broadcasts sent through that same
		// manager are delivered, not ones sent with Context.sendBroadcast.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

	}

	/**
	 * Applies results sent back by the editor screens. The intent action chooses the Struct
	 * setter, and every handled action then saves and redraws through updateCustormSetting.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String intentAction = intent.getAction();
				switch (intentAction) {
				case CUSTORM_SETTING_ACTION:

					// For the text-valued actions a missing "INTENTLAYERADVANCESEVALUE" extra is
					// stored as an empty string, which refreshView shows as the "点击设置" prompt.
					String intentLayerAdvanceEvalue = intent.getStringExtra("INTENTLAYERADVANCESEVALUE");
					if (intentLayerAdvanceEvalue == null) {
						intentLayerAdvanceEvalue = "";

					}

					struct.setDescriptionExpression(intentLayerAdvanceEvalue);

					break;
				case ADJUNCT_SETTING_ACTION:

					String intentLayerAdvanceAdjuctValue = intent.getStringExtra("INTENTLAYERADVANCESEVALUE");
					if (intentLayerAdvanceAdjuctValue == null) {
						intentLayerAdvanceAdjuctValue = "";
					}

					struct.setAttachmentFileNameExpression(intentLayerAdvanceAdjuctValue);

					break;
				case DISTINGUISHABLE_SETTING_ACTION:

					String intentLayerAdvanceDistinguishableValue = intent.getStringExtra("INTENTLAYERADVANCESEVALUE");
					if (intentLayerAdvanceDistinguishableValue == null) {
						intentLayerAdvanceDistinguishableValue = "";
					}

					struct.setDistinguishableValue(intentLayerAdvanceDistinguishableValue);

					break;

				case "FORBIDSTRIDEBOUNDARY":

					String intentLayerAdvanceEvalueBoundary = intent.getStringExtra("INTENTLAYERADVANCESEVALUE");
					if (intentLayerAdvanceEvalueBoundary == null) {
						intentLayerAdvanceEvalueBoundary = "";
					}

					struct.setForbidSuperBoundary(intentLayerAdvanceEvalueBoundary);

					break;

				// Stores both the list form (from "SHOWFIELDSFORQUERYRESULT") and the comma-joined
				// string form; the string is what parseReuslt later turns into the title.
				case "查询显示字段":
					String intentLayerAdvanceEvalueShow = intent.getStringExtra("INTENTLAYERADVANCESEVALUE");

					ArrayList<CharSequence> showFieldsForQueryResult = intent.getCharSequenceArrayListExtra("SHOWFIELDSFORQUERYRESULT");

					// When the list extra is absent, the title is blanked now; refreshView below
					// overwrites it again from the stored string.
					if (showFieldsForQueryResult == null) {
						show_definition_field.setTitle("");
					}

					struct.setFieldsInListView((List) showFieldsForQueryResult);
					struct.setFieldsInListViewStr(intentLayerAdvanceEvalueShow);

					break;

				case "查询字段定义":
					String fields = intent.getStringExtra("INTENTLAYERADVANCESEVALUE");
					// The text for the query-field action uses TextUtils.isEmpty, so both null and
					// "" are stored as "".
					intent.getCharSequenceArrayListExtra("SHOWFIELDSFORQUERYRESULT");
					if (TextUtils.isEmpty(fields)) {
						fields = "";
					}

					struct.setQueryFieldsStr(fields);

					break;

				case "可多选字段":
					String multipleChoiceFieldStr = intent.getStringExtra("INTENTLAYERADVANCESEVALUE");

					ArrayList<CharSequence> multipleChoiceFields = intent.getCharSequenceArrayListExtra("MULTIPLECHOICEFIELD");

					if (multipleChoiceFields == null) {
						multiple_choice_field.setTitle("");
					}

					struct.setMultipleChoiceField((ArrayList) multipleChoiceFields);
					struct.setMultipleChoiceFieldStr(multipleChoiceFieldStr);

					break;

				// The coordinate settings arrive as one Parcelable object and are stored as is;
				// initAutoGetCoordinateValue later reads its fields.
				case "自动获取坐标":
					CustomCoordinateObject customCoordinateObject = intent.getParcelableExtra("AUTOGETCOORDINATEOBJECT");
					struct.setCustomCoordinateObject(customCoordinateObject);

					break;
				case "面积":

					// Expects a list of at least four strings in this order: selected field, unit,
					// count case and projection coordinate. The same layout is used for "长度"
					// below.
					ArrayList<CharSequence> areas = intent.getCharSequenceArrayListExtra("面积");

					AutofillAreaOrLengthBean autofillAreaBean = new AutofillAreaOrLengthBean();
					autofillAreaBean.setSelectedField((String) areas.get(0));
					autofillAreaBean.setSelectedUnit((String) areas.get(1));
					autofillAreaBean.setCountCase((String) areas.get(2));
					autofillAreaBean.setProjectionCoordinate((String) areas.get(3));

					struct.setAutofillAreaValue(autofillAreaBean);

					break;

				case "长度":
					ArrayList<CharSequence> celes = intent.getCharSequenceArrayListExtra("长度");

					AutofillAreaOrLengthBean autofillLengthBean = new AutofillAreaOrLengthBean();
					autofillLengthBean.setSelectedField((String) celes.get(0));
					autofillLengthBean.setSelectedUnit((String) celes.get(1));
					autofillLengthBean.setCountCase((String) celes.get(2));
					autofillLengthBean.setProjectionCoordinate((String) celes.get(3));

					struct.setAutofillLengthValue(autofillLengthBean);

					break;

				// Sets nothing itself; it only reaches the save and refresh after the switch.
				case "属性自动填写":

					break;

				}

				// Runs for every non-null intent, after whichever case matched.
				updateCustormSetting();

			}
		}
	};

	/**
	 * 保存配置信息，并且刷新界面
	 * 
	 */
	private void updateCustormSetting() {

		// Persists before redrawing, so the file on disk matches what the screen shows.
		struct.saveProperties(FileUtils.getOpenStructPath());
		refreshView();
	}

	/**
	 * Rewrites the title and summary of every item from the Struct. It needs initPreference to
	 * have run, because every Preference field is used without a null check.
	 */
	private void refreshView() {

		initLabelValue(i_search_definition_label, struct.getDescriptionExpression());
		initLabelValue(photo_name_definition, struct.getAttachmentFileNameExpression());
		initLabelValue(distinguishable_identify, struct.getDistinguishableValue());
		initLabelValue(multiple_choice_field, parseReuslt(struct.getMultipleChoiceFieldStr()));
		initLabelValue(forbid_stride_boundary, struct.getForbidSuperBoundary());
		initLabelValue(show_definition_field, parseReuslt(struct.getFieldsInListViewStr()));
		initLabelValue(query_field_definition, struct.getQueryFieldsStr());
		// initForbidTopologyValue calls equals on this value, so the Struct must return a non-null
		// string.
		initForbidTopologyValue(struct.getForbidTopology());
		// One stored code drives both lock checkboxes; see initGeometryLockAndDataLockValue for
		// the code meanings.
		initGeometryLockAndDataLockValue(struct.getIsDataClockValue());
		initLabelAreaOrLengthValue(advanced_setting_area, struct.getAutofillAreaValue());
		initLabelAreaOrLengthValue(advanced_setting_length, struct.getAutofillLengthValue());
		initAutoGetCoordinateValue(struct.getCustomCoordinateObject());
		initAttributeAutoFieldValue(struct.getAutoFillFieldValues());

	}

	/**
	 * Builds the auto-fill title as bracketed alias-plus-name entries joined by commas, skipping
	 * entries that have no field name; an empty result shows the "点击设置" prompt instead.
	 */
	private void initAttributeAutoFieldValue(List<AutoFillFieldValueBean> autoFillFieldValues) {

		StringBuilder sb = new StringBuilder();

		int count = autoFillFieldValues.size();
		for (int i = 0; i < count; i++) {

			String field = autoFillFieldValues.get(i).getFieldName();
			if (TextUtils.isEmpty(field)) {
				continue;
			}

			// The separator choice is based on the loop index, so the comma is left off only after
			// the entry at index count-1.
			if (i == count - 1) {
				sb.append("[" + getAliasName(field) + field + "]");
			} else {
				sb.append("[" + getAliasName(field) + field + "],");
			}

		}

		String result = sb.toString();
		if (TextUtils.isEmpty(result)) {
			setting_attribute_auto_fill.setTitle("");
			setting_attribute_auto_fill.setSummary("点击设置");

		} else {
			setting_attribute_auto_fill.setTitle(result);
			setting_attribute_auto_fill.setSummary("");
		}

	}

	/**
	 * Builds a multi-line title with X, Y and elevation fields, the projection method label and
	 * the coordinate system. The block is shown only when X and Y are both set, or elevation is
	 * set; otherwise the prompt is shown. The passed object must not be null.
	 */
	private void initAutoGetCoordinateValue(CustomCoordinateObject customCoordinateObject) {

		String fieldX = customCoordinateObject.getFieldX();
		String fieldY = customCoordinateObject.getFieldY();
		String fieldHaiBa = customCoordinateObject.getFieldElevation();
		String projectionMethod = customCoordinateObject.getProjectionMethod();

		// Lines are appended one at a time, each ending in "\n", so unset fields simply leave
		// their line out.
		String showTitle = "";

		if (!TextUtils.isEmpty(fieldX)) {

			showTitle = "坐标X：  [" + getAliasName(fieldX) + fieldX + "]" + "\n";
		}

		if (!TextUtils.isEmpty(fieldY)) {
			showTitle = showTitle + "坐标Y：  [" + getAliasName(fieldY) + fieldY + "]" + "\n";
		}

		if (!TextUtils.isEmpty(fieldHaiBa)) {
			showTitle = showTitle + "高程：     [" + getAliasName(fieldHaiBa) + fieldHaiBa + "]" + "\n";

		}

		// The stored method number is shifted down by one to index the label array. For example,
		// "3" picks index 2, while "0" and "1" both pick index 0.
		if (!TextUtils.isEmpty(projectionMethod)) {

			int projectionMethodInt = FileUtils.parseStringToInt(customCoordinateObject.getProjectionMethod());

			if (projectionMethodInt == 0) {
				projectionMethodInt = 0;
			} else {
				projectionMethodInt -= 1;
			}
			String[] projectionMethodArray = AutoGetCoordinateUtils.getCoordinateProjectionMethod();
			showTitle = showTitle + projectionMethodArray[projectionMethodInt] + "\n";

		}

		// X alone or Y alone is not enough to show the block, but elevation alone is; the
		// projection line added above is discarded in the prompt case.
		if (((!TextUtils.isEmpty(fieldX) && !TextUtils.isEmpty(fieldY))) || (!TextUtils.isEmpty(fieldHaiBa))) {

			// The displayed name is the resolved system name followed directly by the stored
			// coordinate-system value inside the brackets.
			String coordinateName = getCoordinateSystemName(customCoordinateObject);

			showTitle = showTitle + "投影坐标系：[" + coordinateName + customCoordinateObject.getCoordinateSystem() + "]";

			auto_get_coordinate.setTitle(showTitle);
			auto_get_coordinate.setSummary("");

		} else {
			auto_get_coordinate.setTitle("");
			auto_get_coordinate.setSummary("点击设置");
		}

	}

	/**
	 * Resolves a display name for the stored coordinate-system number. A direct SRID lookup is
	 * used when no projection method is set or the object marks its value as an SRID; otherwise
	 * the name is derived from the layer's own coordinate system.
	 */
	private String getCoordinateSystemName(CustomCoordinateObject customCoordinateObject) {

		// Uses the main layer found by tableName and falls back to WGS84 when none is found; the
		// base system is only needed for the derived-name branch.
		FeatureLayer featureLayer = ToolBoxHelper.getMainFeatureLayerByTableName(tableName);

		CoordinateSystem coordinateSystem;
		if (featureLayer != null) {
			coordinateSystem = featureLayer.getCoordinateSystem();
		} else {
			coordinateSystem = CoordinateSystem.createWGS84();
		}

		String projectionMethod = customCoordinateObject.getProjectionMethod();
		int sridInt = FileUtils.parseStringToInt(customCoordinateObject.getCoordinateSystem());

		if (TextUtils.isEmpty(projectionMethod) || customCoordinateObject.isSridValue()) {

			return CoordinateSystemRepository.getInstance().getSridName(sridInt);

		} else {
			return AutoGetCoordinateUtils.getProjectionCoordinateSystemName(coordinateSystem, sridInt);
		}

	}

	/**
	 * Decodes the lock code: "1" means attribute lock, which also counts as geometry lock; "2"
	 * means geometry lock only; anything else, including null or "0", means no lock.
	 */
	private void initGeometryLockAndDataLockValue(String isDataClockValue) {

		isDataLocked = (!TextUtils.isEmpty(isDataClockValue) && isDataClockValue.equals("1"));

		isGeometryLocked = isDataLocked || (!TextUtils.isEmpty(isDataClockValue) && isDataClockValue.equals("2"));

		// While the attribute lock is on, the geometry checkbox is disabled so it cannot be turned
		// off separately; it is re-enabled when the attribute lock is off.
		if (isDataLocked) {
			data_lock.setTitle("属性已锁定");
			data_lock.setChecked(true);
			// 数据锁定的时候，几何锁也同时锁
			geometry_lock.setEnabled(false);
		} else {

			data_lock.setTitle("属性未锁定");
			data_lock.setChecked(false);
			geometry_lock.setEnabled(true);
		}

		if (isGeometryLocked) {
			geometry_lock.setTitle("图形已锁定");
			geometry_lock.setChecked(true);
		} else {
			geometry_lock.setTitle("图形未锁定");
			geometry_lock.setChecked(false);
		}

	}

	/**
	 * Shows the topology flag: only the exact string "1" counts as disabled.
	 */
	private void initForbidTopologyValue(String value) {

		if (value.equals("1")) {

			disable_topology.setChecked(true);
			disable_topology.setTitle("已禁用");
		} else {
			disable_topology.setChecked(false);
			disable_topology.setTitle("未禁用");
		}

	}

	/**
	 * Shows "字段:… 单位:…" for an area or length bean. A null bean, or one with both field and unit
	 * empty, falls back to the prompt; a bean with only one of them set is still shown.
	 */
	private void initLabelAreaOrLengthValue(Preference preference, AutofillAreaOrLengthBean autofillAreaOrLengthBean) {

		if (autofillAreaOrLengthBean != null) {

			String selectedField = autofillAreaOrLengthBean.getSelectedField();
			String selectedUnit = autofillAreaOrLengthBean.getSelectedUnit();

			if (TextUtils.isEmpty(selectedField) && TextUtils.isEmpty(selectedUnit)) {
				preference.setSummary("点击设置");
				preference.setTitle("");
			} else {
				preference.setSummary("");
				preference.setTitle("字段:" + selectedField + "      " + "单位:" + selectedUnit);
			}

		} else {

			preference.setSummary("点击设置");
			preference.setTitle("");
		}

	}

	/**
	 * Shared display rule for text settings: the value goes in the title with an empty summary,
	 * and an empty value gives a blank title with the "点击设置" summary.
	 */
	private void initLabelValue(Preference pf, String value) {

		if (TextUtils.isEmpty(value)) {

			pf.setTitle("");
			pf.setSummary("点击设置");

		} else {

			pf.setTitle(value);
			pf.setSummary("");
		}
	}

	/**
	 * 解析summary，在Summary上面显示每个字段的别名和字段名称
	 * 
	 * @param fieldsInListViewStr
	 * 
	 */
	private String parseReuslt(String fieldsInListViewStr) {

		// Turns a comma-separated list of field names into the display form. For example, "A,B",
		// with aliases "甲" and "乙", becomes "[甲A],[乙B]"; an empty or null input gives "".
		String result;

		if (TextUtils.isEmpty(fieldsInListViewStr)) {
			result = "";
		} else {

			StringBuilder sb = new StringBuilder();
			// Splits on plain commas with no trimming, so spaces around names stay part of each
			// name passed to getAliasName.
			String[] splits = fieldsInListViewStr.split(",");

			for (int i = 0; i < splits.length; i++) {
				String string = splits[i];

				if (i == splits.length - 1) {
					sb.append("[" + getAliasName(string) + string + "]");
				} else {
					sb.append("[" + getAliasName(string) + string + "],");
				}

			}

			result = sb.toString();

		}

		return result;

	}

	/**
	 * 获取字段别名
	 * 
	 * @param field
	 */
	private String getAliasName(String field) {
		// Looks the field up in the table behind the named map layer when that layer exists,
		// otherwise in the table named tableName.
		FeatureLayer featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(featureLayerName);

		DataManager dataManager = DataManager.getInstance();

		StructField structField;

		if (featureLayer != null) {

			structField = dataManager.getTable(featureLayer.getFeatureClass().getName()).getStructField(field);

		} else {

			structField = dataManager.getTable(tableName).getStructField(field);

		}

		// An unknown field gets an empty alias, so callers show just the bare field name inside
		// the brackets.
		return structField != null ? structField.sFieldAliasName : "";

	}

	/**
	 * Looks up each item by key and routes clicks to this fragment. It attaches change listeners
	 * to the two lock checkboxes and the topology checkbox, then removes the container groups
	 * (keys ending in "_pc") that configuration flags or a non-feature table hide.
	 */
	private void initPreference() {

		// 简要信息设置
		i_search_definition_label = findPreference("i_search_definition_label");
		// 照片命名设置
		photo_name_definition = findPreference("photo_name_definition");
		query_field_definition = findPreference("query_field_definition");
		// 可区分标识
		distinguishable_identify = findPreference("distinguishable_identify");
		// 数据锁定
		data_lock = (CheckBoxPreference) findPreference("data_lock");
		// 禁用拓扑
		disable_topology = (CheckBoxPreference) findPreference("disable_topology");
		// 禁止超边界
		forbid_stride_boundary = findPreference("forbid_stride_boundary");

		// 禁止自相交
		Preference forbid_intersect = findPreference("forbid_intersect");

		// 几何锁定
		geometry_lock = (CheckBoxPreference) findPreference("geometry_lock");

		// 面积运算
		advanced_setting_area = findPreference("advanced_setting_area");
		// 长度运算
		advanced_setting_length = findPreference("advanced_setting_length");

		// 查询结果显示字段
		show_definition_field = findPreference("show_definition_field");

		// 多选字段
		multiple_choice_field = findPreference("multiple_choice_field");

		// 自动获取坐标
		auto_get_coordinate = findPreference("auto_get_coordinate");

		// 属性自动填写
		setting_attribute_auto_fill = findPreference("setting_attribute_auto_fill");
		// Items left without a click listener here never reach onPreferenceClick.
		setting_attribute_auto_fill.setOnPreferenceClickListener(this);

		multiple_choice_field.setOnPreferenceClickListener(this);
		i_search_definition_label.setOnPreferenceClickListener(this);
		photo_name_definition.setOnPreferenceClickListener(this);
		query_field_definition.setOnPreferenceClickListener(this);
		show_definition_field.setOnPreferenceClickListener(this);
		distinguishable_identify.setOnPreferenceClickListener(this);
		data_lock.setOnPreferenceClickListener(this);
		disable_topology.setOnPreferenceClickListener(this);
		forbid_stride_boundary.setOnPreferenceClickListener(this);
		forbid_intersect.setOnPreferenceClickListener(this);
		advanced_setting_area.setOnPreferenceClickListener(this);
		advanced_setting_length.setOnPreferenceClickListener(this);

		auto_get_coordinate.setOnPreferenceClickListener(this);

		// 数据锁定
		data_lock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Checking the attribute lock writes "1" and forces the geometry checkbox on and
				// disabled, matching the decoding in initGeometryLockAndDataLockValue.
				Boolean b = (Boolean) newValue;
				if (b) {

					struct.setIsDataClockValue("1");
					data_lock.setTitle("属性已锁定");
					data_lock.setChecked(true);

					geometry_lock.setTitle("图形已锁定");
					geometry_lock.setChecked(true);
					geometry_lock.setEnabled(false);

				} else {
					// Unchecking the attribute lock writes "2", not "0", so the geometry lock
					// stays on; only the geometry checkbox can then clear it.
					struct.setIsDataClockValue("2");
					data_lock.setTitle("属性未锁定");
					data_lock.setChecked(false);
					geometry_lock.setEnabled(true);

				}

				// The lock changes save directly here instead of going through the receiver, so
				// they take effect without any broadcast round trip.
				struct.saveProperties(FileUtils.getOpenStructPath());

				// Tells other components that the lock state of this layer changed, sending the
				// layer name as an extra.
				updateSendBroadcast();

				return true;
			}
		});

		// 几何锁定
		geometry_lock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Writes "2" when checked and "0" when unchecked; this listener only runs while
				// the attribute lock is off, because the checkbox is otherwise disabled.
				Boolean b = (Boolean) newValue;

				if (b) {

					struct.setIsDataClockValue("2");

					geometry_lock.setTitle("图形已锁定");
					geometry_lock.setChecked(true);

				} else {

					// "0" clears both locks, since initGeometryLockAndDataLockValue treats it as
					// neither "1" nor "2".
					struct.setIsDataClockValue("0");
					geometry_lock.setTitle("图形未锁定");
					geometry_lock.setChecked(false);

				}

				// Returning true below lets the checkbox store the new checked state in the named
				// preference file as well.
				struct.saveProperties(FileUtils.getOpenStructPath());
				updateSendBroadcast();

				return true;
			}
		});

		// 禁用拓扑
		disable_topology.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// Only shows a toast; the Struct topology value is not changed, though returning
				// true still lets the checkbox persist its new state.
				AlertDialogs.getInstance().showShortToast(getActivity(), "功能尚未开放");

				return true;
			}
		});

		// Each flag in APPConfiguration.AdvanceSettings hides one group by removing its "_pc"
		// container from the screen; the inner preferences found above stay referenced and keep
		// being updated by refreshView.
		if (!APPConfiguration.AdvanceSettings.isShowBriefInfoSetting) {

			Preference forbidPre = findPreference("i_search_definition_label_pc");
			getPreferenceScreen().removePreference(forbidPre);

		}

		if (!APPConfiguration.AdvanceSettings.isShowAdjucntNaming) {

			Preference forbidPre = findPreference("photo_name_definition_pc");
			getPreferenceScreen().removePreference(forbidPre);

		}

		if (!APPConfiguration.AdvanceSettings.isShowQueryConditionField) {

			Preference forbidPre = findPreference("query_field_definition_pc");
			getPreferenceScreen().removePreference(forbidPre);

		}

		if (!APPConfiguration.AdvanceSettings.isShowQueryResultField) {

			Preference forbidPre = findPreference("show_definition_field_pc");
			getPreferenceScreen().removePreference(forbidPre);
		}

		if (!APPConfiguration.AdvanceSettings.isShowIdentitySetting) {

			Preference forbidPre = findPreference("distinguishable_identify_pc");
			getPreferenceScreen().removePreference(forbidPre);

		}

		if (!APPConfiguration.AdvanceSettings.isShowDataLockSetting) {

			Preference forbidPre = findPreference("data_geometry_lock_pc");
			getPreferenceScreen().removePreference(forbidPre);

		}

		if (!APPConfiguration.AdvanceSettings.isShowDisableTopologySetting) {

			Preference forbidPre = findPreference("disable_topology_pc");
			getPreferenceScreen().removePreference(forbidPre);

		}

		if (!APPConfiguration.AdvanceSettings.isShowDisableBeyongBound) {

			Preference forbidPre = findPreference("forbid_stride_boundary_pc");
			getPreferenceScreen().removePreference(forbidPre);

		}

		if (!APPConfiguration.AdvanceSettings.isShowDisableSelfIntersect) {

			Preference forbidPre = findPreference("forbid_intersect_pc");
			getPreferenceScreen().removePreference(forbidPre);

		}

		if (!APPConfiguration.AdvanceSettings.isShowAreaAutoFillField) {

			Preference forbidPre = findPreference("advanced_setting_area_pc");
			getPreferenceScreen().removePreference(forbidPre);

		}

		if (!APPConfiguration.AdvanceSettings.isShowLengthAutoFillField) {

			Preference forbidPre = findPreference("advanced_setting_length_pc");
			getPreferenceScreen().removePreference(forbidPre);

		}

		if (!APPConfiguration.AdvanceSettings.isShowMultipleChoiceField) {

			Preference forbidPre = findPreference("multiple_choice_field_pc");
			getPreferenceScreen().removePreference(forbidPre);

		}

		if (!APPConfiguration.AdvanceSettings.isShowCoorAutoFillField) {

			Preference forbidPre = findPreference("auto_get_coordinate_pc");
			getPreferenceScreen().removePreference(forbidPre);

		}

		if (!APPConfiguration.AdvanceSettings.isShowAutoFillFields) {

			Preference forbidPre = findPreference("auto_fill_field_value_setting");
			getPreferenceScreen().removePreference(forbidPre);

		}

		// Tables that are not feature layers lose the geometry and display groups as well,
		// whatever the configuration flags say.
		boolean isFeatureLayer = DataManager.getInstance().getTable(tableName).isFeatureLayer();

		if (!isFeatureLayer) {

			Preference forbidPre = findPreference("show_definition_field_pc");
			getPreferenceScreen().removePreference(forbidPre);

			forbidPre = findPreference("i_search_definition_label_pc");
			getPreferenceScreen().removePreference(forbidPre);
			forbidPre = findPreference("distinguishable_identify_pc");
			getPreferenceScreen().removePreference(forbidPre);

			Preference forbidPre1 = findPreference("data_geometry_lock_pc");
			getPreferenceScreen().removePreference(forbidPre1);
			forbidPre = findPreference("advanced_setting_area_pc");
			getPreferenceScreen().removePreference(forbidPre);
			forbidPre = findPreference("advanced_setting_length_pc");
			getPreferenceScreen().removePreference(forbidPre);

			forbidPre = findPreference("forbid_stride_boundary_pc");
			getPreferenceScreen().removePreference(forbidPre);
			forbidPre = findPreference("query_field_definition_pc");
			getPreferenceScreen().removePreference(forbidPre);

		}

	}

	/**
	 * Sent with the activity's Context.sendBroadcast, a system-wide broadcast, not through the
	 * LocalBroadcastManager this fragment listens on.
	 */
	private void updateSendBroadcast() {
		Intent isDataClockIntent = new Intent();
		isDataClockIntent.setAction("ISDATACLOCK");
		isDataClockIntent.putExtra("FeatureLayerName", featureLayerName);
		activity.sendBroadcast(isDataClockIntent);
	}

	/**
	 * Opens the matching editor for the clicked key, passing the layer name, table name, a title
	 * and the current Struct value as extras. Results return through the receiver.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {

		String key = preference.getKey();

		Intent intent;
		// Keys without a case, such as the lock and topology checkboxes, fall through to the
		// default return.
		switch (key) {

		// 简要信息设置
		case "i_search_definition_label":

			intent = new Intent();
			intent.setClass(activity, FeatureLayerAdvancedSettingItem_new.class);
			intent.putExtra("FeatureLayerName", featureLayerName);
			intent.putExtra("TableName", tableName);
			intent.putExtra("INTENTLAYERADVANCESEISEDIT", true);
			intent.putExtra("INTENTLAYERADVANCESETITLE", "简要信息定义");
			intent.putExtra("INTENTLAYERADVANCESEVALUE", struct.getDescriptionExpression());
			startActivity(intent);

			break;
		// 照片命名设置
		case "photo_name_definition":
			intent = new Intent();
			intent.setClass(activity, FeatureLayerAdvancedSettingItem_new.class);
			intent.putExtra("TableName", tableName);
			intent.putExtra("FeatureLayerName", featureLayerName);
			intent.putExtra("INTENTLAYERADVANCESEISEDIT", true);
			intent.putExtra("INTENTLAYERADVANCESETITLE", "附件命名定义");
			intent.putExtra("INTENTLAYERADVANCESEVALUE", struct.getAttachmentFileNameExpression());
			startActivity(intent);

			break;

		// 查询字段定义
		case "query_field_definition":
			Toast.makeText(activity, "功能尚未开放", Toast.LENGTH_SHORT).show();
			break;

		// 查询显示字段
		case "show_definition_field":
			// Unlike the other text editors, this one uses FeatureLayerAdvancedSettingItem and is
			// not given the layer name or the edit flag.
			intent = new Intent();
			intent.setClass(activity, FeatureLayerAdvancedSettingItem.class);
			intent.putExtra("TableName", tableName);
			intent.putExtra("INTENTLAYERADVANCESETITLE", "查询显示字段");
			intent.putExtra("INTENTLAYERADVANCESEVALUE", struct.getFieldsInListViewStr());
			startActivity(intent);

			break;
		// 可区分标识定义
		case "distinguishable_identify":
			intent = new Intent();
			intent.setClass(activity, FeatureLayerAdvancedSettingItem_new.class);
			intent.putExtra("FeatureLayerName", featureLayerName);
			intent.putExtra("INTENTLAYERADVANCESEISEDIT", true);
			intent.putExtra("TableName", tableName);
			intent.putExtra("INTENTLAYERADVANCESETITLE", "可区分标识定义");
			intent.putExtra("INTENTLAYERADVANCESEVALUE", struct.getDistinguishableValue());
			startActivity(intent);

			break;
		// 禁止超边界
		case "forbid_stride_boundary":
			intent = new Intent();
			intent.setClass(activity, ForbidStrideBoundaryActivity.class);
			intent.putExtra("FeatureLayerName", featureLayerName);
			intent.putExtra("INTENTLAYERADVANCESEVALUE", struct.getForbidSuperBoundary());
			intent.putExtra("INTENTLAYERADVANCESETITLE", "禁止超边界");
			startActivity(intent);

			break;
		// 禁止自相交
		case "forbid_intersect":

			Toast.makeText(activity, "功能尚未开放", Toast.LENGTH_SHORT).show();

			break;
		// 面积运算
		case "advanced_setting_area":

			intent = new Intent();
			intent.setClass(activity, AreaOrLengthFieldSettingActivity.class);
			intent.putExtra(AreaOrLengthFieldSettingActivity.SETTING_LAYER_KEY, featureLayerName);
			// Setting code 0 opens the shared activity for the area field; the length item below
			// passes 1.
			intent.putExtra(AreaOrLengthFieldSettingActivity.SETTING_CODE_KEY, 0);
			startActivity(intent);
			break;
		// 长度运算
		case "advanced_setting_length":

			intent = new Intent();
			intent.setClass(activity, AreaOrLengthFieldSettingActivity.class);
			intent.putExtra(AreaOrLengthFieldSettingActivity.SETTING_LAYER_KEY, featureLayerName);
			intent.putExtra(AreaOrLengthFieldSettingActivity.SETTING_CODE_KEY, 1);
			startActivity(intent);
			break;

		case "multiple_choice_field":
			intent = new Intent();
			intent.setClass(activity, MultipleChoiceFieldActivity.class);
			intent.putExtra("FeatureLayerName", featureLayerName);
			intent.putExtra("TableName", tableName);
			intent.putExtra("INTENTLAYERADVANCESEVALUE", struct.getMultipleChoiceFieldStr());
			intent.putExtra("INTENTLAYERADVANCESETITLE", "可多选字段");

			// The intent is built first but started only when the layer has at least one
			// dictionary field; otherwise a long toast names the layer.
			ArrayList<StructField> fields = getDictionaryFields(featureLayerName);
			if (fields.size() > 0) {
				startActivity(intent);
			} else {
				Toast.makeText(activity, "“" + featureLayerName + "”图层没有可选的字典字段", Toast.LENGTH_LONG).show();
			}
			break;

		case "auto_get_coordinate":

			ArrayList<StructField> numberFields = getNumberFields(featureLayerName);

			// With no candidate fields the click returns early with false and no screen opens.
			if (numberFields.size() == 0) {

				Toast.makeText(activity, "“" + featureLayerName + "”图层" + "没有可选的数值字段", Toast.LENGTH_LONG).show();
				return false;
			}

			Intent autoGetCoordinateIntent = new Intent(activity,AutoGetCoordinateActivity.class);
			autoGetCoordinateIntent.putExtra("FeatureLayerName", featureLayerName);
			autoGetCoordinateIntent.putExtra("TableName", tableName);
			startActivity(autoGetCoordinateIntent);

			break;

		case "setting_attribute_auto_fill":
			// This editor receives the layer name under the key "layerName", not
			// "FeatureLayerName".
			Intent intentAttr = new Intent(activity, AttributeAutoFillActivity.class);
			intentAttr.putExtra("layerName", featureLayerName);
			intentAttr.putExtra("TableName", tableName);
			startActivity(intentAttr);
			break;
		}

		// Returns false on every path, so the click is never marked as consumed and the framework
		// continues its default handling.
		return false;
	}

	/**
	 * 获取字典字段
	 * 
	 * @param featureLayerName
	 */
	private ArrayList<StructField> getDictionaryFields(String featureLayerName) {

		// Resolves the table the same way getAliasName does: through the map layer's feature class
		// when the layer exists, else through tableName.
		FeatureLayer featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(featureLayerName);
		DataManager dataManager = DataManager.getInstance();
		ArrayList<StructField> allFields;

		if (featureLayer != null) {
			allFields = dataManager.getTable(featureLayer.getFeatureClass().getName()).getStructFields();
		} else {
			allFields = dataManager.getTable(tableName).getStructFields();

		}

		// A null field list is replaced with an empty one so the loop below runs zero times.
		if (allFields == null || allFields.size() == 0) {
			allFields = new ArrayList<>();
		}

		ArrayList<StructField> fields = new ArrayList<>();

		for (int i = 0; i < allFields.size(); i++) {

			StructField structField = allFields.get(i);
			UniInputType inputType = structField.getInputType();
			// Keeps only fields whose input type is one of the two dictionary kinds, levelled or
			// flat.
			if (UniInputType.UniValueFormatLevelDictionary == inputType
					|| UniInputType.UniValueFormatNoLevelDictionary == inputType) {
				fields.add(allFields.get(i));
			}

		}

		return fields;

	}

	/**
	 * 获取数值类型字段
	 * 
	 * @param featureLayerName
	 */
	private ArrayList<StructField> getNumberFields(String featureLayerName) {

		// Always reads the fields of tableName and, unlike getDictionaryFields, does not go
		// through the map layer.
		DataManager dataManager = DataManager.getInstance();
		ArrayList<StructField> allFields = dataManager.getTable(tableName).getStructFields();

		if (allFields == null || allFields.size() == 0) {
			allFields = new ArrayList<>();
		}

		ArrayList<StructField> fields = new ArrayList<>();

		for (int i = 0; i < allFields.size(); i++) {

			StructField structField = allFields.get(i);

			// 排除系统字段
			String fieldName = structField.sFieldName;
			// Skips the five reserved system field names, compared ignoring case; every other
			// field is kept whatever its type.
			if (fieldName.equalsIgnoreCase("MZAREA") || fieldName.equalsIgnoreCase("MZLENGTH")
					|| fieldName.equalsIgnoreCase("PK_UID") || fieldName.equalsIgnoreCase("MZGUID")
					|| fieldName.equalsIgnoreCase("EXTBLOB")) {
				continue;
			}
			fields.add(allFields.get(i));

		}

		// The caller treats an empty list as having no numeric field to offer and shows a toast
		// instead of opening the coordinate screen.
		return fields;

	}

}
